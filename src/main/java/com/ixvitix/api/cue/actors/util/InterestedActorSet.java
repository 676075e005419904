package com.ixvitix.api.cue.actors.util;

import akka.actor.ActorRef;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A set type where actors can become interested in any number of keys (of the same type).
 * The set allows for multiple interests of the same actor(ref).
 *
 * @param <K> the key type
 */
public class InterestedActorSet<K> {

  /**
   * The two maps mirror each other: an actor is in actors[key] exactly when the key is in
   * interests[actor]. Empty sets are removed, so a present key always has at least one actor.
   */
  private final Map<K, Set<ActorRef>> actors = new HashMap<>();
  private final Map<ActorRef, Set<K>> interests = new HashMap<>();

  /**
   * Adds an actor for a key.
   *
   * If the actor is already added for the key, this is a no-op.
   *
   * @param actor
   * @param key
   */
  public void addActorForKey(ActorRef actor, K key) {
    Set<ActorRef> set = actors.get(key);
    if (set == null) {
      // Insertion order is kept, so publish reaches actors in the order they first registered.
      set = new LinkedHashSet<>();
      actors.put(key, set);
    }

    // The reverse map changes only for a new pairing; a duplicate add changes nothing.
    boolean added = set.add(actor);
    if (added) {

      Set<K> interestSet = interests.get(actor);
      if (interestSet == null) {
        interestSet = new LinkedHashSet<>();
        interests.put(actor, interestSet);
      }
      interestSet.add(key);
    }
  }

  /**
   * Removes an actor for a key.
   *
   * If the actor is not listening in for the given key, this is a no-op.
   *
   * @param actor
   * @param key
   */
  public void removeActorForKey(ActorRef actor, K key) {
    final Set<ActorRef> set = actors.get(key);
    if (set == null) {
      return;
    }

    boolean removed = set.remove(actor);
    if (!removed) {
      return; // No interest was ever recorded
    }

    // Dropping an empty set keeps hasActors true only for keys with at least one actor.
    if (set.isEmpty()) {
      actors.remove(key);
    }

    final Set<K> interestSet = interests.get(actor);
    if (interestSet == null) {
      return; // Data integrity fault ... or concurrent modification
    }

    interestSet.remove(key);
    if (interestSet.isEmpty()) {
      interests.remove(actor);
    }
  }

  public void removeActor(ActorRef actor) {
    // The removed interest set lists exactly the keys to clean. An actor that was never added is a
    // no-op.
    Set<K> interestSet = interests.remove(actor);
    if (interestSet == null) {
      return;
    }

    for (K key : interestSet) {

      final Set<ActorRef> set = actors.get(key);
      if (set == null) {
        continue; // Data integrity fault ... or concurrent modification
      }

      boolean removed = set.remove(actor); // This should be true
      if (removed && set.isEmpty()) {
        actors.remove(key);
      }
    }

  }

  public void removeKey(K key) {
    Set<ActorRef> actorSet = actors.remove(key);
    if (actorSet == null) {
      return;
    }

    for (ActorRef actor : actorSet) {

      // Relies on the mirror invariant: every actor listed for the key has an interest set.
      Set<K> set = interests.get(actor);
      // Remove our key from that interest set.
      boolean removed = set.remove(key); // This should be true
      if (removed && set.isEmpty()) {
        interests.remove(actor);
      }
    }
  }

  public Collection<? extends ActorRef> getActors(K key) {
    // Returns the internal set itself. An unknown key gives an empty list.
    final Set<ActorRef> set = actors.get(key);
    return set != null ? set : Collections.<ActorRef>emptyList();
  }

  public void publish(K key, Object message, ActorRef sender) {
    Set<ActorRef> set = actors.get(key);
    if (set != null) {
      for (ActorRef actor : set) {
        actor.tell(message, sender);
      }
    }
  }

  public boolean hasActors(K key) {
    return actors.containsKey(key);
  }

  public void clear() {
    actors.clear();
    interests.clear();
  }

  public void retainOneKey(K key) {
    // Every other key is dropped, and the actors of this key end up interested in it alone. An
    // unknown key empties the whole structure.
    Set<ActorRef> actorSet = actors.get(key);
    actors.clear();
    interests.clear();
    if (actorSet != null) {
      // Should be invariant
      actors.put(key, actorSet);
      for (ActorRef actor : actorSet) {
        Set<K> interestSet = new LinkedHashSet<>();
        interestSet.add(key);
        interests.put(actor, interestSet);
      }
    }
  }

}
