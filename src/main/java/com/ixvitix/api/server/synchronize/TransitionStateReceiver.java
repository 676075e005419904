/*
 * Turns server timing-state notifications into transition updates on the client model. The inner
 * handler is registered on the connection in start and removed in stop. For each attribute or cue
 * timing message it parses the message in the calling thread, then queues the actual update on the
 * serial access queue. Attribute updates resolve a (possibly rewritten) control path in the
 * control tree and set that attribute's transition. Cue updates turn a "stackN" source into a
 * zero-based playback index and set the transition that the playback transition manager returns
 * for it.
 */
package com.ixvitix.api.server.synchronize;

import com.ixvitix.api.concurrent.serial.SerialAccessQueue;
import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.transition.PlaybackTransition;
import com.ixvitix.api.cue.transition.PlaybackTransitionKey;
import com.ixvitix.api.cue.transition.PlaybackTransitionManager;
import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlModelException;
import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.ControlTreeNodeType;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathImpl;
import com.ixvitix.api.model.control.path.rewrite.ControlPathRewriteRule;
import com.ixvitix.api.model.control.transition.ControlAttributeTransition;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.handler.ServerMessageHandler;
import com.ixvitix.api.server.model.control.transition.CueStackPlaybackTransitionStateParser;
import com.ixvitix.api.server.model.control.transition.PlaybackTransitionStateData;
import com.ixvitix.api.server.model.control.transition.TransitionStateData;
import com.ixvitix.api.server.model.control.transition.TransitionStateParser;
import com.ixvitix.api.server.model.control.transition.TransitionStateParserException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that converts command timing parameter transition state messages into
 * property update calls on the corresponding parameter.
 */
public class TransitionStateReceiver
{
    private static final Logger log = LoggerFactory.getLogger(TransitionStateReceiver.class);
    /**
     * matches() must cover the whole source, so "stack3" passes with group 1 = "3", while "stack"
     * or "xstack3" is rejected.
     */
    private static final Pattern playbackObjectNamePattern = Pattern.compile("stack([0-9]+)");

    private final ServerConnection connection;
    private final SerialAccessQueue serialAccessQueue;
    private final Control root;
    private final PlaybackTransitionManager playbackTransitionManager;
    /**
     * May be null, in which case parsed source paths are resolved unchanged.
     */
    private final ControlPathRewriteRule rewriteRule;

    /**
     * Both parsers are used only from the handler methods, before any work is queued.
     */
    private final TransitionStateParser transitionStateParser = TransitionStateParser.create();
    private final CueStackPlaybackTransitionStateParser playbackTransitionStateParser =
            CueStackPlaybackTransitionStateParser.create();

    /** The priority used when registering for relative notifications */
    private static final int RELATIVE_HANDLER_PRIORITY = -10;

    /** The priority used when registering for certain notifications */
    private static final int HANDLER_PRIORITY = 40;

    /**
     * Internal message parser and handler class. Specifies the methods which
     * handle messages, then calls the correct one based on type.
     */
    private class MessageHandler
            implements ServerMessageHandler
    {
        @Override
        public boolean handle(ServerMessage message)
        {
            // Only the two timing types are consumed (true); every other type returns false so the
            // message is reported as not handled here.
            switch(message.getType())
            {
                case TIMING_STATE:
                    handleTimingStateMessage(message);
                    return true;

                case CUE_TIMING_STATE:
                    handleCueTimingStateMessage(message);
                    return true;

                default:
                return false;
            }
        }

        private void handleTimingStateMessage(ServerMessage message)
        {
            if(log.isTraceEnabled())
                log.trace("Received attribute timing message: {}", message);

            // Assigned exactly once inside the try so the anonymous Runnable below can capture it
            // as final.
            final TransitionStateData data;
            try
            {
                // A parse failure is logged and the message is dropped; nothing is queued for it.
                data = transitionStateParser.parseMessage(message);
            }
            catch(TransitionStateParserException ex)
            {
                log.error("Failed to parse parameter transition state message ["+message+"]",ex);
                return;
            }

            // The tree update runs later on the serial access queue rather than here, so model
            // changes happen in that queue's order.
            serialAccessQueue.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    // Catching everything here means a failed update is logged with its message
                    // instead of escaping the queued task.
                    try
                    {
                        handleTransitionState(data);
                    }
                    catch(Exception ex)
                    {
                        log.error("Failed to apply parameter transition state message ["+message+"]",ex);
                    }
                }
            });
        }

        private void handleTransitionState(TransitionStateData data)
        {
            // The data source string becomes the control path; the rewrite rule, when set, maps it
            // before lookup.
            ControlPath path = new ControlPathImpl(data.getSource());
            if(rewriteRule != null)
                path = rewriteRule.rewrite(path);

            ControlTreeNode node;
            try
            {
                node = root.resolve(path);
            }
            catch(ControlModelException ex)
            {
                // A resolve exception is treated the same as a missing node: logged only at trace,
                // then reported by the warning below.
                log.trace("Failed to resolve path",ex);
                node = null;
            }

            if(node == null)
            {
                log.warn("Timing notification for non-existing node ["+path.getPathString()+"]");
                return;
            }
            // Only attribute nodes carry a transition; this check is what makes the cast below
            // valid.
            if(node.getNodeType() != ControlTreeNodeType.ATTRIBUTE)
            {
                log.warn("Timing notification for non-attribute node ["+path.getPathString()+"]");
                return;
            }

            ControlAttribute<?> attribute = (ControlAttribute<?>)node;
            ControlAttributeTransition transition = attribute.getTransition();

            // State, wait, fade, hold and current time all come from the same message and are set
            // in a single call.
            transition.setAllData(data.getState(),data.getWaitTime(),data.getFadeTime(),
                    data.getHoldTime(),data.getCurrentTime());

            if(log.isTraceEnabled())
                log.trace("Received transition for {} -> {}",path,transition);
        }

        private void handleCueTimingStateMessage(ServerMessage message)
        {
            if(log.isTraceEnabled())
                log.trace("Received playback timing message: {}", message);

            final PlaybackTransitionStateData data;
            try
            {
                data = playbackTransitionStateParser.parseMessage(message);
            }
            catch(TransitionStateParserException ex)
            {
                log.error("Failed to parse playback transition state message ["+message+"]",ex);
                return;
            }

            serialAccessQueue.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        handlePlaybackTransitionState(data);
                    }
                    catch(Exception ex)
                    {
                        log.error("Failed to apply playback transition state message ["+message+"]",ex);
                    }
                }
            });
        }

        private void handlePlaybackTransitionState(PlaybackTransitionStateData data)
        {
            String playbackObjectName = data.getSource();
            // The source names the playback object, e.g. "stack12" for playback 12.
            Matcher matcher = playbackObjectNamePattern.matcher(playbackObjectName);
            if(!matcher.matches())
            {
                log.warn("Invalid playback object name ["+playbackObjectName+"]");
                return;
            }

            final int playbackIndex;
            try
            {
                // The regex guarantees digits only, but a long run such as "stack99999999999"
                // still overflows int and lands in the catch.
                playbackIndex = Integer.parseInt(matcher.group(1));
            }
            catch(NumberFormatException ex)
            {
                log.warn("Invalid playback object name ["+playbackObjectName+"]",ex);
                return;
            }

            // Resolve the playback transition key; server stack names are 1-based
            CueStackEntryKey cseKey = new CueStackEntryKey(data.getCueStackId(),data.getCueStackAddress());
            // For example "stack1" yields index 0, and "stack12" yields 11.
            PlaybackTransitionKey key = new PlaybackTransitionKey(playbackIndex - 1,cseKey);

            // The key pairs the playback index with the cue stack entry, so the same playback
            // showing different cue stack entries maps to different transitions.
            PlaybackTransition transition = playbackTransitionManager.findTransition(key,true);

            // All five timing values from the message are set on the returned transition in one
            // call.
            transition.setAllData(data.getState(),data.getWaitTime(),
                    data.getFadeTime(),data.getHoldTime(),data.getCurrentTime());

            if(log.isTraceEnabled())
                log.trace("Received transition for {} -> {}",key,transition);
        }
    }

    /**
     * One instance, so the same object is passed to addMessageHandler and removeMessageHandler.
     */
    private final MessageHandler handler = new MessageHandler();

    /**
     * Creates a new transition state receiver.
     *
     * @param connection the connection to bind to
     * @param serialAccessQueue the thread queue upon which to marshall updates
     * @param root the control tree in which to search for control used by updates
     * @param playbackTransitionManager the playback transition manager to retain
     *                                  playback transition states
     * @param rewriteRule a rewrite rule to use when converting address
     */
    public TransitionStateReceiver(ServerConnection connection,
            SerialAccessQueue serialAccessQueue,Control root,
            PlaybackTransitionManager playbackTransitionManager,
            ControlPathRewriteRule rewriteRule)
    {
        this.connection = connection;
        this.serialAccessQueue = serialAccessQueue;
        this.root = root;
        this.playbackTransitionManager = playbackTransitionManager;
        this.rewriteRule = rewriteRule;
    }

    public void start()
    {
        // The handler is registered before the loop sends "parse stack1 notify_state" through
        // "parse stack8 notify_state", so notifications that arrive after those commands find a
        // handler in place.
        connection.addMessageHandler(handler,HANDLER_PRIORITY);

        // Register for timing state messages
        for(int i = 0; i < 8; i++)
            connection.sendCommand("parse stack" + (i + 1) + " notify_state");
    }

    public void stop()
    {
        // Only the handler is removed; no commands are sent to the server, and updates already
        // queued on the serial access queue still run.
        connection.removeMessageHandler(handler);
    }
}
