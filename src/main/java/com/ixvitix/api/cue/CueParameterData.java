/*
 * Holds a cue parameter's value text together with a wait time, a fade time and a transition type
 * id. All of these are boxed, so each may be null. copy returns another CueParameterData.
 */
package com.ixvitix.api.cue;

import java.io.Serializable;

public interface CueParameterData extends Serializable {

    public String getValue();

    public void setValue(String value);
    
    public Long getWaitTime();

    public void setWaitTime(Long waitTime);

    public Long getFadeTime();

    public void setFadeTime(Long fadeTime);

    public Integer getTransitionTypeId();

    public void setTransitionTypeId(Integer transitionTypeId);

    public CueParameterData copy();

}
