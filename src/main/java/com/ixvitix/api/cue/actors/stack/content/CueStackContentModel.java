/*
 * Holds cue stack entries in a package-visible TreeMap, so iteration follows the natural order of
 * the entry keys.
 */
package com.ixvitix.api.cue.actors.stack.content;

import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.ExtendedCueStackEntry;

import java.util.TreeMap;

public class CueStackContentModel {
	private static final long			serialVersionUID	= 1L;
	final TreeMap<CueStackEntryKey, ExtendedCueStackEntry> entryMap = new TreeMap<>();
}
