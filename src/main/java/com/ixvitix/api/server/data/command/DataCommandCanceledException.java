/*
 * Signals that a command, or the trap it waits on, was canceled, for example when the queue dies;
 * catching DataCommandException also catches it.
 */
package com.ixvitix.api.server.data.command;

public class DataCommandCanceledException extends DataCommandException {

  private static final long serialVersionUID = 1L;

  public DataCommandCanceledException() {
    super();
  }

  public DataCommandCanceledException(String message) {
    super(message);
  }

  public DataCommandCanceledException(String message, Throwable cause) {
    super(message, cause);
  }

  public DataCommandCanceledException(Throwable cause) {
    super(cause);
  }

}
