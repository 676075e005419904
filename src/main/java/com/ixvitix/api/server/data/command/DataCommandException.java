/*
 * Unchecked base exception for data command failures; AbstractDataCommand wraps trap-creation and
 * execution errors in it, and DataCommandCanceledException extends it.
 */
package com.ixvitix.api.server.data.command;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

public class DataCommandException extends IxvitixApiRuntimeException {

  private static final long serialVersionUID = 1L;

  public DataCommandException(Throwable cause) {
    super(cause);
  }

  public DataCommandException(String message, Throwable cause) {
    super(message, cause);
  }

  public DataCommandException(String message) {
    super(message);
  }

  public DataCommandException() {
    super();
  }

}
