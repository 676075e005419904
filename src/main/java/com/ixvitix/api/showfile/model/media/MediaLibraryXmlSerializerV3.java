/*
 * Adapts the server-side media library marshaller and unmarshaller to the showfile serializer
 * interface. Both are built once in the constructor, the marshaller with the current API version
 * string, and each call delegates to them. Its root name "mediacollections" lets the builder tell
 * these documents from v2 ones.
 */
package com.ixvitix.api.showfile.model.media;

import com.ixvitix.api.model.media.MediaLibrary;
import com.ixvitix.api.server.media.MediaLibraryXmlMarshaller;
import com.ixvitix.api.server.media.MediaLibraryXmlUnmarshaller;
import com.ixvitix.api.version.ApiInfo;

import org.jdom2.Document;

public class MediaLibraryXmlSerializerV3 implements ShowMediaLibraryXmlSerializer {

	MediaLibraryXmlMarshaller mediaLibraryXmlSerializer;
	MediaLibraryXmlUnmarshaller mediaLibraryXmlDeserializer;
	
	public MediaLibraryXmlSerializerV3() {
		// The API version is read once, at construction, and passed to the marshaller.
		String apiVersion = ApiInfo.getInstance().getVersion().getVersionString();
		String uncSharedRoot = "";
		
		mediaLibraryXmlSerializer = new MediaLibraryXmlMarshaller(apiVersion, uncSharedRoot);
		mediaLibraryXmlDeserializer = new MediaLibraryXmlUnmarshaller();
	}

	@Override
	public Document serializeToDocument(MediaLibrary mediaLibrary) {
		return mediaLibraryXmlSerializer.serializeToDocument(mediaLibrary, "");
	}
	
	@Override
	public MediaLibrary deserializeFromDocument(Document document) {
		return mediaLibraryXmlDeserializer.unmarshallFromDocument(document);
	}

	@Override
	public String getRootElementName() {
		// Must differ from the v2 root name, or the builder could not tell the formats apart.
		return "mediacollections";
	}
}
