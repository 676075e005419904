/*
 * Writes and reads a media library in the showfile v2 layout. Writing walks every collection slot,
 * gives each distinct media a sequential string key the first time it is seen and writes slot
 * elements that point at that key. It then writes one element per media under "media". Reading
 * reverses this: it first builds a key-to-media map from the "media" section, then resolves each
 * slot's "media-ref" through it, registers the media with the library and finally calls
 * purgeUnusedMedia. The media section must therefore be read before the collections.
 */
package com.ixvitix.api.showfile.model.media;

import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.jdom.JdomUtils;
import com.ixvitix.api.model.media.InputMedia;
import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaCollection;
import com.ixvitix.api.model.media.MediaLibrary;
import com.ixvitix.api.model.media.MediaSlot;
import com.ixvitix.api.model.media.RemoteFileMedia;
import com.ixvitix.api.model.media.TransferMedia;
import com.ixvitix.api.model.media.impl.DefaultInputMedia;
import com.ixvitix.api.model.media.impl.DefaultMediaLibrary;
import com.ixvitix.api.model.media.impl.DefaultRemoteFileMedia;
import com.ixvitix.api.showfile.v2.ShowfileVersionDefinitionV2;
import com.ixvitix.api.video.CodecType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaLibraryXmlSerializerV2 implements ShowMediaLibraryXmlSerializer {

	private static final Logger log = LoggerFactory.getLogger(MediaLibraryXmlSerializerV2.class);
	
	private static final Namespace namespace = ShowfileVersionDefinitionV2.getInstance().getNamespace();
	
	/**
	 * The writer and the reader share this attribute name, so changing it affects both directions.
	 */
	private static final String COMMANDER_MEDIA_IS_SEQUENCE_ATTR = "isSequence";
	
	public MediaLibraryXmlSerializerV2() {
		
	}
	
	@Override
	public Document serializeToDocument(MediaLibrary mediaLibrary) {
		
		Element mediaLibraryElement = JdomUtils.createRootElement("mediaLibrary", namespace, ShowfileVersionDefinitionV2.getInstance().getSchemaFileName());
		
		final int collectionCount = mediaLibrary.getCollectionCount();
		final int collectionSlotCount = mediaLibrary.getCollectionSlotCount();
		
		mediaLibraryElement.setAttribute("collectionCount", Integer.toString(collectionCount));
		mediaLibraryElement.setAttribute("collectionSlotCount", Integer.toString(collectionSlotCount));
		
		Element collectionsElement = new Element("collections", namespace);
		
		int nextMediaIdSequence = 0;
		// The linked map keeps first-seen order, so media elements come out in key order. For
		// example, if one media sits in collection 0 slot 0 and in collection 1 slot 3, both slots
		// get "0", and the next new media gets "1".
		HashMap<Media, String> mediaIdMap = new LinkedHashMap<Media, String>();
		
		for (int i = 0; i < collectionCount; ++i) {
			
			MediaCollection collection = mediaLibrary.getLazyCollection(i);
			if (collection != null) {
				
				// Created only once a slot with media is found, so collections without media
				// produce no element.
				Element collectionElement = null;
				
				for (int j = 0; j < collectionSlotCount; ++j) {
					MediaSlot slot = collection.getLazySlot(j);
					if (slot != null) {
						Media media = slot.getMedia();
						if (media != null) {
							String mediaId = mediaIdMap.get(media);
							if (mediaId == null) {
								mediaId = generateMediaId(nextMediaIdSequence, media);
								++nextMediaIdSequence;
								mediaIdMap.put(media, mediaId); 
							}
							
							if (collectionElement == null) {
								collectionElement = new Element("collection", namespace);
								collectionElement.setAttribute("name", collection.getName());
							}
							
							Element slotElement = new Element("slot", namespace);
							// Empty slots are skipped, so the explicit index lets the reader put
							// each media back at its original position.
							slotElement.setAttribute("index", Integer.toString(j));
							slotElement.setAttribute("media-ref", mediaId);
							
							collectionElement.addContent(slotElement);
						}
					}
				}
				
				if (collectionElement != null) {
					// The collection index is needed because collections without media are left
					// out, which leaves gaps in the order.
					collectionElement.setAttribute("index", Integer.toString(i));
					
					collectionsElement.addContent(collectionElement);
				}
			}
		}
		
		Element allMediaElement = new Element("media", namespace);
		
		for (Map.Entry<Media, String> entry : mediaIdMap.entrySet()) {
			Media media = entry.getKey();
			Element mediaElement;
			
			// Transfer media are written as fileMedia elements; any type other than FILE, INPUT or
			// TRANSFER aborts serialization.
			switch (media.getType()) {
			case FILE:
				mediaElement = createFileMediaElement((RemoteFileMedia)media);
				break;
			case INPUT:
				mediaElement = createInputMediaElement((InputMedia)media);
				break;
			case TRANSFER: {
				mediaElement = createTransferMediaElement((TransferMedia)media);
				break;
			}
			default:
				throw new UnsupportedOperationException("Unsupported media type: " + media.getType());
			}
			
			// Set on every media element, including fileMedia elements that createFileMediaElement
			// may already have given a name.
			mediaElement.setAttribute("name", media.getName());
			String description = media.getDescription();
			if (description != null && !description.isEmpty()) {
				mediaElement.setAttribute("description", description);
			}
			mediaElement.setAttribute("key", entry.getValue());
			
			allMediaElement.addContent(mediaElement);
		}
		
		// Both sections are added only when at least one slot holds media, with media before
		// collections; an empty library yields a root that carries only the two counts.
		if (!mediaIdMap.isEmpty()) {
			mediaLibraryElement.addContent(allMediaElement);
			mediaLibraryElement.addContent(collectionsElement);
		}
		
		Document document = new Document(mediaLibraryElement);
		
		return document;
	}

	private Element createTransferMediaElement(TransferMedia media) {
		
		// Converted to a DefaultRemoteFileMedia and written as file media, so reading it back
		// yields a RemoteFileMedia rather than a transfer.
		RemoteFileMedia completed = new DefaultRemoteFileMedia(media);
		return createFileMediaElement(completed);
	}

	private Element createFileMediaElement(RemoteFileMedia media) {
		
		Element element = new Element("fileMedia", namespace);
		
		element.setAttribute("remoteFile", media.getRemoteFile());
		String localFile = media.getLocalFile();
		if (localFile != null && !localFile.isEmpty()) {
			element.setAttribute("localFile", localFile);
		}
		element.setAttribute("size", Long.toString(media.getSize()));
		
		CodecType codecType = media.getCodecType();
		if (codecType != null) {
			element.setAttribute("encoding", codecType.name());
		}
		
		// The sequence flag and fps are written only for sequences, for example fps 25.0 becomes
		// "25.0"; the reader defaults fps to 0 when it is absent.
		if (media.isSequence()) {
			element.setAttribute(COMMANDER_MEDIA_IS_SEQUENCE_ATTR, Boolean.toString(media.isSequence()));
			element.setAttribute("fps", Double.toString(media.getFps()));
		}
		
		if (!media.getRemoteFile().equals(media.getName())) {
			element.setAttribute("name", media.getName());
		}
		
		return element;
	}
	
	private Element createInputMediaElement(InputMedia media) {
		Element element = new Element("inputMedia", namespace);
		
		element.setAttribute("input", media.getSource());
		
		return element;
	}

	/**
	 * The key is the decimal form of the sequence number, so sequence 2 gives "2".
	 */
	private String generateMediaId(int sequence, Media media) {
		return Integer.toString(sequence);
	}
	
	@Override
	public MediaLibrary deserializeFromDocument(Document document) {
		
		final Element mediaLibraryElement = document.getRootElement();
		
		// Integer.parseInt throws NumberFormatException when either count attribute is missing or
		// not numeric.
		final int collectionCount = Integer.parseInt(mediaLibraryElement.getAttributeValue("collectionCount"));
		final int collectionSlotCount = Integer.parseInt(mediaLibraryElement.getAttributeValue("collectionSlotCount"));
		
		final DefaultMediaLibrary mediaLibrary = new DefaultMediaLibrary(collectionCount, collectionSlotCount);
		
		HashMap<String, Media> mediaIdMap = new LinkedHashMap<String, Media>();
		
		Element allMediaElement = mediaLibraryElement.getChild("media", namespace);
		
		if (allMediaElement != null) {
			
			// Takes children in any namespace; anything other than fileMedia or inputMedia aborts
			// the whole read.
			List<Element> mediaChildren = allMediaElement.getChildren();
			
			for (Element mediaElement : mediaChildren) {
				
				String mediaElementName = mediaElement.getName();
				
				Media mediaObject;
				
				if ("fileMedia".equals(mediaElementName)) {
					mediaObject = readRemoteFileMedia(mediaElement,	mediaLibrary);
				} else if ("inputMedia".equals(mediaElementName)) {
					mediaObject = readInputMedia(mediaElement, mediaLibrary);
				} else {
					throw new IxvitixApiXmlException("Unexpected media element");
				}
				
				final String description = mediaElement.getAttributeValue("description");
				
				if (description != null && !description.isEmpty()) {
					mediaObject.setDescription(description);
				}
				
				final String mediaId = mediaElement.getAttributeValue("key");
				
				// If a key appears twice, the later media replaces the earlier one; a missing key
				// is stored under null.
				mediaIdMap.put(mediaId, mediaObject);
			}
		}
		
		Element collectionsElement = mediaLibraryElement.getChild("collections", namespace);
		if (collectionsElement != null) {
			
			List<Element> collectionChildren = collectionsElement.getChildren("collection", namespace);
			
			for (Element collectionElement : collectionChildren) {
				List<Element> slotChildren = collectionElement.getChildren("slot", namespace);
				// A collection element with no slot children is skipped entirely, even its name.
				if (!slotChildren.isEmpty()) {
					
					final int collectionIndex = Integer.parseInt(collectionElement.getAttributeValue("index"));
					MediaCollection collection = mediaLibrary.getCollection(collectionIndex);
					
					String collectionName = collectionElement.getAttributeValue("name");
					// A missing name becomes the empty string.
					if (collectionName == null) {
						collectionName = "";
					}
					collection.setName(collectionName);
					
					for (Element slotElement : slotChildren) {
						
						final int slotIndex = Integer.parseInt(slotElement.getAttributeValue("index"));
						MediaSlot slot = collection.getSlot(slotIndex);
						
						final String mediaRef = slotElement.getAttributeValue("media-ref");
						Media media = mediaIdMap.get(mediaRef);
						// A slot whose media-ref matches no key in the media section fails the
						// read.
						if (media == null) {
							throw new IxvitixApiXmlException("Broken media reference");
						}
						
						// The media returned by ensureRegistration is what goes into the slot, not
						// necessarily the parsed object.
						slot.setMedia(mediaLibrary.ensureRegistration(media));
					}
				}
			} 
		}
		
		// Runs only after every slot has been assigned, so it sees the complete set of slot
		// references.
		mediaLibrary.purgeUnusedMedia();
		
		return mediaLibrary;
	}

	private RemoteFileMedia readRemoteFileMedia(Element mediaElement,
			MediaLibrary mediaLibrary) {
		
		final String remoteFile = mediaElement.getAttributeValue("remoteFile");
		
		final String fpsString = mediaElement.getAttributeValue("fps");
		// Defaults to 0. An unparsable value only logs a warning and keeps 0, so a bad fps never
		// fails the read.
		Double fps = (double)0;
		if (fpsString != null && !fpsString.isEmpty()) {
			try {
				fps = Double.parseDouble(fpsString);
			} catch (NumberFormatException ex) {
				log.warn("Unable to parse fps string " + fpsString);
			}
		}
		
		String name = mediaElement.getAttributeValue("name");
		// Falls back to the remote file path when no name attribute is present.
		name = name != null ? name : remoteFile;
		
		final RemoteFileMedia media = new DefaultRemoteFileMedia(remoteFile);
		
		media.setName(name);
		media.setFps(fps);
		
		String isSequenceString = mediaElement.getAttributeValue(COMMANDER_MEDIA_IS_SEQUENCE_ATTR);
		if (isSequenceString != null && !isSequenceString.isEmpty()) {
			// Boolean.parseBoolean yields true only for "true" in any letter case; anything else
			// means false.
			media.setIsSequence(Boolean.parseBoolean(isSequenceString));
		}
		
		final String localFile = mediaElement.getAttributeValue("localFile");
		if (localFile != null && !localFile.isEmpty()) {
			media.setLocalFile(localFile);
		}
		
		final String sizeString = mediaElement.getAttributeValue("size");
		if (sizeString != null) {
			// A non-numeric size throws NumberFormatException; a missing size leaves the media's
			// default.
			media.setSize(Long.parseLong(sizeString));
		}
		
		final String encodingString = mediaElement.getAttributeValue("encoding");
		if (encodingString != null) {
			CodecType codecType;
			
			try {
				// Must match an enum constant name exactly, as the writer emits it with name(); an
				// unknown value is rethrown as an XML exception.
				codecType = CodecType.valueOf(encodingString);
			} catch (IllegalArgumentException ex) {
				throw new IxvitixApiXmlException("Unknown media codec", ex);
			}
			media.setCodecType(codecType);
		}
		
		return media;
	}

	private InputMedia readInputMedia(Element mediaElement,
			MediaLibrary mediaLibrary) {
		final String input = mediaElement.getAttributeValue("input");
		
		String name = mediaElement.getAttributeValue("name");
		// Falls back to the input source when no name attribute is present.
		name = name != null ? name : input;
		
		return new DefaultInputMedia(name, input);
	}
	
	@Override
	public String getRootElementName() {
		// MediaLibraryXmlSerializerBuilder compares document roots against this name to pick this
		// serializer.
		return "mediaLibrary";
	}
}
