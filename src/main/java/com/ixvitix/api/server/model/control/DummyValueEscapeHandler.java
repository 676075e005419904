/*
 * Leaves values untouched in both directions and is used for non-String attributes, whose wire
 * text carries no quotes. One shared instance exists.
 */
package com.ixvitix.api.server.model.control;

public final class DummyValueEscapeHandler implements ValueEscapeHandler {
	private DummyValueEscapeHandler() {
	}
	
	private static final DummyValueEscapeHandler instance = new DummyValueEscapeHandler();
	
	public static DummyValueEscapeHandler getInstance() {
		return instance;
	}
	
	@Override
	public String escape(String value) {
		return value;
	}
	
	@Override
	public String unescape(String value) {
		return value;
	}
}
