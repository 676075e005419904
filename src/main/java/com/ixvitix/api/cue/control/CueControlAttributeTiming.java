/*
 * Contract for the wait and fade times of one cue attribute, settable either as Long or as Double
 * seconds, with property-name constants for both times and copy returning a separate instance.
 */
package com.ixvitix.api.cue.control;

import java.io.Serializable;

public interface CueControlAttributeTiming extends Serializable
{
    public static final String PROPERTY_WAIT_TIME = "waitTime";
    public static final String PROPERTY_FADE_TIME = "fadeTime";

    boolean isTimingOverriden();

    Long getWaitTime();

    void setWaitTime(Long waitTime);

    Double getWaitTimeSeconds();

    void setWaitTimeSeconds(Double waitTimeSeconds);

    Long getFadeTime();

    void setFadeTime(Long fadeTime);

    Double getFadeTimeSeconds();

    void setFadeTimeSeconds(Double fadeTimeSeconds);

    CueControlAttributeTiming copy();

}
