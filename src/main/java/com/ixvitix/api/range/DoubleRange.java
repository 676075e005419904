/*
 * Contract for a range of doubles supporting membership tests and clamping.
 */
package com.ixvitix.api.range;

import com.ixvitix.api.validation.ValueValidationErrors;

public interface DoubleRange {

    /**
     * Spans both infinities, so every finite value is in range.
     */
    public static final DoubleRange UNLIMITED = new DefaultDoubleRange(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);

    double getMinimum();

    double getMaximum();

    boolean isInRange(double value);

    boolean isInRange(double value, ValueValidationErrors errors);

    double clamp(double value);

}
