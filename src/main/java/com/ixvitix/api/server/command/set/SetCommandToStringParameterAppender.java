/*
 * Fallback for parameter classes that have no dedicated appender: writes value.toString() without
 * quotes and accepts any non-null object.
 */
package com.ixvitix.api.server.command.set;

/**
 * A {@code toString()} value parameter appender
 */
public class SetCommandToStringParameterAppender extends AbstractSetCommandParameterAppender {
    private final static int INITIAL_BUFFER_SIZE = 64;

    public SetCommandToStringParameterAppender(String parameterName) {
        super(parameterName, INITIAL_BUFFER_SIZE);
    }

    @Override
    protected void appendValue(StringBuilder target, Object value) {
        // Null is rejected even though every type is accepted.
        if (value == null) {
            throw new IllegalArgumentException("Null value for parameter [" + getParameterName() + "]");
        }

        target.append(value.toString());
    }
}
