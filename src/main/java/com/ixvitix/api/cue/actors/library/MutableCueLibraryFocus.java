package com.ixvitix.api.cue.actors.library;

import com.ixvitix.api.util.ApiUtils;

/**
 * Mutable cue library focus entity.
 *
 */
public class MutableCueLibraryFocus implements CueLibraryFocus {

    /**
     * Not synchronized. The library actor owns it and only hands out immutable copies.
     */
    private static final long serialVersionUID = 1L;
    private Integer activeCueStackId;
    private Integer activeCueId;
    private Integer boundCueId;

    public MutableCueLibraryFocus() {
    }

    /**
     * Copies all three ids, so the new instance changes independently of the original.
     */
    public MutableCueLibraryFocus(MutableCueLibraryFocus other) {
        this.activeCueStackId = other.activeCueStackId;
        this.activeCueId = other.activeCueId;
        this.boundCueId = other.boundCueId;
    }

    @Override
    public Integer getActiveCueId() {
        return activeCueId;
    }

    /**
     * Set active cue id.
     *
     * @param activeCueId New active cue id, or null to clear active cue
     */
    public void setActiveCueId(Integer activeCueId) {
        this.activeCueId = activeCueId;
    }

    @Override
    public Integer getActiveCueStackId() {
        return activeCueStackId;
    }

    /**
     * Set active cue stack id.
     *
     * @param activeCueStackId New active cue stack id, or null to clear active cue stack
     */
    public void setActiveCueStackId(Integer activeCueStackId) {
        this.activeCueStackId = activeCueStackId;
    }

    @Override
    public Integer getBoundCueId() {
        return boundCueId;
    }

    /**
     * Set bound cue id.
     *
     * @param boundCueId New bound cue id, or null to clear bound cue
     */
    public void setBoundCueId(Integer boundCueId) {
        this.boundCueId = boundCueId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // getClass is compared, so this is never equal to an ImmutableCueLibraryFocus holding the
        // same ids.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final MutableCueLibraryFocus other = (MutableCueLibraryFocus)obj;
        if (!ApiUtils.nnEquals(this.activeCueStackId, other.activeCueStackId)) {
            return false;
        }
        if (!ApiUtils.nnEquals(this.activeCueId, other.activeCueId)) {
            return false;
        }
        if (!ApiUtils.nnEquals(this.boundCueId, other.boundCueId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Null ids add 0, which keeps the hash consistent with equals. With all ids null the hash
        // is 5*97^3 = 4563365. With only stack id 1 it is (5*97+1)*97*97 = 4572774. Large ids wrap
        // silently.
        int hash = 5;
        hash = 97 * hash + (this.activeCueStackId != null ? this.activeCueStackId.hashCode() : 0);
        hash = 97 * hash + (this.activeCueId != null ? this.activeCueId.hashCode() : 0);
        hash = 97 * hash + (this.boundCueId != null ? this.boundCueId.hashCode() : 0);
        return hash;
    }
}
