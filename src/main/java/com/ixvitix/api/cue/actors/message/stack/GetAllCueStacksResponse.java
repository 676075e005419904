/*
 * Reply holding all cue stacks, copied at construction into a read-only list that a final getter
 * exposes.
 */
package com.ixvitix.api.cue.actors.message.stack;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueStack;
import com.ixvitix.api.cue.actors.message.base.BaseMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class GetAllCueStacksResponse extends BaseMessage {
	private static final long serialVersionUID = 1L;

	private final List<CueStack> cueStacks;
	
	public GetAllCueStacksResponse(Collection<? extends CueStack> cueStacks) {
		this.cueStacks = wrapCues(cueStacks);
		
	}
	
	public GetAllCueStacksResponse(Collection<? extends CueStack> cueStacks, 
								   Collection<? extends ActorRef> parties) {
		super(parties);
		this.cueStacks = wrapCues(cueStacks);
	}
	
	/**
	 * Copies before wrapping, so later changes to the given collection do not show here; a null
	 * collection throws NullPointerException.
	 */
	private List<CueStack> wrapCues(Collection<? extends CueStack> cueStacks) {
		return Collections.unmodifiableList(new ArrayList<>(cueStacks));
	}

	public final List<CueStack> getCueStacks() {
		return cueStacks;
	}
}
