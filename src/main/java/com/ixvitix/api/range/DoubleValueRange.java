/*
 * Adapts Double bounds, or the bounds of a DoubleRange, to the comparable range with nullable
 * bounds.
 */
package com.ixvitix.api.range;

public class DoubleValueRange extends DefaultComparableValueRange<Double> {

    public DoubleValueRange(Double minimumValue, Double maximumValue) {
        super(minimumValue, maximumValue);
    }

    public DoubleValueRange(DoubleRange doubleRange) {
        super(doubleRange.getMinimum(), doubleRange.getMaximum());
    }
}
