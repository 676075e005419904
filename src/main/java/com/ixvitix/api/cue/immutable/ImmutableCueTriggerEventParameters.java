/*
 * Holds one text value that serves both as the stored database form and as the identity of the
 * parameters. The text can't change after construction, so copy() just builds another wrapper
 * around the same string.
 */
package com.ixvitix.api.cue.immutable;

import com.ixvitix.api.cue.CueTriggerEventParameters;

import java.util.Objects;

/**
 * Immutable implementation of Cue Trigger Event Parameter
 */
public class ImmutableCueTriggerEventParameters implements CueTriggerEventParameters {

    private static final long serialVersionUID = 1L;

    private final String text;

    /**
     * No parsing takes place: the database text is kept as given, so toDatabaseFormat() returns
     * exactly this string, including null.
     */
    public static CueTriggerEventParameters fromDatabaseFormat(String db) {
        return new ImmutableCueTriggerEventParameters(db);
    }

    public ImmutableCueTriggerEventParameters(String text) {
        this.text = text;
    }

    @Override
    public String toDatabaseFormat() {
        return this.text;
    }

    @Override
    public CueTriggerEventParameters copy() {
        return new ImmutableCueTriggerEventParameters(this.text);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 47 * hash + Objects.hashCode(this.text);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so a subclass instance holding the same text is not
        // equal, which keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ImmutableCueTriggerEventParameters other = (ImmutableCueTriggerEventParameters) obj;
        if (!Objects.equals(this.text, other.text)) {
            return false;
        }
        return true;
    }

}
