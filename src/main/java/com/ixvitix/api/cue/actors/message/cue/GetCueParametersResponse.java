package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueParameter;
import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Response message for getting parameters of a cue.
 *
 */
public final class GetCueParametersResponse extends BaseCueIdMessage {
	private static final long serialVersionUID = 1L;
	/**
	 * Read-only copy of the collection given at construction; never null once built.
	 */
	private final List<CueParameter> parameters;
	
	/**
	 * Creates a get cue parameters response.
	 * 
	 * @param cueId The non-null cue id.
	 * @param parameters The non-null set of cue parameters.
	 */
	public GetCueParametersResponse (Integer cueId, Collection<? extends CueParameter> parameters) {
		super(cueId);
		this.parameters = wrapParameters(parameters);
	}
	/**
	 * Creates a get cue parameters response.
	 * 
	 * @param cueId The non-null cue id.
	 * @param parameters The non-null set of cue parameters.
	 * @param parties The set of parties that have interests in the message.
	 */
	public GetCueParametersResponse (Integer cueId, Collection<? extends CueParameter> parameters, Collection<? extends ActorRef> parties) {
		super(cueId, parties);
		this.parameters = wrapParameters(parameters);
	}
	
	private List<CueParameter> wrapParameters (Collection<? extends CueParameter> parameters) {
		// The copy detaches the list from the caller's collection and keeps its iteration order;
		// null throws NullPointerException, and empty yields an empty list.
		return Collections.unmodifiableList(new ArrayList<>(parameters));
	}
	
	/**
	 * The non-null list of cue parameters.
	 * The list is immutable.
	 *
	 * @return The list of cue parameters. May not be null.
	 */
	public final List<CueParameter> getParameters () {
		// Callers get the same list each time; add or set calls on it throw
		// UnsupportedOperationException.
		return parameters;
	}
}
