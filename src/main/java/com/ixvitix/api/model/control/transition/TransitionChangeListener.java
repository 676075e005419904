/*
 * Callback receiving one combined TransitionChangeEvent for each accepted change.
 */
package com.ixvitix.api.model.control.transition;

import java.util.EventListener;

public interface TransitionChangeListener extends EventListener {

	public void stateChanged(TransitionChangeEvent e);
}
