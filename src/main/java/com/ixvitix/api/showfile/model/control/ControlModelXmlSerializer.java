package com.ixvitix.api.showfile.model.control;

import com.ixvitix.api.model.control.ControlTree;

import org.jdom2.Document;

/**
 * Serializer used for reading and writing control tree to XML documents.
 *
 */
public interface ControlModelXmlSerializer {
	
	/**
	 * Model as document. Will contain the entire model starting with an element called "controlModel".
	 * @param controlModel Control model to serialize.
	 * @param config Serialization configuration.
	 * @return XML document. 
	 */
	Document serializeToDocument(ControlTree controlModel, ControlModelSerializationConfig config);
	
	/**
	 * Deserialize document containing XML model.
	 * @param document Control model as XML document.
	 * @param targetModel This model is read.
	 * @return Deserialized target model. Same instance as provided model. 
	 */
	ControlTree deserializeFromDocument(Document document, ControlTree targetModel);
					
}
