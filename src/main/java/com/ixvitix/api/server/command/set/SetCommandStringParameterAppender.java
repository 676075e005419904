/*
 * Writes a String parameter value exactly as given after name=, with no quotes or escaping added
 * here.
 */
package com.ixvitix.api.server.command.set;

/**
 * A {@link String} value parameter appender
 */
public class SetCommandStringParameterAppender extends AbstractSetCommandParameterAppender {
    /**
     * Only an estimate; longer strings are still appended in full as the builder grows.
     */
    private final static int INITIAL_BUFFER_SIZE = 64;

    public SetCommandStringParameterAppender(String parameterName) {
        super(parameterName, INITIAL_BUFFER_SIZE);
    }

    @Override
    protected void appendValue(StringBuilder target, Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Null value for parameter [" + getParameterName() + "]");
        }

        if (!(value instanceof String)) {
            throw new IllegalArgumentException("String value expected for parameter [" + getParameterName() + "]");
        }

        target.append(((String)value));
    }
}
