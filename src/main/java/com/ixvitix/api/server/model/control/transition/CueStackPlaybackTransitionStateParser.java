/*
 * Parses cue stack playback transition messages into PlaybackTransitionStateData. The factory
 * builds the parser and runs initialize, which adds the base captures plus "cuestack" and "entry".
 * Each parseMessage call clears the one builder the instance owns, feeds the message text through
 * the key-value parser into it, and builds the result, so calls on one instance share that
 * builder's state and must not overlap.
 */
package com.ixvitix.api.server.model.control.transition;

import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.parser.AbstractIntegerValueCapture;
import com.ixvitix.api.server.message.parser.ValueCapture;
import com.ixvitix.api.server.message.parser.ValueCaptureException;

public class CueStackPlaybackTransitionStateParser extends BaseTransitionStateParser
{
    /**
     * Reused across parseMessage calls rather than created per message.
     */
    private final CueStackPlaybackTransitionStateDataBuilder builder = new CueStackPlaybackTransitionStateDataBuilder();

    private CueStackPlaybackTransitionStateParser()
    {
        // Use factory method.
    }
    
    /**
     * Construction and initialize are joined here, so no instance can parse without its captures
     * registered.
     */
    public static CueStackPlaybackTransitionStateParser create()
    {
        CueStackPlaybackTransitionStateParser parser = new CueStackPlaybackTransitionStateParser();
        parser.initialize();
        return parser;
    }
    
    protected void initialize()
    {
        super.initialize();

        // Set up captures (except transition state).

        keyValueParser.putCapture("cuestack", new AbstractIntegerValueCapture() {
            @Override
            public void capture(String key, Integer value, Object context)
                    throws ValueCaptureException {
                ((CueStackPlaybackTransitionStateDataBuilder)context).setCueStackId(value);
            }});
        
        keyValueParser.putCapture("entry", new ValueCapture() {
            @Override
            public void capture(String key, String value, Object context)
                    throws ValueCaptureException {
                CueStackAddress address;
                try {
                    address = CueStackAddress.parseAddress(value);
                }
                catch(IllegalStateException ex) {
                    throw new ValueCaptureException(ex.getMessage(), ex);
                }
                ((CueStackPlaybackTransitionStateDataBuilder)context).setCueStackAddress(address);
            }});
    }
    
    public PlaybackTransitionStateData parseMessage(ServerMessage message)
            throws TransitionStateParserException
    {
        String messageText = message.getMessageText();

        // Clears fields left from the previous message, so a key absent from this message fails
        // validation instead of keeping an old value.
        builder.reset();
        try {
            keyValueParser.parseContent(messageText, builder);
        }
        catch(ValueCaptureException ex) {
            throw new TransitionStateParserException("Failed to parse message text [" + messageText + "]", ex);
        }

        // Throws TransitionStateParserException if any required field, including cue stack id or
        // address, was not present in the text.
        return builder.build();
    }
}
