/*
 * Converts a control tree to and from a JDOM document in the showfile v2 format. Writing creates a
 * "model" root in the v2 namespace, stores the tree name as its "name" attribute and leaves the
 * body to appendControlContent from the support superclass. Reading takes the name from the root,
 * builds a SimpleControlTree and fills it with readControlContent.
 */
package com.ixvitix.api.showfile.model.control.v2;

import com.ixvitix.api.jdom.JdomUtils;
import com.ixvitix.api.model.control.ControlTree;
import com.ixvitix.api.model.control.impl.SimpleControlTree;
import com.ixvitix.api.showfile.model.control.ControlModelSerializationConfig;
import com.ixvitix.api.showfile.model.control.ControlModelXmlSerializer;
import com.ixvitix.api.showfile.v2.ShowfileVersionDefinitionV2;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlModelXmlSerializerV2 extends ControlModelXmlSerializerSupportV2 implements ControlModelXmlSerializer {
	
	private static final Logger log = LoggerFactory.getLogger(ControlModelXmlSerializerV2.class);
	
	/**
	 * Every element created here uses this one v2 namespace, so the reader finds elements only if
	 * the document was written with it.
	 */
	private static final Namespace namespace = ShowfileVersionDefinitionV2.getInstance().getNamespace();
	
	public ControlModelXmlSerializerV2() {
	}
	
	@Override
	public Document serializeToDocument(ControlTree model, ControlModelSerializationConfig inputConfig) {
		
		// A null config falls back to a new default config; otherwise the result of copy() is what
		// appendControlContent receives, not the caller's object.
		ControlModelSerializationConfig config = inputConfig != null ? inputConfig.copy() : new ControlModelSerializationConfig();
		
		Element modelElement = JdomUtils.createRootElement("model", namespace, ShowfileVersionDefinitionV2.getInstance().getSchemaFileName());
		
		final String modelName = model.getName();
		// Read back by deserializeFromDocument from the same attribute.
		modelElement.setAttribute("name", modelName);
		
		appendControlContent(model, modelElement, config);
		
		Document document = new Document(modelElement);
		
		return document;
	}

	@Override
	public ControlTree deserializeFromDocument(Document document, ControlTree constraintReference) {
		
		// The root element's name is not checked, so any root is read as a model.
		Element modelElement = document.getRootElement();
		
		// JDOM returns null for a missing attribute, and the tree is then built with a null name.
		String modelName = modelElement.getAttributeValue("name");
		
		final ControlTree model = new SimpleControlTree(modelName);
		
		// The constraint reference goes unchanged to readControlContent, which fills the new tree
		// in place.
		readControlContent(modelElement, model, constraintReference);
		
		return model;
	}

}
