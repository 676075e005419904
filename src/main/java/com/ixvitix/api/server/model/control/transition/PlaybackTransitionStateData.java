/*
 * Transition state data that also carries the cue stack id and address of a playback, produced by
 * the cue stack playback builder after it has checked both are non-null. All fields are final and
 * exposed only through getters.
 */
package com.ixvitix.api.server.model.control.transition;

import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.model.control.transition.TransitionState;

public class PlaybackTransitionStateData extends TransitionStateData
{
    private final Integer cueStackId;
    private final CueStackAddress cueStackAddress;
    
    public PlaybackTransitionStateData(String source, Integer cueStackId, CueStackAddress cueStackAddress,
            TransitionState state, long waitTime, long fadeTime, long holdTime, long currentTime)
    {
        super(source, state, waitTime, fadeTime, holdTime, currentTime);
        this.cueStackId = cueStackId;
        this.cueStackAddress = cueStackAddress;
    }

    public Integer getCueStackId()
    {
        return cueStackId;
    }

    public CueStackAddress getCueStackAddress()
    {
        return cueStackAddress;
    }
}
