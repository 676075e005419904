package com.ixvitix.api.showfile.cue;

import com.ixvitix.api.cue.CueWithContent;
import com.ixvitix.api.error.IxvitixApiCueXmlException;
import com.ixvitix.api.model.control.ControlTree;

import java.util.List;

import org.jdom2.Document;

public interface CueXmlSerializer {
	Document serializeToDocument(CueWithContent cue);

	/**
	 * @param constraintReference the control model the cue content is checked against
	 * @param errors collects the errors of content that could not be read
	 */
	CueWithContent deserializeFromDocument(Document document, ControlTree constraintReference, List<IxvitixApiCueXmlException> errors);
}
