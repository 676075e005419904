package com.ixvitix.api.showfile.model.control;

import com.ixvitix.api.showfile.model.control.v2.ControlModelXmlSerializerV2;

/**
 * Singleton used for building {@link ControlModelXmlSerializer control model XML serializers}.
 *
 */
public final class ControlModelXmlSerializerBuilder {
	
	/**
	 * Private so that getInstance is the only way to obtain the builder.
	 */
	private ControlModelXmlSerializerBuilder() {}
	
	/**
	 * Singleton instance.
	 */
	private static final ControlModelXmlSerializerBuilder instance = new ControlModelXmlSerializerBuilder();
	
	/**
	 * Get singleton instance.
	 * @return Singleton instance.
	 */
	public static ControlModelXmlSerializerBuilder getInstance() {
		return instance;
	}
	
	/**
	 * Serializer for V2.
	 */
	private static final ControlModelXmlSerializer serializerV2 = new ControlModelXmlSerializerV2();
	
	/**
	 * Get version 2 serializer.
	 * @return Version 2 serializer.
	 */
	public ControlModelXmlSerializer getSerializerV2() {
		// Returns the same shared serializer on every call.
		return serializerV2;
	}
	
	/**
	 * Get default serializer. Currently equivalent to {@link #getSerializerV2() }.
	 * @return Default serializer.
	 */
	public ControlModelXmlSerializer getDefaultSerializer() {
		// Callers that use this method follow any change of the default version without code
		// changes.
		return getSerializerV2();
	}
	
}
