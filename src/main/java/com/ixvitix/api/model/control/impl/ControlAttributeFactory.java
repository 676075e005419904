package com.ixvitix.api.model.control.impl;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlAttributeConstraint;

import java.io.Serializable;

/**
 * Factory for simple instances of {@link ControlAttribute}. This can be used to
 * create commonly used control attribute configurations.
 *
 */
public final class ControlAttributeFactory {

    /**
     * The shared constraint factory is used by the convenience overloads below. Both singletons
     * are stateless.
     */
    private static final ControlAttributeConstraintFactory constraintFactory = ControlAttributeConstraintFactory.getInstance();
    private static final ControlAttributeFactory instance = new ControlAttributeFactory();

    private ControlAttributeFactory() {
    }

    /**
     * Gets an instance of this factory.
     */
    public static ControlAttributeFactory getInstance() {
        return instance;
    }

    /**
     * Creates an attribute instance with no parent.
     *
     * @param <T>
     * @param name The name of the attribute.
     * @param constraint The constraints on the attribute.
     * @return The attribute instance
     */
    public <T extends Serializable & Comparable<T>> ControlAttribute<T> createAttribute(
            String name, ControlAttributeConstraint<T> constraint) {
        // The attribute has no parent. T must be both Serializable and comparable to itself.
        return new SimpleControlAttribute<T>(name, constraint);
    }

    /**
     * Creates a double attribute instance with no parent.
     *
     * @param name The name of the attribute.
     * @param constraint The constraints on the attribute.
     * @return The attribute instance
     */
    public ControlAttribute<Double> createDouble(String name,
            ControlAttributeConstraint<Double> constraint) {
        return new SimpleControlAttribute<Double>(name, constraint);
    }

    /**
     * Creates a double attribute with the provided name and constraint and
     * adds it to the given control.
     *
     * @param parent The parent to add the attribute to
     * @param name The name of the attribute.
     * @param constraint The constraints on the attribute.
     * @return The attribute instance
     */
    public ControlAttribute<Double> createDouble(Control parent, String name,
            ControlAttributeConstraint<Double> constraint) {
        // The control creates and registers the attribute, and what it returns is passed back. The
        // parent must not be null.
        return parent.addAttribute(name, constraint);
    }

    /**
     * Creates a double attribute instance with the given name and
     * the default value as provided.
     *
     * @param name The name of the attribute
     * @param defaultValue The default value to use.
     */
    public ControlAttribute<Double> createDouble(String name, double defaultValue) {
        // The double is boxed, which selects the single-value overload createDouble(Double). The
        // resulting attribute has one value position.
        return createDouble(name, constraintFactory.createDouble(defaultValue));
    }

    /**
     * Creates a double attribute instance and adds it to the
     * given control with the given name and the default value as provided.
     *
     * @param parent The parent to add the attribute to
     * @param name The name of the attribute
     * @param defaultValue The default value to use.
     */
    public ControlAttribute<Double> createDouble(Control parent, String name, double defaultValue) {
        // This has the same single-value constraint as above, but the attribute is created and
        // added by the parent.
        return createDouble(parent, name, constraintFactory.createDouble(defaultValue));
    }

    /**
     * Creates a double attribute instance with the given name, minimum value, maximum value
     * and default value as provided.
     *
     * @param name The name of the attribute
     * @param minimumValue The minimum value to use.
     * @param maximumValue The maximum value to use.
     * @param defaultValue The default value to use.
     */
    public ControlAttribute<Double> createDouble(String name, double minimumValue, double maximumValue,
            double defaultValue) {
        // Three doubles box to createDouble(Double, Double, Double) rather than the array
        // overload. The constraint therefore covers one value with these bounds.
        return createDouble(name,
                constraintFactory.createDouble(minimumValue, maximumValue, defaultValue));
    }

    /**
     * Creates a double attribute instance with the given name, minimum value, maximum value
     * and default value as provided and adds it to the given control.
     *
     * @param parent The parent to add the attribute to
     * @param name The name of the attribute
     * @param minimumValue The minimum value to use.
     * @param maximumValue The maximum value to use.
     * @param defaultValue The default value to use.
     */
    public ControlAttribute<Double> createDouble(Control parent, String name, double minimumValue, 
            double maximumValue, double defaultValue) {
        // This has the same single-value bounded constraint, but the attribute is created and
        // added by the parent.
        return createDouble(parent, name,
                constraintFactory.createDouble(minimumValue, maximumValue, defaultValue));
    }
}
