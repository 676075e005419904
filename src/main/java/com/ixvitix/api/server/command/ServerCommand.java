package com.ixvitix.api.server.command;

/**
 * Represents a server command that is capable of adding the text of the command to a string builder
 */
public interface ServerCommand {
    /**
     * Return the expected length of the command text in the string builder
     */
    public int getExpectedLength();

    /**
     * Append the command and the specified parameters
     */
    public void append(StringBuilder builder, Object... parameters);
}
