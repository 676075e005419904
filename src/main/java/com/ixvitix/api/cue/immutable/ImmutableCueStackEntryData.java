/*
 * Exposes a cue stack entry read-only. The name, the cue id and the trigger settings (type, time,
 * interval, event type, source and parameters) are read from a private delegate. Every setter is
 * routed to ImmutableCueUtils.immutableError() and leaves the delegate as it was. Instances exist
 * only through copyOf, which takes the source's copy() or shares an existing wrapper's delegate.
 */
package com.ixvitix.api.cue.immutable;

import com.ixvitix.api.cue.CueStackEntryData;
import com.ixvitix.api.cue.CueTriggerEventParameters;
import com.ixvitix.api.cue.CueTriggerEventType;
import com.ixvitix.api.cue.CueTriggerType;

public final class ImmutableCueStackEntryData implements CueStackEntryData {
    private static final long serialVersionUID = 1L;
    
    private final CueStackEntryData delegate;
    
    private ImmutableCueStackEntryData(CueStackEntryData data) {
        // Reusing a wrapper's delegate avoids nesting and skips a second copy; a null argument
        // fails with a NullPointerException on data.copy().
        if(data instanceof ImmutableCueStackEntryData) {
            this.delegate = ((ImmutableCueStackEntryData)data).delegate;
        } else {
            this.delegate = data.copy();
        }
    }
    
    public static ImmutableCueStackEntryData copyOf(CueStackEntryData data) {
        return new ImmutableCueStackEntryData(data);
    }

    
    // Getters ------------------------------------------------------------------

    @Override
    public String getName() {
        return this.delegate.getName();
    }

    @Override
    public Integer getCueId() {
        return this.delegate.getCueId();
    }

    @Override
    public CueTriggerType getTriggerType() {
        return this.delegate.getTriggerType();
    }

    /**
     * Trigger time and interval each come in two forms, both read straight from the delegate; this
     * wrapper does no conversion between them.
     */
    @Override
    public long getTriggerTime() {
        return this.delegate.getTriggerTime();
    }

    @Override
    public double getTriggerTimeSeconds() {
        return this.delegate.getTriggerTimeSeconds();
    }

    @Override
    public long getTriggerInterval() {
        return this.delegate.getTriggerInterval();
    }

    @Override
    public double getTriggerIntervalSeconds() {
        return this.delegate.getTriggerIntervalSeconds();
    }

    @Override
    public CueTriggerEventType getTriggerEventType() {
        return this.delegate.getTriggerEventType();
    }

    @Override
    public String getTriggerEventSource() {
        return this.delegate.getTriggerEventSource();
    }

    @Override
    public CueTriggerEventParameters getCueTriggerEventParameters() {
        // The parameters object is returned as the delegate holds it, with no copy or wrapping.
        return this.delegate.getCueTriggerEventParameters();
    }

    
    // Setters ------------------------------------------------------------------
    
    @Override
    public void setName(String name) {
        // Each setter ignores its argument and never touches the delegate, so the wrapped entry
        // keeps its state.
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setCueId(Integer soundCueId) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setTriggerType(CueTriggerType triggerType) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setTriggerTime(long triggerTime) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setTriggerTimeSeconds(double seconds) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setTriggerInterval(long triggerInterval) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setTriggerIntervalSeconds(double seconds) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setTriggerEventType(CueTriggerEventType type) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setTriggerEventSource(String source) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setTriggerEventParameters(CueTriggerEventParameters parameters) {
        ImmutableCueUtils.immutableError();
    }

    
    // Public Methods -----------------------------------------------------------
    
    @Override
    public CueStackEntryData copy() {
        // Returns the delegate's copy, whatever type that is, rather than a new wrapper.
        return this.delegate.copy();
    }

    @Override
    public boolean equals(Object obj) {
        // obj is handed to the delegate unchanged, so comparing with another
        // ImmutableCueStackEntryData passes that wrapper itself, and the result rests on the
        // delegate class's equals.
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
