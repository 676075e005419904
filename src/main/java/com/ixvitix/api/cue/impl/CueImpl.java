package com.ixvitix.api.cue.impl;

import com.ixvitix.api.cue.Cue;
import com.ixvitix.api.cue.CueData;

/**
 * Holds an id and data, neither of which may be null. The data is kept by reference.
 */
public class CueImpl implements Cue {

    private static final long serialVersionUID = 1L;

    private final Integer id;
    private final CueData data;

    public CueImpl(final Integer id, final CueData data) {

        if (id == null) throw new IllegalArgumentException("Null id");
        if (data == null) throw new IllegalArgumentException("Null data");

        this.id = id;
        this.data = data;
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public CueData getData() {
        return data;
    }

    /**
     * Identity is the id alone, across any Cue implementation.
     */
    @Override
    public boolean equals(final Object obj) {

        if (obj == this) return true;
        if (!(obj instanceof Cue)) return false;

        return this.id.equals(((Cue) obj).getId());
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return "Cue{" + this.id + ", " + this.data.getNumber() + '}';
    }
}
