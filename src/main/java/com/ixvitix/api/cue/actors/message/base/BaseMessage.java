/*
 * Root of the serializable message hierarchy, holding the ActorRef parties list that every
 * subclass inherits.
 */
package com.ixvitix.api.cue.actors.message.base;

import akka.actor.ActorRef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BaseMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ActorRef> parties;

	protected BaseMessage() {
		this.parties = Collections.emptyList();
	}

	protected BaseMessage(Collection<? extends ActorRef> parties) {
		// Read-only copy; a null collection fails in the ArrayList constructor.
		this.parties = Collections.unmodifiableList(new ArrayList<ActorRef>(parties));
	}

	public BaseMessage(ActorRef... parties) {
		// Arrays.asList wraps the varargs array as a fixed-size list.
		this.parties = Arrays.asList(parties);
	}

	public final List<ActorRef> getParties() {
		return parties;
	}

}
