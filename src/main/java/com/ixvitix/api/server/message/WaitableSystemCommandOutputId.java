/*
 * Waits for a command line results message whose whole text starts with id= followed by digits,
 * and keeps that number for getId; for example, "id=42 rest" yields 42.
 */
package com.ixvitix.api.server.message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaitableSystemCommandOutputId extends AbstractWaitableServerMessageTrap {
    private static final Logger log = LoggerFactory.getLogger(WaitableSystemCommandOutputId.class);
    private static final Pattern idPattern = Pattern.compile("(id=)(\\d+)(.*)");
    private long id;

    public WaitableSystemCommandOutputId() {
        super(new SimpleServerMessageMatcher(ServerMessageType.CMD_SYSTEM_LINE_RESULTS));
    }

    @Override
    protected boolean doTrap(ServerMessage message) {
        String messageText = message.getMessageText();
        Matcher matcher = idPattern.matcher(messageText);

        // matches() needs the entire text to fit, so text not beginning exactly with id= is
        // refused and the trap stays unsatisfied.
        if (matcher.matches()) {
            String idString = matcher.group(2);
            id = Long.parseLong(idString);
            return true;
        } else {
            return false;
        }
    }

    public long getId() {
        // Reading the id before isSatisfied reports true is treated as a caller bug.
        if (!isSatisfied()) {
            throw new IllegalStateException("Implementation bug! System output id not yet acquired!");
        }

        return id;
    }
}
