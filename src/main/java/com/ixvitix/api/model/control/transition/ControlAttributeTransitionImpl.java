/*
 * Binds a base transition to one fixed, non-null attribute and rejects any state whose
 * isAllowedForAttribute() is false. The constructors and both state-changing overrides run the
 * same check and then defer to the superclass, which does all timing validation and event firing.
 */
package com.ixvitix.api.model.control.transition;

import com.ixvitix.api.model.control.ControlAttribute;

/**
 * A transition for one attribute. The attribute must be non-null and never changes afterwards.
 */
public class ControlAttributeTransitionImpl extends TransitionImpl implements ControlAttributeTransition {

	private static final long serialVersionUID = 1L;

	private final ControlAttribute<?> attribute;

	public ControlAttributeTransitionImpl(ControlAttribute<?> attribute) {
		super();
		if (attribute == null) {
			throw new IllegalArgumentException("Null attribute");
		}
		this.attribute = attribute;
	}

	public ControlAttributeTransitionImpl(ControlAttribute<?> attribute, TransitionState state, long waitTime,
			long fadeTime, long holdTime, long currentTime) {
		super(state, waitTime, fadeTime, holdTime, currentTime);
		if (attribute == null) {
			throw new IllegalArgumentException("Null attribute");
		}
		// Runs after the superclass has validated the state and times, so a disallowed state
		// throws before the attribute is stored.
		checkAllowedForAttribute(state);
		this.attribute = attribute;
	}

	@Override
	public ControlAttribute<?> getAttribute() {
		return this.attribute;
	}
	
	@Override
	public void setState(TransitionState state) {
		// Null passes this check so the superclass rejects it. Any other state must be allowed for
		// attributes.
		checkAllowedForAttribute(state);
		super.setState(state);
	}

	@Override
	public void setAllData(TransitionState state, long waitTime, long fadeTime, long holdTime, long currentTime) {
		// Checked before delegating, so a rejected state leaves every field unchanged and fires no
		// event.
		checkAllowedForAttribute(state);
		super.setAllData(state, waitTime, fadeTime, holdTime, currentTime);
	}

	private static void checkAllowedForAttribute(TransitionState state) {
		if (state != null && !state.isAllowedForAttribute()) {
			throw new IllegalArgumentException("State " + state + " not allowed for an attribute");
		}
	}

}
