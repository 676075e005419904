/*
 * Holds optional wait and fade override times as nanosecond Longs, where null means no override,
 * and converts them to and from seconds as doubles. The seconds setters validate and round, then
 * pass the result to the nanosecond setters, so both paths end at the same non-negative check.
 * isTimingOverriden() is true when either time is set, and copy() duplicates both fields through
 * copyFrom.
 */
package com.ixvitix.api.cue.impl;

import com.ixvitix.api.cue.control.CueControlAttributeTiming;
import com.ixvitix.api.util.ApiUtils;

import java.util.concurrent.TimeUnit;

/**
 * Default Cue Control Attribute Timing implementation.
 * <p>
 * The wait and fade times are stored in nano seconds. Values passed in seconds are rounded
 * to the nearest nano second; positive values below 1 ns are rejected.</p>
 */
public class CueControlAttributeTimingImpl implements CueControlAttributeTiming {

    private static final long serialVersionUID = 1L;

    /**
     * One second in nanoseconds, held as a double so the seconds getters divide in floating point:
     * 1,500,000,000 ns / 1e9 = 1.5 s.
     */
    private static final double SECOND_EQUIVALENT = TimeUnit.SECONDS.toNanos(1);
    /**
     * 1e-9 seconds, the smallest positive seconds value the setters accept.
     */
    private static final double INVERSE_SECOND_EQUIVALENT = 1d / SECOND_EQUIVALENT;

    private Long waitTime;
    private Long fadeTime;

    @Override
    public boolean isTimingOverriden() {
        return waitTime != null || fadeTime != null;
    }

    @Override
    public Long getWaitTime() {
        return waitTime;
    }

    @Override
    public void setWaitTime(Long waitTime) {
        // Null is allowed and clears the override; only a present negative value is rejected.
        if (waitTime != null && waitTime < 0) {
            throw new IllegalArgumentException("Negative wait time not allowed");
        }
        this.waitTime = waitTime;
    }

    @Override
    public Double getWaitTimeSeconds() {
        Long time = getWaitTime();
        if (time != null) {
            return time / SECOND_EQUIVALENT;
        }
        return null;
    }

    @Override
    public void setWaitTimeSeconds(Double seconds) {
        if (seconds == null) {
            setWaitTime(null);
            return;
        }
        double primitiveSeconds = seconds;
        if (primitiveSeconds < 0) {
            throw new IllegalArgumentException("Negative wait time not allowed");
        }
        // Zero passes, but a positive value under 1 ns, such as 4e-10 s, is rejected rather than
        // rounded down to 0 ns.
        if (primitiveSeconds > 0 && primitiveSeconds < INVERSE_SECOND_EQUIVALENT) {
            throw new IllegalArgumentException("Wait time precission is 1 ns (0.000000001 seconds)");
        }
        // For example, 0.25 s becomes Math.round(250,000,000.0) = 250,000,000 ns; setWaitTime then
        // checks the sign again.
        setWaitTime(Math.round(primitiveSeconds * SECOND_EQUIVALENT));
    }

    @Override
    public Long getFadeTime() {
        return fadeTime;
    }

    @Override
    public void setFadeTime(Long fadeTime) {
        if (fadeTime != null && fadeTime < 0) {
            throw new IllegalArgumentException("Negative fade time not allowed");
        }
        this.fadeTime = fadeTime;
    }

    @Override
    public Double getFadeTimeSeconds() {
        Long time = getFadeTime();
        if (time == null) {
            return null;
        }
        return time / SECOND_EQUIVALENT;
    }

    @Override
    public void setFadeTimeSeconds(Double seconds) {
        if (seconds == null) {
            setFadeTime(null);
            return;
        }
        double primitiveSeconds = seconds;
        if (primitiveSeconds < 0) {
            throw new IllegalArgumentException("Negative fade time not allowed");
        }
        if (primitiveSeconds > 0 && primitiveSeconds < INVERSE_SECOND_EQUIVALENT) {
            throw new IllegalArgumentException("Fade time precission is 1 ns (0.000000001 seconds)");
        }
        // Same rounding as the wait time: 2.0 s is stored as 2,000,000,000 ns.
        setFadeTime(Math.round(primitiveSeconds * SECOND_EQUIVALENT));
    }

    @Override
    public CueControlAttributeTiming copy() {
        CueControlAttributeTimingImpl copy = new CueControlAttributeTimingImpl();
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Assigns the fields directly, without the setter checks; the source's values already passed
     * them, because the setters and this method are the only places that assign these fields.
     */
    public void copyFrom(final CueControlAttributeTimingImpl other) {
        this.waitTime = other.waitTime;
        this.fadeTime = other.fadeTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CueControlAttributeTimingImpl other = (CueControlAttributeTimingImpl) obj;
        if (!ApiUtils.nnEquals(this.waitTime, other.waitTime)) {
            return false;
        }
        if (!ApiUtils.nnEquals(this.fadeTime, other.fadeTime)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // A null field contributes 0, so an instance with both times unset hashes to 83 * (83 * 3
        // + 0) + 0 = 20667.
        hash = 83 * hash + (this.waitTime != null ? this.waitTime.hashCode() : 0);
        hash = 83 * hash + (this.fadeTime != null ? this.fadeTime.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "CATiming{" + waitTime + ", " + fadeTime + "}";
    }

}
