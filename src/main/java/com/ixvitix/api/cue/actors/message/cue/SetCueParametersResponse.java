package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueParameter;
import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Response for setting parameters of a cue.
 *
 */
public final class SetCueParametersResponse extends BaseCueIdMessage {
	private static final long serialVersionUID = 1L;
	/**
	 * Read-only list copied at construction, never null afterwards.
	 */
	private final List<CueParameter> parameters;
	
	/**
	 * Creates a set cue parameters response.
	 * 
	 * @param cueId The non-null cue id.
	 * @param parameters The non-null set of parameters.
	 */
	public SetCueParametersResponse (Integer cueId, Collection<? extends CueParameter> parameters) {
		super(cueId);
		this.parameters = wrapParameters(parameters);
	}
	/**
	 * Creates a set cue parameters response.
	 * 
	 * @param cueId The non-null cue id.
	 * @param parameters The non-null set of parameters.
	 * @param parties The set of parties that have interests in the message.
	 */
	public SetCueParametersResponse (Integer cueId, Collection<? extends CueParameter> parameters, Collection<? extends ActorRef> parties) {
		super(cueId, parties);
		this.parameters = wrapParameters(parameters);
	}
	
	private List<CueParameter> wrapParameters (Collection<? extends CueParameter> parameters) {
		// The copy keeps iteration order and stops later changes to the caller's collection from
		// showing; null throws NullPointerException, and empty gives an empty list.
		return Collections.unmodifiableList(new ArrayList<>(parameters));
	}
	
	/**
	 * Gets the non-null list of cue parameters.
	 *
	 * @return The immutable list of cue parameters. May not be null.
	 */
	public final List<CueParameter> getParameters () {
		// Changing the returned list throws UnsupportedOperationException.
		return parameters;
	}
}
