/*
 * Exposes a cue stack's number, name, and entry and exit macros read-only. Getters are forwarded
 * to a private delegate, and setters are routed to ImmutableCueUtils.immutableError() without
 * changing it. Instances come only from copyOf, which takes the source's copy() or shares another
 * wrapper's delegate. copy(), equals, hashCode and toString also go to the delegate.
 */
package com.ixvitix.api.cue.immutable;

import com.ixvitix.api.cue.CueMacro;
import com.ixvitix.api.cue.CueStackData;

public final class ImmutableCueStackData implements CueStackData {
    private static final long serialVersionUID = 1L;
    
    private final CueStackData delegate;
    
    private ImmutableCueStackData(CueStackData data) {
        // An existing wrapper's delegate is reused instead of nesting the wrapper; a null input
        // fails with a NullPointerException on data.copy().
        if(data instanceof ImmutableCueStackData) {
            this.delegate = ((ImmutableCueStackData)data).delegate;
        } else {
            this.delegate = data.copy();
        }
    }

    public static ImmutableCueStackData copyOf(CueStackData data) {
        return new ImmutableCueStackData(data);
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
    public boolean hasEntryMacro() {
        return this.delegate.hasEntryMacro();
    }

    @Override
    public CueMacro getEntryMacro() {
        // Returns the delegate's macro object itself, not a copy; hasEntryMacro() is likewise
        // answered entirely by the delegate.
        return this.delegate.getEntryMacro();
    }

    @Override
    public boolean hasExitMacro() {
        return this.delegate.hasExitMacro();
    }

    @Override
    public CueMacro getExitMacro() {
        return this.delegate.getExitMacro();
    }

    
    // Setters ------------------------------------------------------------------
    
    @Override
    public void setNumber(Integer cueNumber) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setName(String name) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setEntryMacro(CueMacro macro) {
        ImmutableCueUtils.immutableError();
    }

    @Override
    public void setExitMacro(CueMacro exitMacro) {
        ImmutableCueUtils.immutableError();
    }

    
    // Public Methods -----------------------------------------------------------
    
    @Override
    public CueStackData copy() {
        // The result is the delegate's copy, whatever type that is, rather than another wrapper.
        return this.delegate.copy();
    }
    
    @Override
    public boolean equals(Object obj) {
        // An immutable argument is compared through its own delegate.
        if (obj instanceof ImmutableCueStackData) {
            obj = ((ImmutableCueStackData) obj).delegate;
        }
        return this.delegate.equals(obj);
    }

    @Override
    public int hashCode() {
        // Using the delegate's hash keeps a wrapper and the stack data it wraps hashing alike,
        // consistent with the unwrapping equals.
        return this.delegate.hashCode();
    }
    
    @Override
    public String toString() {
        return "IMMUTABLE{" + this.delegate.toString() + "}";
    }
    
}
