package com.ixvitix.api.cue.actors.util;

import akka.actor.Props;
import akka.actor.UntypedActor;

/**
 * An actor that creates a child from each received {@link Props} and replies with its reference.
 */
public class PermissiveParentActor extends UntypedActor {

  @Override
  public void onReceive(Object o) throws Exception {
    // Any Props is accepted. The child gets a generated name, and the reply carries this actor as
    // sender.
    if (o instanceof Props) {
      sender().tell(getContext().actorOf((Props) o), self());
    } else {
      unhandled(o);
    }
  }

}
