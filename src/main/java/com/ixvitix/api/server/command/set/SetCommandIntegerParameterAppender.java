/*
 * Writes an Integer parameter value inside double quotes, e.g. 42 gives name="42" and -7 gives
 * name="-7".
 */
package com.ixvitix.api.server.command.set;

/**
 * An {@link Integer} value parameter appender
 */
public class SetCommandIntegerParameterAppender extends AbstractSetCommandParameterAppender {
    /**
     * Only a size estimate summed into the command's expected length; it limits nothing.
     */
    private final static int MAX_REQUIRED_SIZE = 16;

    public SetCommandIntegerParameterAppender(String parameterName) {
        super(parameterName, MAX_REQUIRED_SIZE);
    }

    @Override
    protected void appendValue(StringBuilder target, Object value) {
        // Null throws, and a Long or Short is rejected rather than converted.
        if (value == null) {
            throw new IllegalArgumentException("Null value for parameter [" + getParameterName() + "]");
        }

        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Integer value expected for parameter [" + getParameterName() + "]");
        }

        target.append("\"");
        target.append(value.toString());
        target.append("\"");
    }
}
