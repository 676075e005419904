/*
 * Converts a cue stack with its entries to a JDOM document and back, using the given cue id and
 * number maps.
 */
package com.ixvitix.api.showfile.cue;

import com.ixvitix.api.cue.CueStackWithEntries;

import java.util.Map;

import org.jdom2.Document;

public interface CueStackXmlSerializer {
	Document serializeToDocument(CueStackWithEntries cueStack, Map<Integer, Integer> cueIdToNumberMap);
	CueStackWithEntries deserializeFromDocument(Document document, Map<Integer, Integer> cueNumberToIdMap);
}
