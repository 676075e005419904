package com.ixvitix.api.server.data.client;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

/**
 * A data service client failed to build a request or to parse a response packet. Unchecked, since
 * the parse methods declare nothing.
 */
public class ServerServiceException extends IxvitixApiRuntimeException {
    private static final long serialVersionUID = 1L;

    public ServerServiceException(String message) {
        super(message);
    }

    public ServerServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
