/*
 * Unchecked repository failure; the constructors pass straight to ActorSystemException.
 * ProjectCueSystemActor stops a child that throws it rather than restarting it.
 */
package com.ixvitix.api.cue.actors.util;

public class RepositoryFailureException extends ActorSystemException {

  private static final long serialVersionUID = 1L;

  public RepositoryFailureException() {
    super();
  }

  public RepositoryFailureException(String message) {
    super(message);
  }

  public RepositoryFailureException(Throwable cause) {
    super(cause);
  }

  public RepositoryFailureException(String message, Throwable cause) {
    super(message, cause);
  }

}
