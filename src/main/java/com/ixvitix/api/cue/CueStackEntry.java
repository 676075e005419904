/*
 * One entry of a cue stack: its id, its stack-and-address key and its data.
 */
package com.ixvitix.api.cue;

public interface CueStackEntry {

	Integer getId();

	CueStackEntryKey getKey();

	CueStackEntryData getData();

}
