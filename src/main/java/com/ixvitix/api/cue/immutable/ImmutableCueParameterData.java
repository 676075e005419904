/*
 * Exposes cue parameter data read-only. The getters for the value, wait time, fade time and
 * transition type id are forwarded to a private delegate. Every setter is routed to
 * ImmutableCueUtils.immutableError() and leaves the delegate unchanged. The delegate comes from
 * the source's copy(), or is shared when the source is already a wrapper.
 */
package com.ixvitix.api.cue.immutable;

import com.ixvitix.api.cue.CueParameterData;

public final class ImmutableCueParameterData implements CueParameterData {
    private static final long serialVersionUID = 1L;
    
    private final CueParameterData delegate;
    
    
    // Creation -----------------------------------------------------------------
    
    public ImmutableCueParameterData(CueParameterData data) {
        // Sharing an existing wrapper's delegate avoids nesting one wrapper in another; a null
        // argument fails with a NullPointerException on data.copy().
        if(data instanceof ImmutableCueParameterData) {
            this.delegate = ((ImmutableCueParameterData)data).delegate;
        } else {
            this.delegate = data.copy();
        }
    }
    
    public static ImmutableCueParameterData copyOf(CueParameterData data) {
        return new ImmutableCueParameterData(data);
    }

    
    // Getters ------------------------------------------------------------------

    @Override
    public String getValue() {
        return this.delegate.getValue();
    }

    /**
     * Boxed values from the delegate are passed through as they are, null included.
     */
    @Override
    public Long getWaitTime() {
        return this.delegate.getWaitTime();
    }

    @Override
    public Long getFadeTime() {
        return this.delegate.getFadeTime();
    }

    @Override
    public Integer getTransitionTypeId() {
        return this.delegate.getTransitionTypeId();
    }
    
    
    // Setters ------------------------------------------------------------------

    @Override
    public void setValue(String value) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setWaitTime(Long waitTime) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setFadeTime(Long fadeTime) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setTransitionTypeId(Integer transitionTypeId) {
        ImmutableCueUtils.immutableError();
    }

    
    // Public Methods -----------------------------------------------------------

    @Override
    public CueParameterData copy() {
        // Gives back the delegate's copy, not a new wrapper.
        return this.delegate.copy();
    }
    
    @Override
    public int hashCode() {
        return this.delegate.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // An immutable argument is compared through its own delegate.
        if (obj instanceof ImmutableCueParameterData) {
            obj = ((ImmutableCueParameterData) obj).delegate;
        }
        // Unwrapping first lets two wrappers over equal data compare equal, consistent with
        // hashCode returning the delegate's hash.
        return this.delegate.equals(obj);
    }
    
    @Override
    public String toString() {
        return "IMMUTABLE{" + this.delegate.toString() + "}";
    }

    
}
