/*
 * Writes a Boolean parameter value as bare true or false after the name= that the base class
 * writes.
 */
package com.ixvitix.api.server.command.set;

/**
 * A {@link Boolean} value parameter appender
 */
public class SetCommandBooleanParameterAppender extends AbstractSetCommandParameterAppender {
    /**
     * Length of "false", the longer of the two literals, used as the value size estimate.
     */
    private final static int MAX_REQUIRED_SIZE = Boolean.toString(false).length();

    public SetCommandBooleanParameterAppender(String parameterName) {
        super(parameterName, MAX_REQUIRED_SIZE);
    }

    @Override
    protected void appendValue(StringBuilder target, Object value) {
        // This parameter cannot be null, and values of any other type are rejected as well.
        if (value == null) {
            throw new IllegalArgumentException("Null value for parameter [" + getParameterName() + "]");
        }

        if (!(value instanceof Boolean)) {
            throw new IllegalArgumentException("Boolean value expected for parameter [" + getParameterName() + "]");
        }

        target.append(value.toString());
    }
}
