/*
 * Signals a failed SPX query, carrying only a message text.
 */
package com.ixvitix.api.server.spx;

import com.ixvitix.api.error.IxvitixApiException;

public class SpxApiException extends IxvitixApiException {

  public SpxApiException(String message) {
    super(message);
  }

}
