package com.ixvitix.api.cue.actors.message.cue;

import akka.actor.ActorRef;

import com.ixvitix.api.cue.actors.message.base.BaseMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueData;
import com.ixvitix.api.cue.immutable.ImmutableCueParameterData;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request for adding a cue to a cue library.
 *
 */
public final class AddCueRequest extends BaseMessage {
	/**
	 * Fixed so the serialized form stays stable across builds; change it only when the serialized
	 * fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The cue name. If cue data is passed this must equal the name of the cue data.
	 */
	private final String name;
	/**
	 * The cue data. If non-null the name must equal its name.
	 */
	private final ImmutableCueData cueData;
	/**
	 * The set of parameters that are to be associated with the cue.
	 * They will override the cue content.
	 */
	private final Map<String, ImmutableCueParameterData> parameterMap;
	
	/**
	 * Creates an add request for adding a cue that is generated
	 * by the cue library actor and uses defaults for cue content and parameter values.
	 * 
	 * @param name The name of the cue to add.
	 */
	public AddCueRequest (String name) {
		// After any constructor the name is non-null: name-only forms check it here, and cue data
		// forms take it from data that was already checked.
		this.name = saneCueName(name);
		
		// A null map means no overrides were given, which is distinct from an empty map;
		// getParameterMap returns it as null.
		this.parameterMap = null;
		this.cueData = null;
	}
	/**
	 * Creates an add request for adding a cue that is generated
	 * by the cue library actor and overrides default parameter values.
	 * 
	 * @param name The name of the cue to add.
	 * @param parameterMap The map of parameter data. May be null.
	 */
	public AddCueRequest (String name, Map<String,? extends ImmutableCueParameterData> parameterMap) {
		this.name = saneCueName(name);
		this.parameterMap = wrapParameterMap(parameterMap);
		
		this.cueData = null;
	}
	/**
	 * Creates an add request for adding a manually specified cue and overrides default parameter values.
	 * 
	 * @param cueData The non-null cue data.
	 * @param parameterMap The map of parameter data. May be null. If a parameter map
	 *        is specified it takes precedence over any data in the cue data.
	 */
	public AddCueRequest (ImmutableCueData cueData, Map<String,? extends ImmutableCueParameterData> parameterMap) {
		// Validate first, because the name is read from cueData below and a null argument must
		// fail as IllegalArgumentException.
		this.cueData = saneCueData(cueData);
		this.parameterMap = wrapParameterMap(parameterMap);
		
		// Taken from the cue data so that name and cueData.getName() always agree.
		this.name = cueData.getName();
	}
	/**
	 * Creates an add request for adding a cue that is generated
	 * by the cue library actor and uses defaults for cue content and parameter values.
	 * 
	 * @param name The name of the cue to add.
	 * @param parties The set of parties that have interests in the message.
	 */
	public AddCueRequest (String name, Collection<? extends ActorRef> parties) {
		super(parties);
		this.name = saneCueName(name);
		
		this.parameterMap = null;
		this.cueData = null;
	}
	/**
	 * Creates an add request for adding a cue that is generated
	 * by the cue library actor and overrides default parameter values.
	 * 
	 * @param name The name of the cue to add.
	 * @param parameterMap The map of parameter data. May be null.
	 * @param parties The set of parties that have interests in the message.
	 */
	public AddCueRequest (String name, Map<String,? extends ImmutableCueParameterData> parameterMap, Collection<? extends ActorRef> parties) {
		super(parties);
		this.name = saneCueName(name);
		this.parameterMap = wrapParameterMap(parameterMap);
		
		this.cueData = null;
	}
	/**
	 * Creates an add request for adding a manually specified cue and overrides default parameter values.
	 * 
	 * @param cueData The non-null cue data.
	 * @param parameterMap The map of parameter data. May be null. If a parameter map
	 *        is specified it takes precedence over any data in the cue data.
	 * @param parties The set of parties that have interests in the message.
	 */
	public AddCueRequest (ImmutableCueData cueData, Map<String,? extends ImmutableCueParameterData> parameterMap, Collection<? extends ActorRef> parties) {
		super(parties);
		this.cueData = saneCueData(cueData);
		this.parameterMap = wrapParameterMap(parameterMap);
		
		this.name = cueData.getName();
	}
	
	/**
	 * Rejects null only; any other string, empty included, is returned as is.
	 */
	private String saneCueName (String name) {
		if (name == null) {
			throw new IllegalArgumentException("Null name");
		}
		return name;
	}
	/**
	 * Rejects null data, a null name and a non-null number, each with IllegalArgumentException.
	 */
	private ImmutableCueData saneCueData (ImmutableCueData data) {
		if (data == null) {
			throw new IllegalArgumentException("Null data");
		}
		saneCueName(data.getName());
		
		if (data.getNumber() != null) {
			throw new IllegalArgumentException("When passing cue data, number must be null");
		}
		return data;
	}
	/**
	 * Returns null for null so the absence of overrides survives; otherwise returns a read-only
	 * copy.
	 */
	private Map<String,ImmutableCueParameterData> wrapParameterMap (Map<String,? extends ImmutableCueParameterData> parameterMap) {
		if (parameterMap != null) {
			// LinkedHashMap keeps the caller's iteration order, and the copy stops later changes
			// to the caller's map from reaching the message; the parameter data objects themselves
			// are shared.
			return Collections.unmodifiableMap(new LinkedHashMap<>(parameterMap));
		}
		return null;
	}

	/**
	 * Never null, whichever constructor was used.
	 */
	public final String getName () {
		return name;
	}
	/**
	 * The set of parameters that are to be associated with the cue.
	 * They will override the cue content.
	 *
	 * @return The map of parameter data. May be null.
	 */
	public Map<String,ImmutableCueParameterData> getParameterMap () {
		return parameterMap;
	}
	/**
	 * The manually specified cue data.
	 *
	 * @return The cue data. May be null.
	 */
	public ImmutableCueData getCueData () {
		return cueData;
	}
}
