package com.ixvitix.api.server.file;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

/**
 * Runtime exception that denotes an issue with {@link FileManager} handling: a command that could
 * not be queued, timed out or was answered with an error.
 */
public class FileManagerException extends IxvitixApiRuntimeException {
    private static final long serialVersionUID = 1L;

    public FileManagerException(String message) {
        super(message);
    }

    public FileManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
