/*
 * Contract for media library formats: each writes a document, reads one back and names its root
 * element for format detection.
 */
package com.ixvitix.api.showfile.model.media;

import com.ixvitix.api.model.media.MediaLibrary;

import org.jdom2.Document;

public interface ShowMediaLibraryXmlSerializer {
	Document serializeToDocument(MediaLibrary mediaLibrary);
	MediaLibrary deserializeFromDocument(Document document);
	String getRootElementName();
}
