/*
 * Immutable event carrying the state before and after a change, plus flags telling whether the
 * timing or the current position changed. One event may report several of these at once, as
 * setAllData does.
 */
package com.ixvitix.api.model.control.transition;

import java.util.EventObject;

public final class TransitionChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final TransitionState oldState;
	private final TransitionState newState;
	private final boolean totalTimeChanged;
	private final boolean currentTimeChanged;

	public TransitionChangeEvent(Object source, TransitionState oldState, TransitionState newState,
			boolean totalTimeChanged, boolean currentTimeChanged) {
		super(source);
		this.oldState = oldState;
		this.newState = newState;
		this.totalTimeChanged = totalTimeChanged;
		this.currentTimeChanged = currentTimeChanged;
	}

	public TransitionState getOldState() {
		return oldState;
	}

	public TransitionState getNewState() {
		return newState;
	}

	/**
	 * Compares by identity, so a timing-only change sent with the same state as old and new
	 * reports false.
	 */
	public boolean isStateChanged() {
		return newState != oldState;
	}

	public boolean isTotalTimeChanged() {
		return totalTimeChanged;
	}

	public boolean isCurrentTimeChanged() {
		return currentTimeChanged;
	}

}
