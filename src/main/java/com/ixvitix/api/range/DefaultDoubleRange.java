/*
 * Holds an immutable closed range of primitive doubles with its bounds sorted at construction.
 * isInRange checks the minimum and then the maximum, recording the first failure in an optional
 * error collector, and clamp applies the same bounds. equals compares bit patterns and accepts any
 * other DoubleRange by rebuilding it as an instance of this class.
 */
package com.ixvitix.api.range;

import com.ixvitix.api.validation.SimpleValueValidationError;
import com.ixvitix.api.validation.ValueValidationErrors;

public class DefaultDoubleRange implements DoubleRange {

    private final double minimum;
    private final double maximum;

    /**
     * Defaults to the single point [0.0, 0.0], which only zero satisfies.
     */
    public DefaultDoubleRange() {
        this(0.0, 0.0);
    }

    public DefaultDoubleRange(double minimum, double maximum) {
        // Equal or reversed bounds take the else branch; example (5, 2) stores minimum 2 and
        // maximum 5.
        if ( minimum < maximum ) {
            this.minimum = minimum;
            this.maximum = maximum;
        } else {
            this.minimum = maximum;
            this.maximum = minimum;
        }
    }

    @Override
    public double getMinimum() {
        return minimum;
    }

    @Override
    public double getMaximum() {
        return maximum;
    }

    @Override
    public boolean isInRange(double value) {
        return isInRange(value, null);
    }

    @Override
    public boolean isInRange(double value, ValueValidationErrors errors) {
        double localMinimumValue = getMinimum();
        if ( (value < localMinimumValue) ) {
            if ( errors != null ) {
                errors.addError(new SimpleValueValidationError(value, "Value is less than the minimum value [" + localMinimumValue + "]"));
            }
            return false;
        }
        double localMaximumValue = getMaximum();
        if ( (value > localMaximumValue) ) {
            if ( errors != null ) {
                errors.addError(new SimpleValueValidationError(value, "Value is greater than the maximum value [" + localMaximumValue + "]"));
            }
            return false;
        }
        return true;
    }

    @Override
    public double clamp(double value) {
        // Example range [1.0, 2.0] maps 0.5 to 1.0 and 3.0 to 2.0, and values inside pass through
        // unchanged.
        double clampedValue = value;
        double localMinimumValue = getMinimum();
        if ( clampedValue < localMinimumValue ) {
            clampedValue = localMinimumValue;
        }
        double localMaximumValue = getMaximum();
        if ( clampedValue > localMaximumValue ) {
            clampedValue = localMaximumValue;
        }
        return clampedValue;
    }

    @Override
    public boolean equals(Object obj) {
        if ( obj == null ) {
            return false;
        }
        if ( obj == this ) {
            return true;
        }
        if ( !(obj instanceof DoubleRange) ) {
            return false;
        }

        if ( obj instanceof DefaultDoubleRange ) {
            DefaultDoubleRange other = (DefaultDoubleRange) obj;
            // Bit comparison treats 0.0 and -0.0 as different, which matches the bits used by
            // hashCode.
            if ( Double.doubleToLongBits(this.minimum) != Double.doubleToLongBits(other.minimum) ) {
                return false;
            }
            if ( Double.doubleToLongBits(this.maximum) != Double.doubleToLongBits(other.maximum) ) {
                return false;
            }
            return true;
        }

        // Rebuilding sorts the other range's bounds the same way, so it equals this one when its
        // bounds match.
        DoubleRange other = (DoubleRange) obj;
        return this.equals(new DefaultDoubleRange(other.getMinimum(), other.getMaximum()));
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Folds each 64-bit pattern into 32 bits the same way Double.hashCode does.
        hash = 89 * hash + (int) (Double.doubleToLongBits(this.minimum) ^ (Double.doubleToLongBits(this.minimum) >>> 32));
        hash = 89 * hash + (int) (Double.doubleToLongBits(this.maximum) ^ (Double.doubleToLongBits(this.maximum) >>> 32));
        return hash;
    }

    @Override
    public String toString() {
        return "Range{[" + minimum + "] -> [" + maximum + "]}";
    }

}
