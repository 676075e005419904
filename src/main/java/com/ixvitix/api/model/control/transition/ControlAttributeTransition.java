package com.ixvitix.api.model.control.transition;

import com.ixvitix.api.model.control.ControlAttribute;

/**
 * A transition that drives changes of one control attribute.
 */
public interface ControlAttributeTransition extends Transition {

	/**
	 * @return The ControlAttribute whose changes this transition controls.
	 */
	public ControlAttribute<?> getAttribute();

}
