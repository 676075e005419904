/*
 * Stores one transition snapshot: a source, a state and four times. Every field is final and has
 * only a getter, so a snapshot does not change after construction. The parsers shown fill the
 * times with nanosecond values from toNanos: "progress" becomes currentTime and "timing" gives
 * wait, fade and hold.
 */
package com.ixvitix.api.server.model.control.transition;

import com.ixvitix.api.model.control.transition.TransitionState;

public class TransitionStateData
{
    private final String source;
    private final TransitionState state;
    private final long waitTime;
    private final long fadeTime;
    private final long holdTime;
    private final long currentTime;

    public TransitionStateData(String source, TransitionState state, long waitTime, long fadeTime,
            long holdTime, long currentTime)
    {
        this.source = source;
        this.state = state;
        this.waitTime = waitTime;
        this.fadeTime = fadeTime;
        this.holdTime = holdTime;
        this.currentTime = currentTime;
    }

    public String getSource()
    {
        return source;
    }

    public TransitionState getState()
    {
        return state;
    }

    public long getWaitTime()
    {
        return waitTime;
    }

    public long getFadeTime()
    {
        return fadeTime;
    }

    public long getHoldTime()
    {
        return holdTime;
    }

    public long getCurrentTime()
    {
        return currentTime;
    }
}
