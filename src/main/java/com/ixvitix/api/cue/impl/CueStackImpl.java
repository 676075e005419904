package com.ixvitix.api.cue.impl;

import com.ixvitix.api.cue.CueStack;
import com.ixvitix.api.cue.CueStackData;

/**
 * Holds an id and data, neither of which may be null. The data is kept by reference.
 */
public class CueStackImpl implements CueStack {

    private static final long serialVersionUID = 1L;

    private final Integer id;
    private final CueStackData data;

    public CueStackImpl(final Integer id, final CueStackData data) {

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
    public CueStackData getData() {
        return data;
    }

    /**
     * Identity is the id alone, across any CueStack implementation.
     */
    @Override
    public boolean equals(final Object obj) {

        if (obj == this) return true;
        if (!(obj instanceof CueStack)) return false;

        return this.id.equals(((CueStack) obj).getId());
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return "CueStack{" + this.id + ", " + this.data.getNumber() + '}';
    }
}
