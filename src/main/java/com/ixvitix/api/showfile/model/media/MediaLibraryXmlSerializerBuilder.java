/*
 * Single shared registry holding one v2 and one v3 media library serializer. New documents are
 * written with v3 by default. When reading, the document's root element name picks the serializer,
 * so each serializer's getRootElementName must stay distinct.
 */
package com.ixvitix.api.showfile.model.media;

import com.ixvitix.api.error.IxvitixApiXmlException;

import org.jdom2.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MediaLibraryXmlSerializerBuilder {

	private static final Logger log = LoggerFactory.getLogger(MediaLibraryXmlSerializerBuilder.class);
	
	private MediaLibraryXmlSerializerBuilder() {
	}
	
	/**
	 * Created eagerly when the class loads, so every caller of getInstance gets the same object.
	 */
	private static final MediaLibraryXmlSerializerBuilder instance = new MediaLibraryXmlSerializerBuilder();
	public static MediaLibraryXmlSerializerBuilder getInstance() {
		return instance;
	}
	
	/**
	 * Static, so every caller shares one instance of each serializer.
	 */
	private static final ShowMediaLibraryXmlSerializer serializerV2 = new MediaLibraryXmlSerializerV2();
	private static final ShowMediaLibraryXmlSerializer serializerV3 = new MediaLibraryXmlSerializerV3();
	
	public ShowMediaLibraryXmlSerializer getSerializerV2() {
		return serializerV2;
	}
	
	public ShowMediaLibraryXmlSerializer getSerializerV3() {
		return serializerV3;
	}
	
	public ShowMediaLibraryXmlSerializer getDefaultSerializer() {
		return getSerializerV3();
	}
	
	/**
	 * Matches the root's local name against each serializer's root name, V3 first. For example,
	 * "mediacollections" selects V3 and "mediaLibrary" selects V2; any other name throws.
	 */
	public ShowMediaLibraryXmlSerializer getCorrectSerializer(Document document) {
		
		String root = document.getRootElement().getName();
		
		if (root.equals(serializerV3.getRootElementName())) {
			log.debug("Selecting serializer V3");
			return serializerV3;
		}
		
		if (root.equals(serializerV2.getRootElementName())) {
			log.debug("Selecting serializer V2");
			return serializerV2;
		}
		
		throw new IxvitixApiXmlException("Unknown Media Library Xml root element " + root);
	}
	
	
}
