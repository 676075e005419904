/*
 * Converts a cue, with its number, name, timing, transition, control content and macro, to a JDOM
 * document in the version-2 showfile namespace, and back again. Writing leaves out empty names,
 * zero times and absent macros. The inherited control-model support walks the control content, and
 * the overrides here add or read each attribute's own timing and transition and check collection
 * item indexes. While deserializeFromDocument runs, the caller's error list and the cue being read
 * are held in fields, which readCollectionContent asserts are set.
 */
package com.ixvitix.api.showfile.cue.v2;

import com.ixvitix.api.cue.CueData;
import com.ixvitix.api.cue.CueMacro;
import com.ixvitix.api.cue.CueMacroSerialization;
import com.ixvitix.api.cue.CueWithContent;
import com.ixvitix.api.cue.control.CueControlAttribute;
import com.ixvitix.api.cue.control.CueControlAttributeTiming;
import com.ixvitix.api.cue.control.CueControlTree;
import com.ixvitix.api.cue.impl.CueDataImpl;
import com.ixvitix.api.cue.impl.CueWithContentImpl;
import com.ixvitix.api.error.IxvitixApiCollectionIndexOutOfRangeXmlException;
import com.ixvitix.api.error.IxvitixApiCueXmlException;
import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.jdom.JdomUtils;
import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlCollection;
import com.ixvitix.api.model.control.ControlTree;
import com.ixvitix.api.showfile.cue.CueTransitionTypeMap;
import com.ixvitix.api.showfile.cue.CueXmlSerializer;
import com.ixvitix.api.showfile.model.control.ControlModelSerializationConfig;
import com.ixvitix.api.showfile.model.control.v2.ControlModelXmlSerializerSupportV2;
import com.ixvitix.api.showfile.v2.ShowfileVersionDefinitionV2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CueXmlSerializerV2 extends ControlModelXmlSerializerSupportV2 implements CueXmlSerializer {

	private static final Logger log = LoggerFactory.getLogger(CueXmlSerializerV2.class);
	/**
	 * Every element is written in this namespace, and every child lookup when reading uses it, so
	 * children in another namespace are not found.
	 */
	private static final Namespace namespace = ShowfileVersionDefinitionV2.getInstance().getNamespace();
	
	public CueXmlSerializerV2() {
		super();
	}

	@Override
	public Document serializeToDocument(CueWithContent cue) {
		// Collection sizes, empty branches, constraints and read-only attributes are switched off
		// for the content; this config is handed to appendControlContent below.
		ControlModelSerializationConfig config = new ControlModelSerializationConfig();
		config.setEnableCollectionSizes(false);
		config.setEnableEmptyBranches(false);
		config.setEnableConstraints(false);
		config.setEnableReadOnlyAttributes(false);
		Element cueElement = JdomUtils.createRootElement("cue", namespace, ShowfileVersionDefinitionV2.getInstance().getSchemaFileName());
		CueData cueData = cue.getData();
		// The number is required here, and reading parses it back with Integer.valueOf.
		cueElement.setAttribute("number", cueData.getNumber().toString());
		
		// Add the cue name
		String cueName = cueData.getName();
		// A null or empty name writes no element, and reading restores it as an empty string, so a
		// null name comes back empty.
		if(cueName != null && !cueName.isEmpty()) {
			Element nameElement = new Element("name", namespace);
			nameElement.setText(cueName);
			cueElement.addContent(nameElement);
		}
		// Add timings, except those which are zero
		if(!cueData.isInstant()) {
			// Only non-instant cues get a timing element, and each time inside appears only when
			// above zero, so a non-instant cue whose three times are all zero gets an empty timing
			// element.
			Element timingElement = new Element("timing", namespace);
			long waitTime = cueData.getWaitTime();
			if(waitTime > 0) {
				Element waitTimeElement = new Element("waitTime", namespace);
				waitTimeElement.setText(Long.toString(waitTime));
				timingElement.addContent(waitTimeElement);
			}
			long fadeTime = cueData.getFadeTime();
			if(fadeTime > 0) {
				Element fadeTimeElement = new Element("fadeTime", namespace);
				fadeTimeElement.setText(Long.toString(fadeTime));
				timingElement.addContent(fadeTimeElement);
			}
			long holdTime = cueData.getHoldTime();
			if(holdTime > 0) {
				Element holdTimeElement = new Element("holdTime", namespace);
				holdTimeElement.setText(Long.toString(holdTime));
				timingElement.addContent(holdTimeElement);
			}
			cueElement.addContent(timingElement);
		}
		
		// Add transition type
		int transitionTypeId = cueData.getTransitionTypeId();
		CueTransitionTypeMap transitionTypeMap = CueTransitionTypeMap.getInstance();
		// An id with no name in the shared map stops serialization with an exception.
		String transitionName = transitionTypeMap.getName(transitionTypeId);
		if(transitionName == null) {
			throw new IxvitixApiXmlException("No name for transition id [" + transitionTypeId + "]");
		}
		Element transitionElement = new Element("transition", namespace);
		transitionElement.setText(transitionName);
		cueElement.addContent(transitionElement);
		
		// Add cue content
		Element contentElement = new Element("content", namespace);
		// The appendAttributeContent override below adds per-attribute timing and transition to
		// the attributes written here.
		appendControlContent(cue.getContent(), contentElement, config);
		cueElement.addContent(contentElement);
		
		// Add cue macro
		CueMacro macro = cue.getData().getMacro();
		// The macro is written only when hasMacro reports one, as toDatabaseFormat text that
		// reading turns back with fromDatabaseFormat.
		if(cue.getData().hasMacro()) {
			Element macroElement = new Element("macro", namespace);
			macroElement.setText(CueMacroSerialization.toDatabaseFormat(macro));
			cueElement.addContent(macroElement);
		}
		
		Document document = new Document(cueElement);
		return document;
	}

	/**
	 * The caller's error list, bound only while deserializeFromDocument runs;
	 * readCollectionContent scans its earlier entries and appends new ones.
	 */
	private List<IxvitixApiCueXmlException> errors;
	/**
	 * Cue whose content is being read; it gives its number and name to each collection index
	 * error.
	 */
	private CueData currentCueData;
	
	/**
	 * An absent name becomes empty and absent timing children leave those times unset, while a
	 * missing or non-numeric number or time throws NumberFormatException. An unknown transition
	 * aborts the whole cue, but collection index errors in the content are appended to errors and
	 * reading goes on.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public CueWithContent deserializeFromDocument(Document document, ControlTree constraintReference, List<IxvitixApiCueXmlException> errors) {
		this.errors = errors;
		Element cueElement = document.getRootElement();
		
		CueData cueData = new CueDataImpl();
		
		Integer number = Integer.valueOf(cueElement.getAttributeValue("number"));
		cueData.setNumber(number);
		
		Element nameElement = (Element)cueElement.getChild("name", namespace);
		cueData.setName(nameElement != null ? nameElement.getText() : "");
		
		Element timingElement = cueElement.getChild("timing", namespace);
		if(timingElement != null) {
			Element waitTimeElement = timingElement.getChild("waitTime", namespace);
			if(waitTimeElement != null)
				cueData.setWaitTime(Long.parseLong(waitTimeElement.getText()));
			Element fadeTimeElement = timingElement.getChild("fadeTime", namespace);
			if(fadeTimeElement != null)
				cueData.setFadeTime(Long.parseLong(fadeTimeElement.getText()));
			Element holdTimeElement = timingElement.getChild("holdTime", namespace);
			if(holdTimeElement != null)
				cueData.setHoldTime(Long.parseLong(holdTimeElement.getText()));
		}
		
		String transitionString = cueElement.getChildText("transition", namespace);
		CueTransitionTypeMap transitionTypeMap = CueTransitionTypeMap.getInstance();
		Integer transitionTypeId = transitionTypeMap.getId(transitionString);
		if(transitionTypeId == null) {
			throw new IxvitixApiCueXmlException(cueData.getNumber(), cueData.getName(), new IxvitixApiXmlException("Unknown transition type"));
		}
		cueData.setTransitionTypeId(transitionTypeId);

		String macroText = cueElement.getChildText("macro", namespace);
		cueData.setMacro(CueMacroSerialization.fromDatabaseFormat(macroText));

		CueControlTree controlTree = new CueControlTree(0);
		Element contentElement = (Element)cueElement.getChild("content", namespace);
		// Set just before the content is read, because readCollectionContent asserts it is
		// non-null; both fields go back to null afterwards.
		currentCueData = cueData;
		
		readControlContent(contentElement, controlTree, constraintReference);
		currentCueData = null;
		this.errors = null;
		
		return new CueWithContentImpl(0, cueData, controlTree);
	}
	
	/**
	 * Cue parts are added only when the super call reports the attribute was written, and the cast
	 * means the tree must hold cue attributes. Timing is written only when overridden and holds
	 * just the non-null wait and fade times, never a hold time; a transition id with no name
	 * throws.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected <X extends Serializable> boolean appendAttributeContent(ControlAttribute<X> attribute, Element attributeElement, ControlModelSerializationConfig config) {
		boolean added = super.appendAttributeContent(attribute, attributeElement, config);
		if(added) {
			// Add any cue-specific attributes
			CueControlAttribute<X> cueAttribute = ((CueControlAttribute<X>)attribute);
			CueControlAttributeTiming timing = cueAttribute.getTiming();
			if(timing.isTimingOverriden()) {
				Element timingElement = new Element("timing", namespace);
				Long waitTime = timing.getWaitTime();
				if(waitTime != null) {
					Element waitTimeElement = new Element("waitTime", namespace);
					waitTimeElement.setText(waitTime.toString());
					timingElement.addContent(waitTimeElement);
				}
				Long fadeTime = timing.getFadeTime();
				if(fadeTime != null) {
					Element fadeTimeElement = new Element("fadeTime", namespace);
					fadeTimeElement.setText(fadeTime.toString());
					timingElement.addContent(fadeTimeElement);
				}
				attributeElement.addContent(timingElement);
			}
			Integer transitionTypeId = cueAttribute.getTransitionTypeId();
			if(transitionTypeId != null) {
				CueTransitionTypeMap transitionTypeMap = CueTransitionTypeMap.getInstance();
				String transitionName = transitionTypeMap.getName(transitionTypeId);
				if(transitionName == null) {
					throw new IxvitixApiXmlException("No name for transition id [" + transitionTypeId + "]");
				}
				Element transitionElement = new Element("transition", namespace);
				transitionElement.setText(transitionName);
				attributeElement.addContent(transitionElement);
			}
		}
		return added;
	}

	/**
	 * Reads back what appendAttributeContent writes: wait and fade times from an optional timing
	 * child and a transition name from an optional transition child. An unknown name throws rather
	 * than being added to the error list.
	 */
	@Override
	protected <X extends Serializable> void postprocessAttributeRead(Element attributeElement, ControlAttribute<X> attribute) {
		@SuppressWarnings("unchecked")
		CueControlAttribute<X> cueAttribute = ((CueControlAttribute<X>)attribute);
		Element timingElement = attributeElement.getChild("timing", namespace);
		if(timingElement != null) {
			CueControlAttributeTiming timing = cueAttribute.getTiming();
			Element waitTimeElement = timingElement.getChild("waitTime", namespace);
			if(waitTimeElement != null) {
				timing.setWaitTime(Long.valueOf(waitTimeElement.getText()));
			}
			Element fadeTimeElement = timingElement.getChild("fadeTime", namespace);
			if(fadeTimeElement != null) {
				timing.setFadeTime(Long.valueOf(fadeTimeElement.getText()));
			}
		}
		String transitionString = attributeElement.getChildText("transition", namespace);
		if(transitionString != null) {
			CueTransitionTypeMap transitionTypeMap = CueTransitionTypeMap.getInstance();
			Integer transitionTypeId = transitionTypeMap.getId(transitionString);
			if(transitionTypeId == null) {
				throw new IxvitixApiXmlException("Unknown transition type [" + transitionString + "]");
			}
			cueAttribute.setTransitionTypeId(transitionTypeId);
		}
	}
	
	/**
	 * Out-of-range item indexes are recorded as cue errors, but each item is still read, with the
	 * collection and reference grown as needed.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void readCollectionContent(Element collectionElement, ControlCollection collection, ControlCollection constraintReference) {
		assert(errors != null);
		assert(currentCueData != null);
		int collectionSize = collection.getSize();
		// Maps a collection's last path element to the size reported by its first recorded index
		// error.
		Map<String, Integer> errorMap = new HashMap<String, Integer>();
		
		// Build map with first error registered for each failing collection
		if(!errors.isEmpty()) {
			// Only entries whose cause is a collection index error count, and the first one per
			// key keeps its size as the limit.
			for(IxvitixApiXmlException error : (List<IxvitixApiXmlException>) (List) errors) {
				Throwable cause= error.getCause();
				if(cause instanceof IxvitixApiCollectionIndexOutOfRangeXmlException) {
					IxvitixApiCollectionIndexOutOfRangeXmlException ex = (IxvitixApiCollectionIndexOutOfRangeXmlException) cause;
					if(!errorMap.containsKey(ex.getLastPathElement()))
						errorMap.put(ex.getLastPathElement(), ex.getSize());
				}
			}
		}
		
		for (Element itemElement : (List<Element>) collectionElement.getChildren("item", namespace)) {
			// Each item needs a numeric index attribute, or NumberFormatException is thrown.
			int index = Integer.parseInt(itemElement.getAttributeValue("index"));
			boolean indexError = false;
			// Example: with size 4 and items 2, 5 and 6, items 5 and 6 are both reported with size
			// 4, because ensureSize does not raise collectionSize, and the collection ends at size
			// 7.
			if (index >= collectionSize) {
				indexError = true;
				// Growing to index + 1 lets getItem(index) below return an item, and growing the
				// reference lets it supply a matching item.
				collection.ensureSize(index + 1);
				if (constraintReference != null) {
					constraintReference.ensureSize(index + 1);
				}
			}
			else if (errorMap.containsKey(collection.getPath().getLastPathElement().getStringPath())) {
				// A recorded size for the same last path element becomes the limit for this and
				// later items: with a recorded size 4 and an actual size 8, item 5 is reported
				// with size 4.
				collectionSize = errorMap.get(collection.getPath().getLastPathElement().getStringPath());
				if(index >= collectionSize)				
					indexError = true;
			}
			if(indexError) {
				IxvitixApiCollectionIndexOutOfRangeXmlException error = new IxvitixApiCollectionIndexOutOfRangeXmlException(
						"Collection item index " + index + " out of range for collection [" + collection.getPath() + "] - size is " + collectionSize,
						index,
						collectionSize,
						collection.getPath().getPathString(),
						collection.getPath().getLastPathElement().getStringPath());
				errors.add(new IxvitixApiCueXmlException(currentCueData.getNumber(), currentCueData.getName(), error));
			}
			Control referenceItem = null;
			// With no reference, or an index beyond it, the item is read against a null reference.
			if(constraintReference != null && index < constraintReference.getSize()) {
				referenceItem = constraintReference.getItem(index);
			}
			Control item = collection.getItem(index);
			if(referenceItem != null) {
				// Take over the reference item's node data before reading the stored values
				item.copyNodeFrom(referenceItem);
			}
			readControlContent(itemElement, item, referenceItem);
		}
	}
}
