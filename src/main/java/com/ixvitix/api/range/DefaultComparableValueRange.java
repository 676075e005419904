/*
 * Holds an immutable range of Comparable values in which a null bound leaves that side unlimited.
 * The constructor swaps bounds given in reverse order, so the minimum never compares above the
 * maximum when both are set. isInRange checks the minimum and then the maximum and records the
 * first failure in an optional error collector; clamp applies the same bounds in the same order.
 */
package com.ixvitix.api.range;

import com.ixvitix.api.validation.SimpleValueValidationError;
import com.ixvitix.api.validation.ValueValidationErrors;

public class DefaultComparableValueRange<T extends Comparable<T>> implements ComparableValueRange<T> {

    private final T minimumValue;
    private final T maximumValue;

    public DefaultComparableValueRange(T minimumValue, T maximumValue) {
        // Swaps only when both bounds are set; example (10, 5) stores minimum 5 and maximum 10.
        if ( (minimumValue != null) && (maximumValue != null) &&
            (minimumValue.compareTo(maximumValue) > 0) ) {
            this.minimumValue = maximumValue;
            this.maximumValue = minimumValue;
        } else {
            this.minimumValue = minimumValue;
            this.maximumValue = maximumValue;
        }
    }

    @Override
    public T getMinimumValue() {
        return this.minimumValue;
    }

    @Override
    public T getMaximumValue() {
        return this.maximumValue;
    }

    @Override
    public boolean isInRange(T value) {
        // A null collector means failures are only returned, not recorded.
        return isInRange(value, null);
    }

    @Override
    public boolean isInRange(T value, ValueValidationErrors errors) {
        // Null is rejected here, whereas clamp returns null for null.
        if ( value == null ) {
            throw new IllegalArgumentException("Null value cannot be tested for range");
        }
        // Reads bounds through the getters, so a subclass overriding them changes the checks too.
        T localMinimumValue = getMinimumValue();
        if ( (localMinimumValue != null) && (value.compareTo(localMinimumValue) < 0) ) {
            if ( errors != null ) {
                errors.addError(new SimpleValueValidationError(value, "Value is less than the minimum value [" + localMinimumValue + "]"));
            }
            return false;
        }
        T localMaximumValue = getMaximumValue();
        if ( (localMaximumValue != null) && (value.compareTo(localMaximumValue) > 0) ) {
            if ( errors != null ) {
                errors.addError(new SimpleValueValidationError(value, "Value is greater than the maximum value [" + localMaximumValue + "]"));
            }
            return false;
        }
        return true;
    }

    @Override
    public T clamp(T value) {
        if ( value == null ) {
            return null;
        }
        T clampedValue = value;
        T localMinimumValue = getMinimumValue();
        // Because minimum does not exceed maximum, at most one adjustment applies; example range
        // [0, 10] maps -3 to 0 and 12 to 10.
        if ( (localMinimumValue != null) && (clampedValue.compareTo(localMinimumValue) < 0) ) {
            clampedValue = localMinimumValue;
        }
        T localMaximumValue = getMaximumValue();
        if ( (localMaximumValue != null) && (clampedValue.compareTo(localMaximumValue) > 0) ) {
            clampedValue = localMaximumValue;
        }
        return clampedValue;
    }

    @Override
    public boolean equals(Object obj) {
        if ( obj == null ) {
            return false;
        }
        // Uses instanceof rather than a class check, so instances of subclasses with equal bounds
        // compare equal.
        if ( !(obj instanceof DefaultComparableValueRange<?>) ) {
            return false;
        }
        DefaultComparableValueRange<?> other = (DefaultComparableValueRange<?>) obj;
        // The identity test covers both bounds being null or the same object; otherwise equals on
        // this side's bound decides.
        if ( (this.minimumValue != other.minimumValue) && ((this.minimumValue == null) || !this.minimumValue.equals(other.minimumValue)) ) {
            return false;
        }
        if ( (this.maximumValue != other.maximumValue) && ((this.maximumValue == null) || !this.maximumValue.equals(other.maximumValue)) ) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 89 * hash + (this.minimumValue != null ? this.minimumValue.hashCode() : 0);
        hash = 89 * hash + (this.maximumValue != null ? this.maximumValue.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "Range{[" + minimumValue + "] -> [" + maximumValue + "]}";
    }

}
