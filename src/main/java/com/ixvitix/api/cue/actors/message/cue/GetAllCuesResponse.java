package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.Cue;
import com.ixvitix.api.cue.actors.message.base.BaseMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Response message for getting all cues.
 *
 */
public final class GetAllCuesResponse extends BaseMessage {
	private static final long serialVersionUID = 1L;
	private final List<Cue> cues;
	
	/**
	 * Creates a get all cues response.
	 * 
	 * @param cues The list of cues.
	 */
	public GetAllCuesResponse (Collection<? extends Cue> cues) {
		// The list keeps the iteration order of the given collection.
		this.cues = wrapCues(cues);
	}
	/**
	 * Creates a get all cues response.
	 * 
	 * @param cues The list of cues.
	 * @param parties The set of parties that have interests in the message.
	 */
	public GetAllCuesResponse (Collection<? extends Cue> cues, Collection<? extends ActorRef> parties) {
		super(parties);
		this.cues = wrapCues(cues);
	}
	
	private List<Cue> wrapCues (Collection<? extends Cue> cues) {
		// Copied so later changes to the caller's collection don't show in the message; null
		// throws NullPointerException, and empty gives an empty list. Elements are shared.
		return Collections.unmodifiableList(new ArrayList<>(cues));
	}
	
	/**
	 * The non-null list of cues.
	 * The list is immutable.
	 *
	 * @return The list of cues. May not be null.
	 */
	public final List<Cue> getCues () {
		return cues;
	}
}
