/*
 * Carries the id of a cue stack whose data should be refreshed, optionally with a collection of
 * actor references; both constructors pass their arguments unchanged to the base message.
 */
package com.ixvitix.api.cue.actors.stack.list;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

import java.util.Collection;

/**
 * Message that initiates refresh of cue stack data.
 */
public final class RefreshCueStackMessage extends BaseCueStackIdMessage {

  private static final long serialVersionUID = 1L;

  public RefreshCueStackMessage(Integer cueStackId) {
    super(cueStackId);
  }

  public RefreshCueStackMessage(Integer cueStackId, Collection<? extends ActorRef> parties) {
    super(cueStackId, parties);
  }

}
