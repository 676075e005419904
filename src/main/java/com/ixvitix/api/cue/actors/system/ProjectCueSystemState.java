/*
 * Holds the references to the five child actors that ProjectCueSystemActor creates, so one reply
 * can give a caller all of them. The fields are final and set only by the constructor, so the
 * object never changes after it is built. It is Serializable so it can travel as an actor message,
 * and it only exposes getters.
 */
package com.ixvitix.api.cue.actors.system;

import akka.actor.ActorRef;

import java.io.Serializable;

public class ProjectCueSystemState implements Serializable {

  private static final long serialVersionUID = 1L;

  private final ActorRef cueListActor;
  private final ActorRef cueStackListActor;
  private final ActorRef cueLibraryActor;
  private final ActorRef cueContentAccessActor;
  private final ActorRef cueStackContentAccessActor;

  public ProjectCueSystemState(
        ActorRef cueListActor,
        ActorRef cueStackListActor,
        ActorRef cueLibraryActor,
        ActorRef cueContentAccessActor,
        ActorRef cueStackContentAccessActor
      ) {
    this.cueListActor = cueListActor;
    this.cueStackListActor = cueStackListActor;
    this.cueLibraryActor = cueLibraryActor;
    this.cueContentAccessActor = cueContentAccessActor;
    this.cueStackContentAccessActor = cueStackContentAccessActor;
  }

  /**
   * @return the serialversionuid
   */
  public static long getSerialVersionUID() {
    return serialVersionUID;
  }

  /**
   * @return the cueListActor
   */
  public ActorRef getCueListActor() {
    return cueListActor;
  }

  /**
   * @return the cueStackListActor
   */
  public ActorRef getCueStackListActor() {
    return cueStackListActor;
  }

  /**
   * @return the cueLibraryActor
   */
  public ActorRef getCueLibraryActor() {
    return cueLibraryActor;
  }

  /**
   * @return the cueContentAccessActor
   */
  public ActorRef getCueContentAccessActor() {
    return cueContentAccessActor;
  }

  /**
   * @return the cueStackContentAccessActor
   */
  public ActorRef getCueStackContentAccessActor() {
    return cueStackContentAccessActor;
  }

}
