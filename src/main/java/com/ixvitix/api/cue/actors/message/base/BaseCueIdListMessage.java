/*
 * Base message carrying cue ids, copied at construction into a read-only list so later changes to
 * the caller's collection do not reach it.
 */
package com.ixvitix.api.cue.actors.message.base;

import akka.actor.ActorRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BaseCueIdListMessage extends BaseMessage {

	private static final long serialVersionUID = 1L;

	private final List<Integer> cueIds;

	protected BaseCueIdListMessage(Collection<Integer> cueIds) {
		this.cueIds = wrap(cueIds);
	}

	protected BaseCueIdListMessage(Collection<Integer> cueIds, Collection<? extends ActorRef> parties) {
		super(parties);

		this.cueIds = wrap(cueIds);
	}

	/**
	 * Null throws IllegalArgumentException; empty input gives an empty list; iteration order and
	 * duplicates are kept.
	 */
	protected final List<Integer> wrap(Collection<Integer> cueIds) {
		if (cueIds == null) {
			throw new IllegalArgumentException("Null ids");
		}

		return Collections.unmodifiableList(new ArrayList<Integer>(cueIds));
	}

	public final List<Integer> getCueIds() {
		return cueIds;
	}

}
