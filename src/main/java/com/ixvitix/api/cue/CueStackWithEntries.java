/*
 * A cue stack together with its entries and each entry's schedule list, both keyed by address.
 */
package com.ixvitix.api.cue;

import java.util.List;
import java.util.NavigableMap;

public interface CueStackWithEntries extends CueStack {

	NavigableMap<CueStackAddress, CueStackEntry> getEntries();

	NavigableMap<CueStackAddress, List<CueStackEntrySchedule>> getSchedules();

}
