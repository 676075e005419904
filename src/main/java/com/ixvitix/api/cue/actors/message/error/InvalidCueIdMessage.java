/*
 * Error message naming a cue id that was rejected; it adds no state and forwards the id, and the
 * parties when given, to the base class.
 */
package com.ixvitix.api.cue.actors.message.error;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.Collection;

public final class InvalidCueIdMessage extends BaseCueIdMessage {
	private static final long serialVersionUID = 1L;
	
	public InvalidCueIdMessage(Integer cueId) {
		super(cueId);
	}
	
	public InvalidCueIdMessage(Integer cueId, Collection<? extends ActorRef> parties) {
		super(cueId, parties);
	}
	
}
