/*
 * Carries an error reply for one cue id whose deletion is refused, together with the stacks
 * reported against it and a count of other cues whose deletion also failed. Both constructors hand
 * the id, and the parties when given, to the base class and keep a read-only copy of the stacks
 * map.
 */
package com.ixvitix.api.cue.actors.message.error;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackData;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CannotDeleteUsedCueMessage extends BaseCueIdMessage {
	private static final long serialVersionUID = 1L;
	
	private final Map<Integer, ImmutableCueStackData> usedInStacks;
	private final int otherFailedCueCount;
	
	public CannotDeleteUsedCueMessage(Integer cueId, 
									  Map<Integer, ImmutableCueStackData> usedInStacks, 
									  int otherFailedCueCount) {
		super(cueId);
		
		this.usedInStacks       = wrap(usedInStacks);
		this.otherFailedCueCount = otherFailedCueCount;
	}
	
	public CannotDeleteUsedCueMessage(Integer cueId, 
									  Map<Integer, ImmutableCueStackData> usedInStacks, 
									  int otherFailedCueCount, 
									  Collection<? extends ActorRef> parties) {
		super(cueId, parties);
		
		this.usedInStacks       = wrap(usedInStacks);
		this.otherFailedCueCount = otherFailedCueCount;
	}
	
	public Map<Integer, ImmutableCueStackData> getUsedInStacks() {
		return usedInStacks;
	}
	
	public int getOtherFailedCueCount() {
		return otherFailedCueCount;
	}
	
	/**
	 * Copies into a LinkedHashMap, which keeps the source map's iteration order, then wraps the
	 * copy read-only, so later changes to the caller's map never reach this message; a null map
	 * throws NullPointerException.
	 */
	private Map<Integer, ImmutableCueStackData> wrap(Map<Integer, ImmutableCueStackData> stacks) {
		return Collections.unmodifiableMap(new LinkedHashMap<>(stacks));
	}
	
}
