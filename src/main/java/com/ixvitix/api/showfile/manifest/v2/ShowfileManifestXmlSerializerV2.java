/*
 * Converts a showfile manifest to and from a JDOM XML document in the version-2 namespace.
 * Serialization builds a root "manifest" element whose children are written in a fixed order:
 * application, creatorVersion, timestamp, an optional remotePeerVersion, then serverTimeZone.
 * Deserialization looks up each child by name in the same namespace, so child order does not
 * matter on read. On read, application, remotePeerVersion and serverTimeZone may be absent, while
 * creatorVersion and timestamp must be present.
 */
package com.ixvitix.api.showfile.manifest.v2;

import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.jdom.JdomUtils;
import com.ixvitix.api.showfile.manifest.ShowfileManifest;
import com.ixvitix.api.showfile.manifest.ShowfileManifestXmlSerializer;
import com.ixvitix.api.showfile.model.control.v2.ControlModelXmlSerializerV2;
import com.ixvitix.api.showfile.v2.ShowfileVersionDefinitionV2;
import com.ixvitix.api.util.FormatUtils;
import com.ixvitix.api.version.VersionNumber;
import com.ixvitix.api.version.VersionNumberImpl;

import java.text.ParseException;
import java.util.TimeZone;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * XML serializer for {@link ShowfileManifest}. Version 2.
 *
 */
public class ShowfileManifestXmlSerializerV2 implements ShowfileManifestXmlSerializer {
	
	private static final Logger log = LoggerFactory.getLogger(ControlModelXmlSerializerV2.class);
	
	/**
	 * Resolved once when the class loads and shared by both directions; a child element in any
	 * other namespace is not found by getChild and reads as absent.
	 */
	private static final Namespace namespace = ShowfileVersionDefinitionV2.getInstance().getNamespace();

	@Override
	public Document serializeToDocument(ShowfileManifest manifest) {
		Element manifestElement = JdomUtils.createRootElement("manifest", namespace, ShowfileVersionDefinitionV2.getInstance().getSchemaFileName());
		
		Element applicationElement = new Element("application", namespace);
		applicationElement.setText(manifest.getApplication());
		manifestElement.addContent(applicationElement);
		
		Element creatorVersionElement = new Element("creatorVersion", namespace);
		// The creator version must be non-null here, or this line throws NullPointerException.
		creatorVersionElement.setText(manifest.getCreatorVersion().getVersionString());
		manifestElement.addContent(creatorVersionElement);
		
		Element timestampElement = new Element("timestamp", namespace);
		// Written as ISO 8601 so that the matching parser in deserializeFromDocument can read it
		// back.
		timestampElement.setText(FormatUtils.formatIso8601Time(manifest.getTimestamp()));
		manifestElement.addContent(timestampElement);
		
		VersionNumber remotePeerVersion = manifest.getRemotePeerVersion();
		// A null remote peer version omits the element entirely, and reading such a document
		// leaves the field unset.
		if (remotePeerVersion != null) {
			Element remotePeerVersionElement = new Element("remotePeerVersion", namespace);
			remotePeerVersionElement.setText(remotePeerVersion.getVersionString());
			manifestElement.addContent(remotePeerVersionElement);
		}
		
		Element serverTzElement = new Element("serverTimeZone", namespace);
		// Unlike the remote peer version, the server time zone is required on write even though
		// reading treats it as optional.
		serverTzElement.setText(manifest.getServerTimezone().getID());
		manifestElement.addContent(serverTzElement);
		
		Document document = new Document(manifestElement);
		return document;

	}

	@Override
	public ShowfileManifest deserializeFromDocument(Document document) {
		Element rootElement = document.getRootElement();
		ShowfileManifest manifest = new ShowfileManifest();
		
		Element applicationElement = rootElement.getChild("application", namespace);
		// An absent application element yields null rather than an error.
		manifest.setApplication(applicationElement == null ? null : applicationElement.getTextTrim());
		
		Element creatorVersionElement = rootElement.getChild("creatorVersion", namespace);
		// A missing creatorVersion element throws NullPointerException here.
		manifest.setCreatorVersion(new VersionNumberImpl(creatorVersionElement.getTextTrim()));
		
		Element timestampElement = rootElement.getChild("timestamp", namespace);
		// A missing timestamp element also throws NullPointerException before parsing. A
		// ParseException is rethrown as IxvitixApiXmlException.
		try {
			manifest.setTimestamp(FormatUtils.parseIso8601Time(timestampElement.getTextTrim()));
		} catch (ParseException ex) {
			throw new IxvitixApiXmlException("Failed to parse date after validation parsed", ex);
		}
		
		Element remotePeerVersionElement = rootElement.getChild("remotePeerVersion", namespace);
		if (remotePeerVersionElement != null) {
			manifest.setRemotePeerVersion(new VersionNumberImpl(remotePeerVersionElement.getTextTrim()));
		}
		
		Element serverTzElement = rootElement.getChild("serverTimeZone", namespace);
		if (serverTzElement != null) {
			// TimeZone.getTimeZone returns GMT for an unrecognized ID rather than failing, so a
			// value such as "Not/AZone" reads back as GMT.
			manifest.setServerTimezone(TimeZone.getTimeZone(serverTzElement.getTextTrim()));
		}
		
		return manifest;

	}

}
