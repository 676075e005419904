package com.ixvitix.api.server.media;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

/**
 * Runtime exception that denotes an issue with media library handling, e.g. a media library XML
 * that MediaLibraryXmlUnmarshaller cannot read.
 */
public class MediaManagerException extends IxvitixApiRuntimeException {
    private static final long serialVersionUID = 1L;

    public MediaManagerException(String message) {
        super(message);
    }

    public MediaManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
