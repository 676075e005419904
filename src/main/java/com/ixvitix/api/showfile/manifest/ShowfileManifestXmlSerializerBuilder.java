/*
 * Hands out one shared manifest serializer, created once when the class loads; the default is the
 * version-2 serializer, so both getters return the same instance.
 */
package com.ixvitix.api.showfile.manifest;

import com.ixvitix.api.showfile.manifest.v2.ShowfileManifestXmlSerializerV2;

public final class ShowfileManifestXmlSerializerBuilder {
	private ShowfileManifestXmlSerializerBuilder() {
	}
	
	private static final ShowfileManifestXmlSerializerBuilder instance = new ShowfileManifestXmlSerializerBuilder();
	
	public static ShowfileManifestXmlSerializerBuilder getInstance() {
		return instance;
	}
	
	private static final ShowfileManifestXmlSerializer serializerV2 = new ShowfileManifestXmlSerializerV2();
	
	public ShowfileManifestXmlSerializer getSerializerV2() {
		return serializerV2;
	}
	
	/**
	 * Delegates to getSerializerV2, so the default version is chosen only here.
	 */
	public ShowfileManifestXmlSerializer getDefaultSerializer() {
		return getSerializerV2();
	}
}
