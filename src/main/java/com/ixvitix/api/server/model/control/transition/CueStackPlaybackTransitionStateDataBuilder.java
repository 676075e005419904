/*
 * Extends the transition builder with a cue stack id and a cue stack address, so a playback
 * message yields a PlaybackTransitionStateData. Reset, validation and build each run the base
 * behaviour first and then handle the two extra fields.
 */
package com.ixvitix.api.server.model.control.transition;

import com.ixvitix.api.cue.CueStackAddress;

public class CueStackPlaybackTransitionStateDataBuilder extends TransitionStateDataBuilder
{
    private Integer cueStackId;
    private CueStackAddress cueStackAddress;
    
    @Override
    public void reset()
    {
        super.reset();
        cueStackId = null;
        cueStackAddress = null;
    }

    /**
     * The base checks run first, so a missing source is reported before a missing cue stack id.
     */
    @Override
    public void validateComplete() throws TransitionStateParserException
    {
        super.validateComplete();
        if (cueStackId == null) {
            throw new TransitionStateParserException("Null cue stack id");
        }
        if (cueStackAddress == null) {
            throw new TransitionStateParserException("Null cue stack address");
        }
    }

    @Override
    public PlaybackTransitionStateData build() throws TransitionStateParserException
    {
        validateComplete();
        // The getters return boxed Long values; unboxing into the long parameters cannot fail
        // because validateComplete has rejected nulls.
        return new PlaybackTransitionStateData(getSource(), cueStackId, cueStackAddress, getState(),
                getWaitTime(), getFadeTime(), getHoldTime(), getCurrentTime());
    }

    public Integer getCueStackId()
    {
        return cueStackId;
    }

    public void setCueStackId(Integer cueStackId)
    {
        this.cueStackId = cueStackId;
    }

    public CueStackAddress getCueStackAddress()
    {
        return cueStackAddress;
    }

    public void setCueStackAddress(CueStackAddress cueStackAddress)
    {
        this.cueStackAddress = cueStackAddress;
    }
}
