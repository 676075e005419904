package com.ixvitix.api.cue.actors.util;

import com.ixvitix.api.error.IxvitixApiRuntimeException;

/**
 * Unchecked base for cue actor system failures; every constructor passes straight to
 * IxvitixApiRuntimeException.
 */
public class ActorSystemException extends IxvitixApiRuntimeException {

  private static final long serialVersionUID = 1L;

  public ActorSystemException() {
    super();
  }

  public ActorSystemException(String message) {
    super(message);
  }

  public ActorSystemException(Throwable cause) {
    super(cause);
  }

  public ActorSystemException(String message, Throwable cause) {
    super(message, cause);
  }

}
