/*
 * Unchecked exception for clock manager failures. DefaultClockManager throws it with the
 * underlying cause when a time command cannot be queued or awaited.
 */
package com.ixvitix.api.server.clock;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

/**
 * Runtime exception that denotes an issue with
 * {@link ClockManager} handling. 
 *
 */
public class ClockManagerException extends IxvitixApiRuntimeException {

    private static final long serialVersionUID = 1L;

    public ClockManagerException() {
    }

    public ClockManagerException(String message) {
        super(message);
    }

    public ClockManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public ClockManagerException(Throwable cause) {
        super(cause);
    }
    

}
