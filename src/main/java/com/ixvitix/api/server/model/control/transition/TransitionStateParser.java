/*
 * Parses a plain transition state message into TransitionStateData using only the base captures.
 * The private constructor forces use of create, which runs initialize. Each parseMessage call
 * resets the shared builder, parses, and builds, so it fails if source, state, progress or timing
 * is missing.
 */
package com.ixvitix.api.server.model.control.transition;

import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.parser.ValueCaptureException;

public class TransitionStateParser extends BaseTransitionStateParser
{
    private final TransitionStateDataBuilder builder = new TransitionStateDataBuilder();

    private TransitionStateParser()
    {
        // Use factory method.
    }
    
    public static TransitionStateParser create()
    {
        TransitionStateParser parser = new TransitionStateParser();
        parser.initialize();
        return parser;
    }
    
    public TransitionStateData parseMessage(ServerMessage message)
            throws TransitionStateParserException
    {
        String messageText = message.getMessageText();

        // Without this reset, fields from an earlier message would fill in keys missing from this
        // one.
        builder.reset();
        try {
            keyValueParser.parseContent(messageText, builder);
        }
        catch(ValueCaptureException ex) {
            // The raw text goes into the message to show which input failed; the capture error is
            // kept as the cause.
            throw new TransitionStateParserException("Failed to parse message text [" + messageText + "]", ex);
        }
        
        return builder.build();
    }

}
