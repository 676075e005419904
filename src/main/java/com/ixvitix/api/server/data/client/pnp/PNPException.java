/*
 * Checked API exception for PNP failures such as a reply timeout.
 */
package com.ixvitix.api.server.data.client.pnp;

import com.ixvitix.api.error.IxvitixApiException;

public class PNPException extends IxvitixApiException {
    protected PNPException(String message) {
        super(message);
    }
}
