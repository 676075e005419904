/*
 * Binds a required id, key and data object into one parameter whose identity is its id alone. All
 * three fields are final and checked for null at construction. The copy constructor reuses the id
 * and key but copies the data, although the data returned by getData() can still be changed in
 * place.
 */
package com.ixvitix.api.cue.impl;

import com.ixvitix.api.cue.CueParameter;
import com.ixvitix.api.cue.CueParameterData;
import com.ixvitix.api.cue.CueParameterKey;

/**
 * Default Cue Parameter implementation providing the object with Cue Parameter
 * data.
 */
public class CueParameterImpl implements CueParameter {

    private static final long serialVersionUID = 1L;

    private final Integer id;
    private final CueParameterKey key;
    private final CueParameterData data;

    public CueParameterImpl(Integer id, CueParameterKey key, CueParameterData data) {
        super();
        if (id == null) {
            throw new IllegalArgumentException("Null id");
        }
        if (key == null) {
            throw new IllegalArgumentException("Null key");
        }
        if (data == null) {
            throw new IllegalArgumentException("Null data");
        }
        this.id = id;
        this.key = key;
        this.data = data;
    }

    public CueParameterImpl(CueParameter cp) {
        // Only the data is copied; the key object from cp is passed on as it is.
        this(cp.getId(), cp.getKey(), cp.getData().copy());
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public CueParameterKey getKey() {
        return key;
    }

    @Override
    public CueParameterData getData() {
        return data;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CueParameter)) {
            return false;
        }
        // Only the ids are compared, so two parameters with the same id but different keys or data
        // are equal; hashCode likewise uses only the id.
        return this.id.equals(((CueParameter) obj).getId());
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public String toString() {
        return "CueParameter{" + id + ", " + key + "}";
    }

}
