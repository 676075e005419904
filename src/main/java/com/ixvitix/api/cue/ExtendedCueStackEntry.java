package com.ixvitix.api.cue;

import java.util.List;

/**
 * A cue stack entry that also returns its schedules.
 */
public interface ExtendedCueStackEntry extends CueStackEntry {
    /**
     * List of schedules for this CueStack entry
     * 
     * @return list of schedules
     */
    List<CueStackEntrySchedule> getSchedules();
}
