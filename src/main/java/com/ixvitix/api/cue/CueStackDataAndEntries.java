/*
 * Pairs a cue stack's data with its entries, held in a map sorted by CueStackAddress. Both
 * constructors reject null data or null entries.
 */
package com.ixvitix.api.cue;

import java.util.Collection;
import java.util.NavigableMap;
import java.util.TreeMap;

public class CueStackDataAndEntries {

    private final CueStackData data;
    private final NavigableMap<CueStackAddress, CueStackEntry> entries;

    /**
     * Builds a new TreeMap keyed by each entry's key address. If two entries share an address,
     * only the later one in iteration order is kept.
     */
    public CueStackDataAndEntries(CueStackData data, Collection<? extends CueStackEntry> entries) {
        if (data == null) {
            throw new IllegalArgumentException("Null data");
        }
        if (entries == null) {
            throw new IllegalArgumentException("Null entries");
        }
        this.data = data;
        this.entries = new TreeMap<>();
        for (CueStackEntry entry : entries) {
            this.entries.put(entry.getKey().getAddress(), entry);
        }
    }

    /**
     * Keeps the given map itself rather than copying it, so the caller's later changes show
     * through getEntries.
     */
    public CueStackDataAndEntries(CueStackData data, NavigableMap<CueStackAddress, CueStackEntry> entries) {
        if (data == null) {
            throw new IllegalArgumentException("Null data");
        }
        if (entries == null) {
            throw new IllegalArgumentException("Null entries");
        }
        this.data = data;
        this.entries = entries;
    }

    public CueStackData getData() {
        return data;
    }

    public NavigableMap<CueStackAddress, CueStackEntry> getEntries() {
        return entries;
    }

}
