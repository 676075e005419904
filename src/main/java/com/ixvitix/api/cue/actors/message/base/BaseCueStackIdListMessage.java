/*
 * Base message carrying cue stack ids, copied at construction into a read-only list so later edits
 * to the caller's collection do not affect it.
 */
package com.ixvitix.api.cue.actors.message.base;

import akka.actor.ActorRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BaseCueStackIdListMessage extends BaseMessage {

	private static final long serialVersionUID = 1L;

	private final List<Integer> cueStackIds;

	protected BaseCueStackIdListMessage(Collection<Integer> cueStackIds) {
		this.cueStackIds = wrap(cueStackIds);
	}

	protected BaseCueStackIdListMessage(Collection<Integer> cueStackIds, Collection<? extends ActorRef> parties) {
		super(parties);

		this.cueStackIds = wrap(cueStackIds);
	}

	/**
	 * Null throws IllegalArgumentException; empty input gives an empty list; iteration order and
	 * duplicates are kept. Final, so subclasses cannot skip the copy.
	 */
	protected final List<Integer> wrap(Collection<Integer> cueStackIds) {
		if (cueStackIds == null) {
			throw new IllegalArgumentException("Null ids");
		}

		return Collections.unmodifiableList(new ArrayList<Integer>(cueStackIds));
	}

	public final List<Integer> getCueStackIds() {
		return cueStackIds;
	}

}
