/*
 * Pairs a cue stack entry with its list of schedules. The id, key and data go through the parent
 * constructor with its null checks, while the schedule list is stored as given, null included.
 * Equality comes from the parent and so depends only on the id. toEntry drops the schedules by
 * building a plain entry from the same three parts.
 */
package com.ixvitix.api.cue.impl;

import com.ixvitix.api.cue.CueStackEntry;
import com.ixvitix.api.cue.CueStackEntryData;
import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.CueStackEntrySchedule;
import com.ixvitix.api.cue.ExtendedCueStackEntry;

import java.util.List;

public class ExtendedCueStackEntryImpl
        extends CueStackEntryImpl
        implements ExtendedCueStackEntry {
    
    private final List<CueStackEntrySchedule> schedules;
    
    public ExtendedCueStackEntryImpl(
            final Integer id,
            final CueStackEntryKey key,
            final CueStackEntryData data,
            final List<CueStackEntrySchedule> schedules) {
        super(id, key, data);
        
        // set schedules
        this.schedules = schedules;
    }
    
    public ExtendedCueStackEntryImpl(final CueStackEntry entry, final List<CueStackEntrySchedule> schedules) {
        
        // Unwraps an existing entry; the parent constructor checks its parts again.
        super(entry.getId(), entry.getKey(), entry.getData());
        
        // set schedules
        this.schedules = schedules;
    }

    @Override
    public List<CueStackEntrySchedule> getSchedules() {
        return this.schedules;
    }

    public CueStackEntry toEntry() {
        // The new entry shares the same key and data objects, and it equals this one because the
        // ids match.
        return new CueStackEntryImpl(this.getId(), this.getKey(), this.getData());
    }

    @Override
    public String toString() {
        return "ExtendedCueStackEntry{" + this.getId() + ", " + this.getKey() + '}';
    }
}
