/*
 * Thrown by the vioso HTTP client for failed requests, carrying only a message.
 */
package com.ixvitix.api.server.vioso;

import com.ixvitix.api.error.IxvitixApiException;

public class ViosoApiException extends IxvitixApiException
    {
    public ViosoApiException(String message)
        {
        super(message);
        }
    }
