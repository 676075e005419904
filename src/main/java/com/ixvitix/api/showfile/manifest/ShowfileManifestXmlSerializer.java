/*
 * Contract for turning a showfile manifest into a JDOM document and back.
 */
package com.ixvitix.api.showfile.manifest;

import org.jdom2.Document;

public interface ShowfileManifestXmlSerializer {
	Document serializeToDocument(ShowfileManifest manifest);
	ShowfileManifest deserializeFromDocument(Document document);
}
