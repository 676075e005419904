/*
 * Parses CTRLSTATUS message text into control entries, each with a name and key=value parameters.
 * parseObjectMessage needs an object declaration as the first line and returns null when it is
 * absent. parseMessage treats every line as a control line. Both split the text on a literal
 * backslash-n and reject any unterminated tail. Per-call state lives in ParsingState, so the
 * single shared instance keeps no message data.
 */
package com.ixvitix.api.server.model.control;

import com.ixvitix.api.model.control.ControlTreeBuilderException;
import com.ixvitix.api.server.message.ServerMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses CTRLSTATUS messages and populates a {@link CtrlStatusMessage}
 * destination. A single instance of this class can be reused for parsing an
 * unlimited number of messages. Thread safety - static data (like regexes) are
 * thread safe, the parser itself is not if passed a shared
 * {@link CtrlStatusMessage} to modify.
 */
public class CtrlStatusParser {

    private static final Logger log = LoggerFactory.getLogger(CtrlStatusParser.class);

    private static class ParsingState {

        private String line;

        private int lineNumber = 0;

        private String objectName;

        private String at () {
            return "line " + lineNumber + " [" + line + "]";
        }
    }

    /**
     * Same terminator as in CTRLINFO: a backslash followed by n, not a newline character.
     */
    private static final Pattern endlinePattern = Pattern.compile("(.*?)\\\\n");

    /**
     * Must match the whole line; the name is taken lazily up to the first quote-comma pair, so
     * object name="mix",id=2 yields mix.
     */
    private static final Pattern objectPattern = Pattern.compile(
            "object name=\"(.*?)\",.*");

    /**
     * The control name runs up to the first space, and that space must be present.
     */
    private static final Pattern controlNamePattern = Pattern.compile(
            "^([^ ]+) ");

    /**
     * One key=value pair: the value is either a quoted string, kept with its quotes, or plain text
     * up to the next comma, and the possessive quantifiers stop backtracking into the value.
     */
    private static final Pattern parameterPattern = Pattern.compile(
            "([^=]+)=(\"[^\"]*+\"|[^,]*+)(,|$)");

    private static final CtrlStatusParser instance = new CtrlStatusParser();

    private CtrlStatusParser () {}

    public static CtrlStatusParser getInstance () {
        return instance;
    }

    /**
     * If the first line is not an object declaration, the method returns null at once without
     * reading further lines; a message with no complete line also returns null. A reused target's
     * controls are cleared only once an object line is found.
     */
    public CtrlStatusObjectMessage parseObjectMessage (ServerMessage message,
            CtrlStatusObjectMessage targetToReuse)
            throws ControlTreeBuilderException {
        CtrlStatusObjectMessage target = targetToReuse != null ? targetToReuse
                : new CtrlStatusObjectMessage();
        String messageText = message.getMessageText();
        Matcher lineMatcher = endlinePattern.matcher(messageText);
        ParsingState state = new ParsingState();
        int consumedPartEnd = 0;
        while (lineMatcher.find()) {
            ++state.lineNumber;
            consumedPartEnd = lineMatcher.end();
            state.line = lineMatcher.group(1);
            if (state.objectName == null) {
                boolean objectFound = parseObjectLine(state, target);
                if (!objectFound) {
                    log.trace("Ctrl status message without object declaration (probably legacy notification) - "
                            + "ignoring [{}]", messageText);
                    return null;
                }
            } else {
                parseControlLine(state, target);
            }
        }

        ++state.lineNumber;
        String leftover = messageText.substring(consumedPartEnd);
        if (!leftover.isEmpty()) {
            throw new ControlTreeBuilderException(
                    "(Invalid truncated content [" + leftover + "] at line "
                            + state.lineNumber + " consumedPartEnd: " + consumedPartEnd);
        }
        if (state.objectName == null) {
            log.trace("Ctrl status message without object declaration - ignoring [{}]", messageText);
            return null;
        }
        return target;
    }

    public CtrlStatusMessage parseMessage (ServerMessage message,
            CtrlStatusMessage targetToReuse)
            throws ControlTreeBuilderException {
        CtrlStatusMessage target = targetToReuse != null ? targetToReuse
                : new CtrlStatusMessage();
        // Unlike parseObjectMessage, clearing happens before any line is read, so an empty message
        // returns an empty target.
        target.clearControls();
        String messageText = message.getMessageText();
        Matcher lineMatcher = endlinePattern.matcher(messageText);
        ParsingState state = new ParsingState();
        int consumedPartEnd = 0;
        while (lineMatcher.find()) {
            ++state.lineNumber;
            consumedPartEnd = lineMatcher.end();
            state.line = lineMatcher.group(1);
            parseControlLine(state, target);
        }

        ++state.lineNumber;
        String leftover = messageText.substring(consumedPartEnd);
        if (!leftover.isEmpty()) {
            throw new ControlTreeBuilderException(
                    "Invalid truncated content [" + leftover + "] at line "
                            + state.lineNumber + " consumedPartEnd: " + consumedPartEnd);
        }
        return target;
    }

    private boolean parseObjectLine (ParsingState state,
            CtrlStatusObjectMessage target)
            throws ControlTreeBuilderException {
        Matcher objectMatcher = objectPattern.matcher(state.line);
        if (!objectMatcher.matches()) {
            return false;
        }
        state.objectName = objectMatcher.group(1);
        target.setObjectLine(state.line);
        target.setObjectName(state.objectName);
        target.clearControls();
        return true;
    }

    /**
     * Each line becomes one control entry; its parameters are cleared and then refilled from the
     * text after the name.
     */
    private void parseControlLine (ParsingState state,
            CtrlStatusMessage target) throws ControlTreeBuilderException {
        Matcher controlMatcher = controlNamePattern.matcher(state.line);
        if (!controlMatcher.find()) {
            throw new ControlTreeBuilderException(
                    "Illegal control line start on " + state.at());
        }
        String name = controlMatcher.group(1);

        CtrlStatusMessage.Control control = target.getNextControl();

        control.setLine(state.line);
        control.setName(name);

        control.clearParameters();

        // usePattern keeps the matcher's position, so the parameter search starts right after the
        // name and its space; gain value=3,label="a,b" yields value 3 and label "a,b" with its
        // quotes.
        controlMatcher.usePattern(parameterPattern);

        // find scans forward, so text that fits no pair is passed over without an error.
        while (controlMatcher.find()) {
            CtrlStatusMessage.Parameter parameter = control.getNextParameter();
            parameter.setName(controlMatcher.group(1));
            parameter.setValue(controlMatcher.group(2));
        }
    }

}
