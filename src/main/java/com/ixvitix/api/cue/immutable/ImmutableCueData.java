/*
 * Presents cue data read-only. Every getter is forwarded to a private delegate, and every setter
 * is routed to ImmutableCueUtils.immutableError() without changing the delegate. Instances are
 * made only through copyOf, which copies the given data or, when handed another wrapper, shares
 * that wrapper's delegate. copy(), equals, hashCode and toString are also answered by the
 * delegate, with toString wrapping the text in an IMMUTABLE marker.
 */
package com.ixvitix.api.cue.immutable;

import com.ixvitix.api.cue.CueData;
import com.ixvitix.api.cue.CueMacro;

public final class ImmutableCueData implements CueData {
    private static final long serialVersionUID = 1L;
    
    private final CueData delegate;
    
    private ImmutableCueData(CueData data) {
        // The private constructor forces creation through copyOf. An existing wrapper contributes
        // its delegate directly instead of being nested, and a null argument fails with a
        // NullPointerException on data.copy().
        if(data instanceof ImmutableCueData) {
            this.delegate = ((ImmutableCueData)data).delegate;
        } else {
            this.delegate = data.copy();
        }
    }
    
    public static ImmutableCueData copyOf(CueData data) {
        return new ImmutableCueData(data);
    }
    
    
    // Getters ------------------------------------------------------------------

    @Override
    public Integer getNumber() {
        return this.delegate.getNumber();
    }

    @Override
    public String getName() {
        return this.delegate.getName();
    }

    @Override
    public boolean isInstant() {
        return this.delegate.isInstant();
    }

    @Override
    public double getWaitTimeSeconds() {
        return this.delegate.getWaitTimeSeconds();
    }

    @Override
    public long getWaitTime() {
        return this.delegate.getWaitTime();
    }

    @Override
    public double getFadeTimeSeconds() {
        return this.delegate.getFadeTimeSeconds();
    }

    @Override
    public long getFadeTime() {
        return this.delegate.getFadeTime();
    }

    @Override
    public double getHoldTimeSeconds() {
        return this.delegate.getHoldTimeSeconds();
    }

    @Override
    public long getHoldTime() {
        return this.delegate.getHoldTime();
    }

    @Override
    public int getTransitionTypeId() {
        return this.delegate.getTransitionTypeId();
    }

    @Override
    public boolean hasMacro() {
        return this.delegate.hasMacro();
    }

    @Override
    public CueMacro getMacro() {
        // Returns the delegate's macro object itself; no copy or wrapping happens here.
        return this.delegate.getMacro();
    }

    
    // Setters ------------------------------------------------------------------

    @Override
    public void setNumber(Integer cueNumber) {
        // Like each setter below, this ignores its argument and leaves the delegate unchanged.
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setName(String name) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setWaitTime(long waitTime) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setWaitTimeSeconds(double seconds) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setFadeTime(long fadeTime) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setFadeTimeSeconds(double seconds) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setHoldTime(long holdTime) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setHoldTimeSeconds(double seconds) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setTransitionTypeId(int transitionTypeId) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setMacro(CueMacro macro) {
        ImmutableCueUtils.immutableError();
    }
    
    
    // Methods ------------------------------------------------------------------

    @Override
    public CueData copy() {
        // Produces the delegate's copy rather than another wrapper; its type is whatever the
        // delegate's copy() returns.
        return this.delegate.copy();
    }
    
    @Override
    public boolean equals(Object obj) {
        // The argument is passed on unchanged, so comparing with another ImmutableCueData hands
        // that wrapper itself to the delegate's equals, and the outcome depends on how that class
        // treats it.
        return this.delegate.equals(obj);
    }

    @Override
    public int hashCode() {
        return this.delegate.hashCode();
    }
    
    @Override
    public String toString() {
        return "IMMUTABLE{" + this.delegate.toString() + "}";
    }

    
}
