/*
 * Error message naming one cue id for a duplicate cue parameter; it adds no state and only
 * forwards the id, and the parties when given, to the base class.
 */
package com.ixvitix.api.cue.actors.message.error;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.Collection;

public final class DuplicateCueParameterMessage extends BaseCueIdMessage {
	private static final long serialVersionUID = 1L;
	
	public DuplicateCueParameterMessage(Integer cueId) {
		super(cueId);
	}
	
	public DuplicateCueParameterMessage(Integer cueId, Collection<? extends ActorRef> parties) {
		super(cueId, parties);
	}
	
}
