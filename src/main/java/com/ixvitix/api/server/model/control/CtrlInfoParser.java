/*
 * Turns the text of one CTRLINFO server message into a CtrlInfoMessage, one line at a time.
 * parseMessage splits the text into lines and hands each one on. A Control line goes to
 * parseControlLine. A Parameter line goes to parseObjectParameterLine or parseParameterLine,
 * depending on whether the last Control line was the object control. A new ParsingState per call
 * holds the line counter, the object name seen so far and the control that parameter lines attach
 * to, so the shared singleton keeps no per-message data. The accepted order is a Control:object
 * line, its name parameter, then ordinary controls, each followed by its own parameters.
 */
package com.ixvitix.api.server.model.control;

import com.ixvitix.api.model.control.ControlTreeBuilderException;
import com.ixvitix.api.server.message.ServerMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses CTRLINFO messages and populates a {@link CtrlInfoMessage}
 * destination. A single instance of this class can be reused for parsing an
 * unlimited number of messages. Thread safety - static data (like regexes) are
 * thread safe, the parser itself is not if passed a shared
 * {@link CtrlInfoMessage} to modify.
 */
public class CtrlInfoParser {

    /**
     * Scratch data for a single parseMessage call; it is created at the start of the call and
     * dropped at its end.
     */
    private static class ParsingState {

        private String line;

        private int lineNumber = 0;

        private CtrlInfoMessage target;

        private String objectName;

        private CtrlInfoMessage.Control currentControl;

        /**
         * True between the object Control line and the next Control line; while it is set,
         * Parameter lines describe the object itself rather than a control.
         */
        private boolean inObject = false;

        /**
         * Location text used in every error message: the current line number followed by the raw
         * line in brackets.
         */
        private String at () {
            return "line " + lineNumber + " [" + line + "]";
        }
    }

    /**
     * The Java literal yields a regex that matches a literal backslash followed by n, not a
     * newline character, and group 1 is the line without that terminator; the lazy quantifier
     * makes each find stop at the first terminator.
     */
    private static final Pattern endlinePattern = Pattern.compile("(.*?)\\\\n");

    /**
     * Must match the whole line: a control name without colons, a decimal index, and a quoted
     * description that contains no quote.
     */
    private static final Pattern controlPattern = Pattern.compile(
            "^Control:([^:]+):([0-9]+):\"([^\"]*)\"$");

    /**
     * Matches only the fixed head of a Parameter line (name, type, quoted description and decimal
     * flags, each ended by a colon), so find is used; the text after end() is the value part and
     * is parsed separately.
     */
    private static final Pattern parameterPattern = Pattern.compile(
            "^Parameter:([^:]+):([^:]+):\"([^\"]*)\":([0-9]+):");

    /**
     * Splits a non-string value part into default-or-length, minimum and maximum; the first two
     * stop at a colon and the last takes all the rest, so 8:0:255 gives 8, 0 and 255.
     */
    private static final Pattern constraintPattern = Pattern.compile(
            "([^:]*):([^:]*):(.*)");

    private static final CtrlInfoParser instance = new CtrlInfoParser();

    private CtrlInfoParser () {}

    public static CtrlInfoParser getInstance () {
        return instance;
    }

    /**
     * Fills targetToReuse when one is given, otherwise a new message; the controls already in the
     * target are reset only when a Control:object line arrives. Every line must be a control or
     * parameter line, and any text after the last terminator is rejected, so an empty text returns
     * the target with nothing changed.
     */
    public CtrlInfoMessage parseMessage (ServerMessage message,
            CtrlInfoMessage targetToReuse)
            throws ControlTreeBuilderException {
        CtrlInfoMessage target = targetToReuse != null ? targetToReuse
                : new CtrlInfoMessage();
        String messageText = message.getMessageText();
        Matcher lineMatcher = endlinePattern.matcher(messageText);
        ParsingState state = new ParsingState();
        state.target = target;
        int consumedPartEnd = 0;
        while (lineMatcher.find()) {
            ++state.lineNumber;
            consumedPartEnd = lineMatcher.end();
            state.line = lineMatcher.group(1);
            Matcher controlMatcher = controlPattern.matcher(state.line);
            if (controlMatcher.matches()) {
                parseControlLine(state, controlMatcher, target);
            } else {
                Matcher parameterMatcher = parameterPattern.matcher(state.line);
                if (parameterMatcher.find()) {
                    if (state.inObject) {
                        parseObjectParameterLine(state, parameterMatcher,
                                target);
                    } else {
                        parseParameterLine(state, parameterMatcher, target);
                    }
                } else {
                    /*
                     * Line isn't a control or parameter - just abort.
                     */
                    throw new ControlTreeBuilderException(
                            "Invalid line " + state.at());
                }
            }
        }
        // Counts the unterminated tail as the next line, so the error names the line that follows
        // the last complete one.
        ++state.lineNumber;
        String leftover = messageText.substring(consumedPartEnd);
        if (!leftover.isEmpty()) {
            throw new ControlTreeBuilderException(
                    "Invalid truncated content [" + leftover + "] at line " + state.lineNumber);
        }
        return target;
    }

    private void parseControlLine (ParsingState state,
            Matcher controlMatcher,
            CtrlInfoMessage target) throws ControlTreeBuilderException {
        String name = controlMatcher.group(1);
        // A second object control in the same message is refused; opening the object also drops
        // the controls and description that a reused target still holds.
        if ("object".equals(name)) {
            if (state.inObject || state.objectName != null) {
                throw new ControlTreeBuilderException("Duplicate \"object\" control on " +
                        state.at());
            }
            state.inObject = true;
            state.target.clearControls();
            state.target.setObjectDescription(null);
        } else {
            // Any other control ends the object section, so the Parameter lines that follow attach
            // to this control.
            state.inObject = false;
            if (state.objectName == null) {
                throw new ControlTreeBuilderException("Required \"object\" control missing when another control found on " +
                        state.at());
            }
            int index;
            // Group 2 holds only digits, so parsing can fail only when the number does not fit in
            // an int.
            try {
                index = Integer.parseInt(controlMatcher.group(2));
            } catch (NumberFormatException ex) {
                throw new ControlTreeBuilderException(
                        "Invalid control index on "
                                + state.at(), ex);
            }
            if (index < 0) {
                throw new ControlTreeBuilderException(
                        "Negative control index on "
                                + state.at());
            }
            // Only index 0 passes; a line such as Control:gain:1:"x" is rejected.
            if (index > 0) {
                throw new ControlTreeBuilderException(
                        "Control indices >1 are no longer supported, at child [" + name + "] on " + state.at());
            }
            // Every field of the entry is set here and its parameter list is cleared before the
            // parameter lines fill it.
            CtrlInfoMessage.Control control = state.target.getNextControl();
            control.setLine(state.line);
            control.setIndex(0);
            control.setName(name);
            control.setDescription(controlMatcher.group(3));

            control.clearParameters();
            state.currentControl = control;
        }
    }

    /**
     * Only the name and description parameters of the object are used, and others are skipped
     * without error; each value is the raw text after the parameter head, so it may contain
     * colons.
     */
    private void parseObjectParameterLine (ParsingState state,
            Matcher parameterMatcher,
            CtrlInfoMessage target) throws ControlTreeBuilderException {
        String parameterName = parameterMatcher.group(1);
        if ("name".equals(parameterName)) {
            if (state.objectName != null) {
                throw new ControlTreeBuilderException(
                        "Duplicate object name attribute on "
                                + state.at());
            }
            state.objectName = state.line.substring(parameterMatcher.end());
            state.target.setObjectLine(state.line);
            state.target.setObjectName(state.objectName);
        } else if ("description".equals(parameterName)) {
            String description = state.line.substring(parameterMatcher.end());
            state.target.setObjectDescription(description);
        }
    }

    /**
     * Needs a preceding non-object control. ParameterValueType.find reports an unknown type with
     * IllegalArgumentException, which becomes a ControlTreeBuilderException naming the line.
     */
    private void parseParameterLine (ParsingState state,
            Matcher parameterMatcher,
            CtrlInfoMessage target) throws ControlTreeBuilderException {
        String parameterName = parameterMatcher.group(1);
        if (state.currentControl == null) {
            throw new ControlTreeBuilderException(
                "A parameter for unknown control on " + state.at());
        }
        CtrlInfoMessage.Control control = state.currentControl;
        CtrlInfoMessage.Parameter parameter = control.getNextParameter();
        parameter.setLine(state.line);
        parameter.setName(parameterName);
        String typeString = parameterMatcher.group(2);
        ParameterValueType type;
        try {
            type = ParameterValueType.find(typeString);
        } catch (IllegalArgumentException ex) {
            throw new ControlTreeBuilderException(
                    "Unsupported parameter type [" + typeString + "] on "
                            + state.at(), ex);
        }
        parameter.setType(type);
        parameter.setDescription(parameterMatcher.group(3));
        parameter.setFlags(parameterMatcher.group(4));
        String defaultString;
        String minimumString;
        String maximumString;
        // For strings the whole value part, colons included, is the default, and no bounds are
        // set.
        if (type == ParameterValueType.STRING) {
            /* always single value for strings */
            defaultString = state.line.substring(parameterMatcher.end());
            minimumString = null;
            maximumString = null;
        } else {
            /* non-string types: default (or length), minimum and maximum */
            parameterMatcher.region(parameterMatcher.end(), state.line.length());
            parameterMatcher.usePattern(constraintPattern);
            if (!parameterMatcher.matches()) {
                throw new ControlTreeBuilderException("Illegal parameter constraint on " + state.at());
            }
            defaultString = parameterMatcher.group(1);
            minimumString = parameterMatcher.group(2);
            maximumString = parameterMatcher.group(3);
        }
        parameter.setDefaultOrLength(defaultString);
        parameter.setMinimum(minimumString);
        parameter.setMaximum(maximumString);
    }
}
