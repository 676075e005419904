package com.ixvitix.api.cue.impl;

import com.ixvitix.api.cue.CueParameterData;

/**
 * Default Cue Parameter Data implementation providing the object with getters
 * and setters for it's properties. There are no default values set for the
 * properties. Meaning <code>null</code> will be returned by the getters until
 * the values have been set via the setters of this class.
 */
public class CueParameterDataImpl implements CueParameterData {

    private static final long serialVersionUID = 1L;

    /**
     * Every field stays null until set. Null means not set.
     */
    private String value;
    private Long waitTime;
    private Long fadeTime;
    private Integer transitionTypeId;

    public CueParameterDataImpl() {
        super();
    }

    public CueParameterDataImpl(String value) {
        // Only the value is set; wait time, fade time and transition type stay null.
        this(value, null, null, null);
    }

    public CueParameterDataImpl(CueParameterData cp) {
        // Copies references only. String, Long and Integer are immutable, so the copy does not
        // depend on cp.
        this(cp.getValue(), cp.getWaitTime(), cp.getFadeTime(), cp.getTransitionTypeId());
    }

    public CueParameterDataImpl(String value, Long waitTime, Long fadeTime, Integer transitionTypeId) {
        super();
        this.value = value;
        this.waitTime = waitTime;
        this.fadeTime = fadeTime;
        this.transitionTypeId = transitionTypeId;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public Long getWaitTime() {
        return waitTime;
    }

    @Override
    public void setWaitTime(Long waitTime) {
        // No check here: any value, including a negative value or null, is stored as given.
        this.waitTime = waitTime;
    }

    @Override
    public Long getFadeTime() {
        return fadeTime;
    }

    @Override
    public void setFadeTime(Long fadeTime) {
        this.fadeTime = fadeTime;
    }

    @Override
    public Integer getTransitionTypeId() {
        return transitionTypeId;
    }

    @Override
    public void setTransitionTypeId(Integer transitionTypeId) {
        this.transitionTypeId = transitionTypeId;
    }

    @Override
    public CueParameterData copy() {
        return new CueParameterDataImpl(this);
    }

    @Override
    public String toString() {
        return "CPData{[" + value + "], W:" + waitTime + ", F:" + fadeTime + ", TT:" + transitionTypeId + "}";
    }
}
