package com.ixvitix.api.model.control.impl;

import com.ixvitix.api.model.control.ControlAttributeConstraint;

import java.util.Arrays;

/**
 * Factory for simple instances of {@link ControlAttributeConstraint}. This can be used to
 * create commonly used attribute constraint configurations.
 *
 */
public final class ControlAttributeConstraintFactory {
    /**
     * There is one eagerly created shared instance. The factory holds no state.
     */
    private static final ControlAttributeConstraintFactory instance = new ControlAttributeConstraintFactory();

    private ControlAttributeConstraintFactory() {}

    /**
     * Gets an instance of this factory.
     */
    public static ControlAttributeConstraintFactory getInstance() {
        return instance;
    }

    /**
     * Creates a new instance of double constraint with the given default values.
     *
     */
    public ControlAttributeConstraint<Double> createDouble(Double[] defaultValues) {
        // No minimum or maximum values are given.
        return new SimpleControlAttributeConstraint<Double>(Double.class, defaultValues);
    }

    /**
     * Creates a new instance of double constraint with the given minimum and maximum values and default values. 
     *
     */
    public ControlAttributeConstraint<Double> createDouble(Double[] minimumValues, Double[] maximumValues,
            Double[] defaultValues) {
        // The length is taken from the default values, so that array must not be null. The bound
        // arrays are passed on as given.
        return new SimpleControlAttributeConstraint<Double>(Double.class, defaultValues.length, minimumValues,
                maximumValues, defaultValues, null);
    }

    /**
     * Creates a new instance of double constraint with the given length and a the same default value for all positions.
     */
    public ControlAttributeConstraint<Double> createDouble(int length, Double defaultValue) {
        // Passing null bounds leaves both bound arrays null.
        return createDouble(length, null, null, defaultValue);
    }

    /**
     * Creates a new instance of double constraint with given length and a the same minimum value, maximum value and default value for all positions.
     */
    public ControlAttributeConstraint<Double> createDouble(int length, Double minimumValue, Double maximumValue,
            Double defaultValue) {
        // Every position gets the same value. For example, a length of 3 and a minimum of 0.0 give
        // {0.0, 0.0, 0.0}. A null minimum or maximum passes null instead of an array.
        final Double[] defaultValues = new Double[length];
        Arrays.fill(defaultValues, defaultValue);
        Double[] minimumValues = null;
        if (minimumValue != null) {
            minimumValues = new Double[length];
            Arrays.fill(minimumValues, minimumValue);
        }
        Double[] maximumValues = null;
        if (maximumValue != null) {
            maximumValues = new Double[length];
            Arrays.fill(maximumValues, maximumValue);
        }
        return new SimpleControlAttributeConstraint<Double>(Double.class, length, minimumValues, maximumValues,
                defaultValues, null);
    }

    /**
     * Creates a new instance of double constraint with a single value, using its value as the default value as well.
     *
     */
    public ControlAttributeConstraint<Double> createDouble(Double defaultValue) {
        // The single default is wrapped in an array of length 1.
        return new SimpleControlAttributeConstraint<Double>(Double.class, new Double[]{defaultValue});
    }

    /**
     * Creates a new instance of double constraint with a single value and the given minimum, maximum and default value.
     *
     */
    public ControlAttributeConstraint<Double> createDouble(Double minimumValue, Double maximumValue,
            Double defaultValue) {
        // This builds the single-value form directly, without arrays.
        return new SimpleControlAttributeConstraint<Double>(Double.class, minimumValue, maximumValue, defaultValue,
                null);
    }
}
