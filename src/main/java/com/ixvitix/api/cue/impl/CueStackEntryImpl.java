/*
 * Binds an id, a key and a data object into one entry whose references are fixed after
 * construction. Identity rests on the id alone: equals and hashCode read only the id, so two
 * entries with the same id but a different key or data compare equal.
 */
package com.ixvitix.api.cue.impl;

import com.ixvitix.api.cue.CueStackEntry;
import com.ixvitix.api.cue.CueStackEntryData;
import com.ixvitix.api.cue.CueStackEntryKey;

public class CueStackEntryImpl implements CueStackEntry {
    
    private static final long serialVersionUID = 1L;
    
    private final Integer id;
    private final CueStackEntryKey key;
    private final CueStackEntryData data;
    
    public CueStackEntryImpl(final Integer id, final CueStackEntryKey key, final CueStackEntryData data) {
        
        // All three parts are required; equals and hashCode dereference the id, so a null id would
        // make them throw.
        if (id == null) throw new IllegalArgumentException("Null id");
        if (key == null) throw new IllegalArgumentException("Null key");
        if (data == null) throw new IllegalArgumentException("Null data");
        
        this.id = id;
        this.key = key;
        this.data = data;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public CueStackEntryKey getKey() {
        return key;
    }

    @Override
    public CueStackEntryData getData() {
        return data;
    }

    @Override
    public boolean equals(final Object obj) {
        
        if (obj == this) return true;
        if (!(obj instanceof CueStackEntry)) return false;
        
        CueStackEntry other = (CueStackEntry) obj;
        // Any CueStackEntry with the same id is equal, including an ExtendedCueStackEntryImpl
        // instance.
        return this.id.equals(other.getId());
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return "CueStackEntry{" + this.id + ", " + this.key + '}';
    }
}
