/*
 * Read-only snapshot of the three focus ids, built either from explicit values or by copying any
 * CueLibraryFocus. The library actor sends these copies so receivers never see later changes to
 * its mutable focus.
 */
package com.ixvitix.api.cue.actors.library;

/**
 * Immutable cue library focus entity.
 * 
 */
public class ImmutableCueLibraryFocus implements CueLibraryFocus {

    private static final long serialVersionUID = 1L;
    private final Integer activeCueStackId;
    private final Integer activeCueId;
    private final Integer boundCueId;

    /**
     * All three ids null means no active stack, no active cue and no bound cue.
     */
    public ImmutableCueLibraryFocus() {
        this(null, null, null);
    }

    public ImmutableCueLibraryFocus(Integer activeCueStackId, Integer activeCueId,
                                    Integer boundCueId) {
        this.activeCueStackId = activeCueStackId;
        this.activeCueId = activeCueId;
        this.boundCueId = boundCueId;
    }

    /**
     * Reads through the interface getters, so it accepts mutable or immutable sources; a null
     * argument throws NullPointerException.
     */
    public ImmutableCueLibraryFocus(CueLibraryFocus other) {
        this.activeCueStackId = other.getActiveCueStackId();
        this.activeCueId = other.getActiveCueId();
        this.boundCueId = other.getBoundCueId();
    }

    public static ImmutableCueLibraryFocus copyOf(CueLibraryFocus other) {
        return new ImmutableCueLibraryFocus(other);
    }

    @Override
    public Integer getActiveCueId() {
        return activeCueId;
    }

    @Override
    public Integer getActiveCueStackId() {
        return activeCueStackId;
    }

    @Override
    public Integer getBoundCueId() {
        return boundCueId;
    }
}
