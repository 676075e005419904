package com.ixvitix.api.model.control.transition;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The states of a transition's life-cycle.
 */
public enum TransitionState {
	
	/**
	 * The transition has not started yet.
	 */
	NOT_STARTED("NotStarted", true, true),
	
	/**
	 * The transition is waiting before it progresses.
	 */
	WAITING("Waiting", true, true),
	
	/**
	 * The transition is fading.
	 */
	FADING("Fading", true, true),
	
	/**
	 * The transition is holding.
	 */
	HOLDING("Holding", true, true),
	
	/**
	 * The transition is done.
	 */
	DONE("Done", true, true),
	
	/**
	 * The transition is done and waits for a trigger.
	 * Not allowed as an attribute value.
	 */
	WAITING_FOR_TRIGGER("WaitingForTrigger", false, true),
	;
	
	/**
	 * Keys are lower-cased serialized names. Two states whose names differ only in case would
	 * collide, and the later one would win.
	 */
	private static final Map<String, TransitionState> map = new HashMap<String, TransitionState>();

	static {
		for (TransitionState state : TransitionState.values()) {
			map.put(state.getSerializedName().toLowerCase(Locale.ROOT), state);
		}
	}

	private String serializedName;

	private boolean allowedForAttribute;

	private boolean allowedForPlayback;

	/**
	 * Every state is allowed for playback; only WAITING_FOR_TRIGGER is barred as an attribute
	 * value.
	 */
	private TransitionState(String serializedName, boolean allowedForAttribute, boolean allowedForPlayback) {
		this.serializedName = serializedName;
		this.allowedForAttribute = allowedForAttribute;
		this.allowedForPlayback = allowedForPlayback;
	}

	/**
	 * Returns the serialized name of this transition state.
	 * @return serialized name of this transition state. 
	 */
	public String getSerializedName() {
		return serializedName;
	}

	/**
	 * Returns whether this transition state is allowed as an attribute value.
	 * @return whether this transition state is allowed as an attribute value.
	 */
	public boolean isAllowedForAttribute() {
		return allowedForAttribute;
	}

	/**
	 * Returns whether this transition state is allowed for playback.
	 * @return whether this transition state is allowed for playback.
	 */
	public boolean isAllowedForPlayback() {
		return allowedForPlayback;
	}

	/**
	 * Returns the transition state by its serialized name (case-insensitive).
	 * @param serializedName name of the transition state.
	 * @return the transition state by its serialized name (case-insensitive).
	 */
	public static TransitionState bySerializedName(String serializedName) {
		// Lower-casing both sides makes the lookup case-insensitive, so "fading" and "FADING" both
		// give FADING. A null name throws NullPointerException before the lookup.
		TransitionState result = map.get(serializedName.toLowerCase(Locale.ROOT));
		if (result == null) {
			throw new IllegalArgumentException("No state with serialized name [" + serializedName + "]");
		}
		
		return result;
	}
	
	/**
	 * WAITING_FOR_TRIGGER counts as done as well as DONE. A null state gives false here and in the
	 * two checks below.
	 */
	public static boolean isTransitionDone(TransitionState transitionState) {
		return (transitionState == TransitionState.DONE || transitionState == TransitionState.WAITING_FOR_TRIGGER);
	}

	/**
	 * Only WAITING_FOR_TRIGGER matches; the WAITING state does not count as waiting here.
	 */
	public static boolean isTransitionWaiting(TransitionState transitionState) {
		return (transitionState == TransitionState.WAITING_FOR_TRIGGER);
	}
	
	/**
	 * NOT_STARTED and both done states are not progressing.
	 */
	public static boolean isTransitionProgressing(TransitionState transitionState) {
		return (transitionState == TransitionState.WAITING ||
		        transitionState == TransitionState.FADING  ||
		        transitionState == TransitionState.HOLDING);
	}
}
