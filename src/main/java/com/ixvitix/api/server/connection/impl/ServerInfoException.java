package com.ixvitix.api.server.connection.impl;

import com.ixvitix.api.error.IxvitixApiException;

/**
 * Failure to get or parse an info item (server info, network info, clock state) from the data
 * stream while connecting. AbstractDataStreamResponseGetter stores it and rethrows it from
 * getResult.
 */
public class ServerInfoException extends IxvitixApiException {
    private static final long serialVersionUID = 1L;

    public ServerInfoException(String message) {
        super(message);
    }

    public ServerInfoException(String message, Throwable cause) {
        super(message, cause);
    }
}
