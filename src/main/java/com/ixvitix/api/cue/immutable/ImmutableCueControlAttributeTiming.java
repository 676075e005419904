/*
 * Wraps a cue attribute timing so it can be passed around as a read-only value. Every getter is
 * forwarded to a private delegate, and every setter is routed to
 * ImmutableCueUtils.immutableError() without touching that delegate. copy() hands back the
 * delegate's own copy for callers that need an editable timing. equals and hashCode are both
 * answered through the delegate, so a wrapper is matched by the timing it holds.
 */
package com.ixvitix.api.cue.immutable;

import com.ixvitix.api.cue.control.CueControlAttributeTiming;

public final class ImmutableCueControlAttributeTiming implements CueControlAttributeTiming {
    private final static long serialVersionUID = 1;
    
    private final CueControlAttributeTiming delegate;
    
    
    // Creation -----------------------------------------------------------------
    
    public ImmutableCueControlAttributeTiming(CueControlAttributeTiming data) {
        // Wrapping an existing wrapper reuses its delegate, which skips a second copy and avoids
        // nesting one wrapper inside another; a null argument fails with a NullPointerException on
        // data.copy().
        if(data instanceof ImmutableCueControlAttributeTiming) {
            this.delegate = ((ImmutableCueControlAttributeTiming)data).delegate;
        } else {
            this.delegate = data.copy();
        }
    }
    
    public static ImmutableCueControlAttributeTiming copyOf(CueControlAttributeTiming timing) {
        return new ImmutableCueControlAttributeTiming(timing);
    }

    
    // Getters ------------------------------------------------------------------

    @Override
    public boolean isTimingOverriden() {
        return delegate.isTimingOverriden();
    }

    @Override
    public Long getWaitTime() {
        return delegate.getWaitTime();
    }

    @Override
    public Double getWaitTimeSeconds() {
        return delegate.getWaitTimeSeconds();
    }

    @Override
    public Long getFadeTime() {
        return delegate.getFadeTime();
    }

    @Override
    public Double getFadeTimeSeconds() {
        return delegate.getFadeTimeSeconds();
    }
    
    
    // Setters ------------------------------------------------------------------

    @Override
    public void setWaitTime(Long waitTime) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setWaitTimeSeconds(Double seconds) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setFadeTime(Long fadeTime) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setFadeTimeSeconds(Double seconds) {
        ImmutableCueUtils.immutableError();
    }

    
    // Public Methods -----------------------------------------------------------

    @Override
    public CueControlAttributeTiming copy() {
        // Returns the delegate's copy rather than a new wrapper, so the result is whatever type
        // the delegate's copy() produces.
        return this.delegate.copy();
    }
    
    @Override
    public int hashCode() {
        // Matches the delegate's hash, so a wrapper hashes like the timing it wraps, in line with
        // the unwrapping equals below.
        return this.delegate.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // An immutable argument is compared through its own delegate.
        if (obj instanceof ImmutableCueControlAttributeTiming) {
            obj = ((ImmutableCueControlAttributeTiming) obj).delegate;
        }
        return this.delegate.equals(obj);
    }
    
    @Override
    public String toString() {
        return "IMMUTABLE{" + this.delegate.toString() + "}";
    }
    
}
