package com.ixvitix.api.server.thumbnail;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

/**
 * Runtime exception that denotes an issue with thumbnail handling, e.g. a thumbnails folder that
 * is not set or cannot be created.
 */
public class ThumbnailException extends IxvitixApiRuntimeException {
    private static final long serialVersionUID = 1L;

    public ThumbnailException(String message) {
        super(message);
    }
}
