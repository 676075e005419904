package com.ixvitix.api.server.encoding;

import com.ixvitix.api.error.IxvitixApiException;

/**
 * An encoding task failed: the server reported the job as failed or the encoded file is not where
 * it should be.
 */
public class EncodingException extends IxvitixApiException {
    private static final long serialVersionUID = 1L;

    public EncodingException(String message) {
        super(message);
    }
}
