/*
 * Reply to adding a cue stack, carrying the new stack's id and its immutable data; all state lives
 * in the base class, which both constructors feed, one of them with parties.
 */
package com.ixvitix.api.cue.actors.message.stack;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueStackMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackData;

import java.util.Collection;

public final class AddCueStackResponse extends BaseCueStackMessage {
	private static final long serialVersionUID = 1L;
	
	public AddCueStackResponse(Integer cueStackId, ImmutableCueStackData data) {
		super(cueStackId, data);
	}
	
	public AddCueStackResponse(Integer cueStackId, ImmutableCueStackData data, Collection<? extends ActorRef> parties) {
		super(cueStackId, data, parties);
	}
	
}
