package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.CueParameterKey;
import com.ixvitix.api.cue.actors.message.base.BaseCueIdMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueParameterData;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request for setting parameters of a cue.
 * <p>
 * A parameter will be created or overwritten if it already exists.
 *
 */
public final class SetCueParametersRequest extends BaseCueIdMessage {
	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by CueParameterKey, so one request holds at most one value per key; insertion order
	 * follows the caller's map.
	 */
	private final Map<CueParameterKey,ImmutableCueParameterData> parameters;
	
	/**
	 * Creates a set cue parameters request.
	 * 
	 * @param cueId The non-null cue id.
	 * @param parameters The non-null map of cue parameter keys and cue parameter content.
	 */
	public SetCueParametersRequest (Integer cueId, Map<CueParameterKey,ImmutableCueParameterData> parameters) {
		super(cueId);
		this.parameters = wrapParameters(parameters);
	}
	/**
	 * Creates a set cue parameters request.
	 * 
	 * @param cueId The non-null cue id.
	 * @param parameters The non-null map of cue parameter keys and cue parameter content.
	 * @param parties The set of parties that have interests in the message.
	 */
	public SetCueParametersRequest (Integer cueId, Map<CueParameterKey,ImmutableCueParameterData> parameters, Collection<? extends ActorRef> parties) {
		super(cueId, parties);
		this.parameters = wrapParameters(parameters);
	}
	
	private Map<CueParameterKey,ImmutableCueParameterData> wrapParameters (Map<CueParameterKey,ImmutableCueParameterData> parameters) {
		// Copying into a LinkedHashMap keeps the caller's order and cuts the link to the caller's
		// map; values are shared. A null map throws NullPointerException, and an empty one is kept
		// as empty.
		return Collections.unmodifiableMap(new LinkedHashMap<>(parameters));
	}

	/**
	 * Gets the non-null map of parameter keys and parameter content.
	 *
	 * @return The immutable map of parameter keys and content. May not be null.
	 */
	public Map<CueParameterKey,ImmutableCueParameterData> getParameterMap () {
		return parameters;
	}
}
