/*
 * Keeps one child actor per key and creates it lazily the first time that key is asked for. Two
 * maps, key to actor and actor to key, are kept in step so a Terminated message can find and drop
 * the key of a dead child. Subclasses supply the child Props and call accessActor. This class
 * handles Terminated and RefreshMessage itself, and any other message goes to unhandled.
 */
package com.ixvitix.api.cue.actors.util;

import akka.actor.ActorRef;
import akka.actor.OneForOneStrategy;
import akka.actor.Props;
import akka.actor.SupervisorStrategy;
import akka.actor.Terminated;
import akka.actor.UntypedActor;
import akka.japi.Function;

import java.util.HashMap;
import java.util.Map;

import scala.concurrent.duration.Duration;

public abstract class AbstractKeyedPartitionAccessActor<K> extends UntypedActor {

  private final Map<K, ActorRef> contentActors = new HashMap<>();
  /**
   * Reverse index used by onTerminated to find a dead actor's key and by onRefresh as the list of
   * live children.
   */
  private final Map<ActorRef, K> reverseMap = new HashMap<>();

  /**
   * Shared by every subclass: any failure stops the child, and the watch set in accessActor then
   * delivers Terminated.
   */
  private static SupervisorStrategy sStrategy = new OneForOneStrategy(-1, Duration.Inf(), new Function<Throwable, SupervisorStrategy.Directive>() {
    @Override
    public SupervisorStrategy.Directive apply(Throwable t) {
      return SupervisorStrategy.stop();
    }
  });


  @Override
  public SupervisorStrategy supervisorStrategy() {
    return sStrategy;
  }

  protected abstract Props createActorProps(K k);

  protected ActorRef accessActor(K k) {
    ActorRef actor = contentActors.get(k);
    // The isTerminated check makes a fresh child when the old one has died but its Terminated
    // message has not yet been handled.
    if (actor == null || actor.isTerminated()){
      actor = getContext().actorOf(createActorProps(k));
      contentActors.put(k, actor);
      reverseMap.put(actor, k);
      getContext().watch(actor);
    }

    return actor;
  }

  protected void onTerminated(Terminated t) {
    final ActorRef deadActor = t.actor();
    // The reverse entry is removed first, so a repeated Terminated for the same actor finds no key
    // and does nothing.
    final K key = reverseMap.remove(deadActor);

    if (key != null) {
      final ActorRef currentActor = contentActors.get(key);
      if (deadActor.equals(currentActor)) {
        // Only drop the key if it still maps to the dead actor, not to a replacement.
        contentActors.remove(key);
      }
    }
  }

  /**
   * Sends the message to every child still in the reverse map, with this actor as sender; with no
   * children nothing is sent.
   */
  protected void onRefresh(RefreshMessage message) {
    for (ActorRef actor : reverseMap.keySet()) {
      actor.tell(message, self());
    }
  }

  @Override
  public void onReceive(Object o) throws Exception {
    if (o instanceof Terminated) {
      onTerminated((Terminated) o);
    } else if (o instanceof RefreshMessage) {
      onRefresh((RefreshMessage) o);
    } else {
      unhandled(o);
    }
  }

}
