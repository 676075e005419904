package com.ixvitix.api.server.command.set;

/**
 * Represents an appender function for a parameter of a set command<br/>
 * An appender appends the parameter name and the formatted parameter value to a string builder using
 * the correct escaping rules for a parameter
 */
public interface SetCommandParameterAppender {
    /**
     * Return the expected length of the parameter text in the string builder (name plus value)
     */
    public int getExpectedLength();

    /**
     * Append the parameter name and the formatted parameter value to the target
     *
     * @param target The instance to append the parameter name and value to
     * @param value The parameter value
     */
    public void append(StringBuilder target, Object value);
}
