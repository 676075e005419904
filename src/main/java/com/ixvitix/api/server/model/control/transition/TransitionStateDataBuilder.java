/*
 * Collects transition fields one at a time while a message is parsed, then checks them and builds
 * a TransitionStateData. Fields use boxed types so that null means "not yet set". The expected
 * order is reset, the setters called by the captures, then build. Subclasses add fields by
 * overriding reset, validateComplete and build.
 */
package com.ixvitix.api.server.model.control.transition;

import com.ixvitix.api.model.control.transition.TransitionState;

public class TransitionStateDataBuilder
{
    private String source;
    private TransitionState state;
    private Long waitTime;
    private Long fadeTime;
    private Long holdTime;
    private Long currentTime;
    
    public TransitionStateDataBuilder()
    {
    }
    
    /**
     * Needed before reusing an instance, since setters only overwrite fields that a message
     * actually contains.
     */
    public void reset()
    {
        source = null;
        state = null;
        waitTime = null;
        fadeTime = null;
        holdTime = null;
        currentTime = null;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only the first missing field
     * is named in the exception.
     */
    public void validateComplete() throws TransitionStateParserException
    {
        if (source == null) {
            throw new TransitionStateParserException("Null source");
        }
        // Rejects "" as well as null, so a message with an empty source value never builds.
        if (source.isEmpty()) {
            throw new TransitionStateParserException("Empty source");
        }
        if (state == null) {
            throw new TransitionStateParserException("Null state");
        }
        if (waitTime == null) {
            throw new TransitionStateParserException("Null wait time");
        }
        if (fadeTime == null) {
            throw new TransitionStateParserException("Null fade time");
        }
        if (holdTime == null) {
            throw new TransitionStateParserException("Null hold time");
        }
        if (currentTime == null) {
            throw new TransitionStateParserException("Null current time");
        }
    }
    
    public TransitionStateData build() throws TransitionStateParserException
    {
        // validateComplete can be overridden, so a subclass instance building through this method
        // also gets its extra checks.
        validateComplete();
        // The Long fields unbox into long here; this is safe only because validation has just
        // rejected nulls.
        return new TransitionStateData(source, state, waitTime, fadeTime, holdTime, currentTime);
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public TransitionState getState()
    {
        return state;
    }

    public void setState(TransitionState state)
    {
        this.state = state;
    }

    public Long getWaitTime()
    {
        return waitTime;
    }

    public void setWaitTime(Long waitTime)
    {
        this.waitTime = waitTime;
    }

    public Long getFadeTime()
    {
        return fadeTime;
    }

    public void setFadeTime(Long fadeTime)
    {
        this.fadeTime = fadeTime;
    }

    public Long getHoldTime()
    {
        return holdTime;
    }

    public void setHoldTime(Long holdTime)
    {
        this.holdTime = holdTime;
    }

    public Long getCurrentTime()
    {
        return currentTime;
    }

    public void setCurrentTime(Long currentTime)
    {
        this.currentTime = currentTime;
    }
}
