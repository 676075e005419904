/*
 * Writes a Double parameter value inside double quotes using its toString form, e.g. 1.5 gives
 * name="1.5".
 */
package com.ixvitix.api.server.command.set;

/**
 * A {@link Double} value parameter appender
 */
public class SetCommandDoubleParameterAppender extends AbstractSetCommandParameterAppender {
    private final static int MAX_REQUIRED_SIZE = 32;

    public SetCommandDoubleParameterAppender(String parameterName) {
        super(parameterName, MAX_REQUIRED_SIZE);
    }

    @Override
    protected void appendValue(StringBuilder target, Object value) {
        // Null throws, and so does any non-Double, including a Float or Integer, which is not
        // converted.
        if (value == null) {
            throw new IllegalArgumentException("Null value for parameter [" + getParameterName() + "]");
        }

        if (!(value instanceof Double)) {
            throw new IllegalArgumentException("Double value expected for parameter [" + getParameterName() + "]");
        }

        target.append("\"");
        target.append(value.toString());
        target.append("\"");
    }
}
