/*
 * An immutable key naming one transition as a playback index combined with a cue-stack entry key.
 * The manager uses it as a hash-map key, so equals and hashCode both cover exactly these two
 * fields. The constructor rejects a null entry key, and the stack id, address, major and minor
 * getters all read through it.
 */
package com.ixvitix.api.cue.transition;

import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.CueStackEntryKey;

import java.io.Serializable;

/**
 * A key for looking up a playback transitions
 *
 */
public final class PlaybackTransitionKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int playbackIndex;

    private final CueStackEntryKey cueStackEntryKey;

    public PlaybackTransitionKey(int playbackIndex, CueStackEntryKey cueStackEntryKey) {
        if( cueStackEntryKey == null) {
            throw new IllegalArgumentException("Null key");
        }
        this.playbackIndex = playbackIndex;
        this.cueStackEntryKey = cueStackEntryKey;
    }

    /**
     * @return the playbackIndex
     */
    public int getPlaybackIndex() {
        return playbackIndex;
    }

    /**
     * @return the cueStackEntryKey
     */
    public CueStackEntryKey getCueStackEntryKey() {
        return cueStackEntryKey;
    }

    public int getCueStackId() {
        return cueStackEntryKey.getCueStackId();
    }

    public CueStackAddress getCueStackAddress() {
        return cueStackEntryKey.getAddress();
    }

    public int getMajor() {
        return cueStackEntryKey.getAddress().getMajor();
    }

    public int getMinor() {
        return cueStackEntryKey.getAddress().getMinor();
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // For playback index 2 and entry-key hash h: 59*7 = 413, plus 2 gives 415, then 59*415 + h
        // = 24485 + h.
        hash = 59 * hash + this.playbackIndex;
        hash = 59 * hash + (this.cueStackEntryKey != null ? this.cueStackEntryKey.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The class is final, so this comparison only accepts another PlaybackTransitionKey.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PlaybackTransitionKey other = (PlaybackTransitionKey) obj;
        if (this.playbackIndex != other.playbackIndex) {
            return false;
        }
        // Entry keys are compared with their own equals, so two separately built but equal entry
        // keys match and find the same stored transition.
        if (this.cueStackEntryKey != other.cueStackEntryKey && (this.cueStackEntryKey == null ||
                !this.cueStackEntryKey.equals(other.cueStackEntryKey))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "PTKey{" + playbackIndex + ", " + cueStackEntryKey.getCueStackId() + ", " + cueStackEntryKey.getAddress().toDotString() + "}";
    }

}
