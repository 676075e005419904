/*
 * Contract for a bounded range of comparable values with membership tests, optional error
 * reporting and clamping.
 */
package com.ixvitix.api.range;

import com.ixvitix.api.validation.ValueValidationErrors;

public interface ComparableValueRange<T extends Comparable<T>> {

    T getMinimumValue();

    T getMaximumValue();

    boolean isInRange(T value);

    boolean isInRange(T value, ValueValidationErrors errors);

    T clamp(T value);

}
