package com.ixvitix.api.server.connection;

import java.util.Locale;

/**
 * Overall log level for the server.
 */
public enum ServerLoglevel {
    INFO,
    WARNING,
    ERROR,
    FATAL;

    /**
     * Gets the command string associated as default
     * for this log level.
     * @return command string
     */
    public String getCommandText() {
        // This is the constant name in lower case, so WARNING gives "warning". Renaming a constant
        // changes the text sent as a command.
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Gets the default log level.
     * @return default log level
     */
    public static ServerLoglevel getDefault() {
        return ERROR;
    }
}
