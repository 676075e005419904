package com.ixvitix.api.cue;

import java.io.Serializable;

/**
 * Simple cue data as a common interface.
 *
 */
public interface CueData extends Serializable {

    public static final String PROPERTY_NAME = "name";
    public static final String PROPERTY_WAIT_TIME = "waitTime";
    public static final String PROPERTY_FADE_TIME = "fadeTime";
    public static final String PROPERTY_HOLD_TIME = "holdTime";
    public static final String PROPERTY_TRANSITION_TYPE_ID = "transitionTypeId";
    public static final String PROPERTY_MACRO = "macro";

    Integer getNumber();

    /**
     * Set cue number.
     *
     * @param number
     */
    void setNumber(Integer number);

    String getName();

    /**
     * Set cue name.
     *
     * @param name
     */
    void setName(String name);

    boolean isInstant();

    long getWaitTime();

    /**
     * Set wait time.
     *
     * @param waitTime
     */
    void setWaitTime(long waitTime);

    double getWaitTimeSeconds();

    /**
     * Set wait time in seconds.
     *
     * @param seconds
     */
    void setWaitTimeSeconds(double seconds);

    long getFadeTime();

    /**
     * Set fade time.
     *
     * @param fadeTime
     */
    void setFadeTime(long fadeTime);

    double getFadeTimeSeconds();

    /**
     * Set fade time in seconds.
     *
     * @param seconds
     */
    void setFadeTimeSeconds(double seconds);

    long getHoldTime();

    /**
     * Set hold time.
     *
     * @param holdTime
     */
    void setHoldTime(long holdTime);

    double getHoldTimeSeconds();

    /**
     * Set hold time in seconds.
     *
     * @param seconds
     */
    void setHoldTimeSeconds(double seconds);

    int getTransitionTypeId();

    /**
     * Set transition type (id).
     *
     * @param transitionTypeId
     */
    void setTransitionTypeId(int transitionTypeId);

    boolean hasMacro();

    CueMacro getMacro();

    /**
     * Set cue macro.
     *
     * @param macro
     */
    void setMacro(CueMacro macro);

    CueData copy();

}
