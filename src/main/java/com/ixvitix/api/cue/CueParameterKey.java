/*
 * Value key made of a cue id and an fqpn string. The constructor rejects a null for either, which
 * lets equals and hashCode call methods on both without null checks. Two keys are equal when both
 * parts are equal.
 */
package com.ixvitix.api.cue;

import java.io.Serializable;

/**
 * Immutable parameter key = cue id + fqpn.
 *
 */
public final class CueParameterKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Integer cueId;
    private final String fqpn;

    public CueParameterKey(Integer cueId, String fqpn) {
        if (cueId == null) {
            throw new IllegalArgumentException("Null cue id");
        } else if (fqpn == null) {
            throw new IllegalArgumentException("Null fqpn");
        }
        this.cueId = cueId;
        this.fqpn = fqpn;
    }

    public Integer getCueId() {
        return cueId;
    }

    public String getFqpn() {
        return fqpn;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final CueParameterKey other = (CueParameterKey) obj;
        return this.cueId.equals(other.cueId) && this.fqpn.equals(other.fqpn);
    }

    @Override
    public int hashCode() {
        // Example: cue id 5 gives (3 * 59 + 5) * 59 = 10738 before the fqpn's hash is added.
        int hash = 3;
        hash = 59 * hash + this.cueId.hashCode();
        hash = 59 * hash + this.fqpn.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return "CPKey{" + cueId + ", " + fqpn + "}";
    }
}
