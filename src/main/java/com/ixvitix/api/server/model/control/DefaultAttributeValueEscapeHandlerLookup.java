/*
 * Chooses how a parameter value is unescaped from its constraint's value class. String values use
 * the quote-stripping handler and every other class uses the pass-through one. A single shared
 * instance serves all callers.
 */
package com.ixvitix.api.server.model.control;

import com.ixvitix.api.model.control.ControlAttributeConstraint;

public class DefaultAttributeValueEscapeHandlerLookup implements AttributeValueEscapeHandlerLookup {
	private DefaultAttributeValueEscapeHandlerLookup() {
	}
	
	private static final DefaultAttributeValueEscapeHandlerLookup instance = new DefaultAttributeValueEscapeHandlerLookup();
	
	public static DefaultAttributeValueEscapeHandlerLookup getInstance() {
		return instance;
	}
	
	@Override
	public ValueEscapeHandler findEscapeHandler(ControlAttributeConstraint<?> constraint) {
		if (String.class.equals(constraint.getValueClass())) {
			return QuotingValueEscapeHandler.getInstance();
		} else {
			return DummyValueEscapeHandler.getInstance();
		}
	}
}
