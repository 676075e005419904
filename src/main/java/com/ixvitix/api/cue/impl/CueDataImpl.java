/*
 * Mutable cue record holding a number, a name, wait, fade and hold times in nanoseconds, a
 * transition type and a macro, with seconds-based accessors layered on the nanosecond ones. Each
 * seconds setter checks range and precision, rounds to nanoseconds and passes the result to the
 * long setter, which enforces non-negative values. copy() goes through the copy constructor, which
 * copies the macro through its own copy(), and equals and hashCode both cover all seven fields.
 */
package com.ixvitix.api.cue.impl;

import com.ixvitix.api.cue.CueData;
import com.ixvitix.api.cue.CueMacro;
import com.ixvitix.api.cue.immutable.ImmutableCueMacro;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Default CueData implementation.
 * <p>
 * The wait, fade and hold times are stored in nano seconds. Values passed in seconds are rounded
 * to the nearest nano second; positive values below 1 ns are rejected.</p>
 */
public class CueDataImpl implements CueData {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as a double so the seconds getters divide in floating point: a hold time of
     * 2,000,000,000 ns gives 2.0 s.
     */
    private static final double SECOND_EQUIVALENT = TimeUnit.SECONDS.toNanos(1);
    private static final double INVERSE_SECOND_EQUIVALENT = 1d / SECOND_EQUIVALENT;

    private Integer number;
    private String name;

    private long waitTime;
    private long fadeTime;
    private long holdTime;

    private int transitionTypeId;

    private CueMacro macro;

    /**
     * Defaults are transition type id 1 and the MACRO_NOT_SET sentinel instead of null; the times
     * start at 0, so a new cue is instant, and the number and name start as null.
     */
    public CueDataImpl() {
        super();
        this.transitionTypeId = 1;
        this.macro = ImmutableCueMacro.MACRO_NOT_SET;
    }

    /**
     * Copies every field from any CueData implementation. The macro is copied through its copy(),
     * so other.getMacro() must not be null here or a NullPointerException is thrown.
     */
    public CueDataImpl(CueData other) {
        super();
        this.number = other.getNumber();
        this.name = other.getName();
        this.waitTime = other.getWaitTime();
        this.fadeTime = other.getFadeTime();
        this.holdTime = other.getHoldTime();
        this.transitionTypeId = other.getTransitionTypeId();
        this.macro = other.getMacro().copy();
    }

    @Override
    public Integer getNumber() {
        return number;
    }

    @Override
    public void setNumber(Integer number) {
        this.number = number;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isInstant() {
        // True only when all three times are exactly 0 ns; any positive value, even 1 ns, makes
        // the cue non-instant.
        return waitTime == 0 && fadeTime == 0 && holdTime == 0;
    }

    @Override
    public long getWaitTime() {
        return waitTime;
    }

    @Override
    public void setWaitTime(long waitTime) {
        if (waitTime < 0) {
            throw new IllegalArgumentException("Negative wait time not allowed");
        }
        this.waitTime = waitTime;
    }

    @Override
    public double getWaitTimeSeconds() {
        return (getWaitTime() / SECOND_EQUIVALENT);
    }

    @Override
    public void setWaitTimeSeconds(double seconds) {
        if (seconds < 0) {
            throw new IllegalArgumentException("Negative wait time not allowed");
        }
        // Zero is allowed, but positive values below 1e-9 s are rejected instead of being rounded
        // to 0 ns, which would quietly make the time zero.
        if (seconds > 0 && seconds < INVERSE_SECOND_EQUIVALENT) {
            throw new IllegalArgumentException("Wait time precission is 1 ns (0.000000001 seconds)");
        }
        // For example, 0.75 s becomes Math.round(750,000,000.0) = 750,000,000 ns; setWaitTime then
        // checks the sign again.
        setWaitTime(Math.round(seconds * SECOND_EQUIVALENT));
    }

    @Override
    public long getFadeTime() {
        return fadeTime;
    }

    @Override
    public void setFadeTime(long fadeTime) {
        if (fadeTime < 0) {
            throw new IllegalArgumentException("Negative fade time not allowed");
        }
        this.fadeTime = fadeTime;
    }

    @Override
    public double getFadeTimeSeconds() {
        return (getFadeTime() / SECOND_EQUIVALENT);
    }

    @Override
    public void setFadeTimeSeconds(double seconds) {
        if (seconds < 0) {
            throw new IllegalArgumentException("Negative fade time not allowed");
        }
        if (seconds > 0 && seconds < INVERSE_SECOND_EQUIVALENT) {
            throw new IllegalArgumentException("Fade time precission is 1 ns (0.000000001 seconds)");
        }
        setFadeTime(Math.round(seconds * SECOND_EQUIVALENT));
    }

    @Override
    public long getHoldTime() {
        return holdTime;
    }

    @Override
    public void setHoldTime(long holdTime) {
        if (holdTime < 0) {
            throw new IllegalArgumentException("Negative shold time not allowed");
        }
        this.holdTime = holdTime;
    }

    @Override
    public double getHoldTimeSeconds() {
        return getHoldTime() / SECOND_EQUIVALENT;
    }

    @Override
    public void setHoldTimeSeconds(double seconds) {
        if (seconds < 0) {
            throw new IllegalArgumentException("Negative hold time not allowed");
        }
        if (seconds > 0 && seconds < INVERSE_SECOND_EQUIVALENT) {
            throw new IllegalArgumentException("Hold time precission is 1 ns (0.000000001 seconds)");
        }
        // Same conversion for the hold time: 1.5 s is stored as 1,500,000,000 ns.
        setHoldTime(Math.round(seconds * SECOND_EQUIVALENT));
    }

    @Override
    public int getTransitionTypeId() {
        return transitionTypeId;
    }

    @Override
    public void setTransitionTypeId(int transitionTypeId) {
        this.transitionTypeId = transitionTypeId;
    }

    @Override
    public boolean hasMacro() {
        // A null macro and the MACRO_NOT_SET sentinel both count as having no macro; the sentinel
        // is detected through the macro's equals.
        return macro != null && !macro.equals(ImmutableCueMacro.MACRO_NOT_SET);
    }

    @Override
    public CueMacro getMacro() {
        return macro;
    }

    @Override
    public void setMacro(CueMacro macro) {
        // There is no null check, so null can be stored; hasMacro() handles that, but copy() would
        // then throw in the copy constructor.
        this.macro = macro;
    }

    @Override
    public CueData copy() {
        return new CueDataImpl(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any CueData implementation is accepted and compared through its getters, so a
        // CueDataImpl can equal an instance of another class that holds the same values.
        if (!(obj instanceof CueData)) {
            return false;
        }
        CueData other = (CueData) obj;
        return new EqualsBuilder()
                .append(this.number, other.getNumber())
                .append(this.name, other.getName())
                .append(this.waitTime, other.getWaitTime())
                .append(this.fadeTime, other.getFadeTime())
                .append(this.holdTime, other.getHoldTime())
                .append(this.transitionTypeId, other.getTransitionTypeId())
                .append(this.macro, other.getMacro())
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same seven fields as equals, so equal instances get equal hash codes.
        return new HashCodeBuilder(11, 29)
                .append(this.number)
                .append(this.name)
                .append(this.waitTime)
                .append(this.fadeTime)
                .append(this.holdTime)
                .append(this.transitionTypeId)
                .append(this.macro)
                .toHashCode();
    }

    @Override
    public String toString() {
        return "CData{" + number + ": [" + name + "], W:" + waitTime
                + ", F:" + fadeTime + ", H:" + holdTime + ", TT:" + transitionTypeId + ", macro:" + macro + "}";
    }
}
