/*
 * Error message naming a rejected cue stack id; it adds no state and forwards the id, and the
 * parties when given, to the base class.
 */
package com.ixvitix.api.cue.actors.message.error;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackIdMessage;

import java.util.Collection;

public final class InvalidCueStackIdMessage extends BaseCueStackIdMessage {
	private static final long serialVersionUID = 1L;

	public InvalidCueStackIdMessage(Integer cueStackId) {
		super(cueStackId);
	}
	
	public InvalidCueStackIdMessage(Integer cueStackId, Collection<? extends ActorRef> parties) {
		super(cueStackId, parties);
	}
}
