/*
 * Adds to a cue stack its entries and their schedules, each held in a map ordered by
 * CueStackAddress. One constructor stores the caller's maps as given. The other builds a TreeMap
 * of entries keyed by each entry's key address. The getters return both maps directly, so changes
 * made through them change this object. Both maps are transient, so default Java serialization
 * does not write them.
 */
package com.ixvitix.api.cue.impl;

import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.CueStackData;
import com.ixvitix.api.cue.CueStackEntry;
import com.ixvitix.api.cue.CueStackEntrySchedule;
import com.ixvitix.api.cue.CueStackWithEntries;

import java.util.Collection;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

public class CueStackWithEntriesImpl
        extends CueStackImpl 
        implements CueStackWithEntries {
    
    private static final long serialVersionUID = 1L;
    
    private final transient NavigableMap<CueStackAddress, CueStackEntry> entries;
    private final transient NavigableMap<CueStackAddress, List<CueStackEntrySchedule>> schedules;
    
    public CueStackWithEntriesImpl(
            final Integer id,
            final CueStackData data,
            final NavigableMap<CueStackAddress, CueStackEntry> entries,
            final NavigableMap<CueStackAddress, List<CueStackEntrySchedule>> schedules) {
        
        super(id, data);
        
        // check
        if (entries == null) throw new IllegalArgumentException("Null entries");
        if (schedules == null) throw new IllegalArgumentException("Null schedules");
        
        this.entries = entries;
        this.schedules = schedules;
    }
    
    public CueStackWithEntriesImpl(
            final Integer id,
            final CueStackData data,
            final Collection<? extends CueStackEntry> entries,
            final NavigableMap<CueStackAddress, List<CueStackEntrySchedule>> schedules) {
        
        super(id, data);
        
        // check
        if (entries == null) throw new IllegalArgumentException("Null entries");
        if (schedules == null) throw new IllegalArgumentException("Null schedules");
        
        // TreeMap uses the natural order of CueStackAddress. An entry whose address repeats an
        // earlier one replaces it, so the last one in iteration order wins; a null entry, key or
        // address fails here.
        this.entries = new TreeMap<>();
        for (CueStackEntry entry : entries) {
            this.entries.put(entry.getKey().getAddress(), entry);
        }
        this.schedules = schedules;
    }
    
    @Override
    public NavigableMap<CueStackAddress, List<CueStackEntrySchedule>> getSchedules() {
        return this.schedules;
    }
    
    @Override
    public NavigableMap<CueStackAddress, CueStackEntry> getEntries() {
        return this.entries;
    }
}
