package com.ixvitix.api.model.control;

import com.ixvitix.api.model.control.converter.StringConverter;
import com.ixvitix.api.model.control.transition.ControlAttributeTransition;

import java.io.Serializable;

/**
 * Attributes represent a host of typed values with associated metadata
 */
public interface ControlAttribute<T extends Serializable> extends ControlTreeNode {
    /*
     * Class-specific
     */

    /** Name of the single value property */
    public static final String PROPERTY_VALUE = "value";
    /** Name of the multiple values property */
    public static final String PROPERTY_VALUES = "values";


    public Class<T> getValueClass();

    /**
     * Re-types this attribute to value class X.
     */
    public <X extends Serializable> ControlAttribute<X> asOfClass(Class<X> clazz);


    /*
     * Attribute definition access
     */

    public StringConverter<T> getConverter();

    /**
     * Holds the length, bounds, defaults and flags that values are checked against.
     */
    public ControlAttributeConstraint<T> getConstraint();


    /*
     * Value access
     */

    public T[] getValues();

    /**
     * Range form. from and count address value indices of the attribute, and offset is where
     * copying starts in the array. This is the same convention as the ranged validate and clamp of
     * the constraint.
     */
    public T[] getValues(int from, int count, T[] to, int offset);

    public void setValues(T[] values);

    public void setValues(int from, int count, T[] values, int offset);

    /**
     * notifyChange selects whether change events are emitted, as documented for forceValues.
     */
    public void setValues(T[] values, boolean notifyChange, boolean automaticType);

    public void setValues(int from, int count, T[] values, int offset, boolean notifyChange, boolean automaticType);

    /** Source value for numeric value conversion */
    public T getValue();

    /** Set value for numeric value conversion */
    public void setValue(T value);

    /** Set value for numeric value conversion */
    public void setValue(T value, boolean notifyChange, boolean automaticType);


    /*
     * Non-standard attribute value access
     */

    /**
     * Set attribute values with optional event notifications.
     * 
     * @param values
     *            Attribute values
     * @param notifyChange
     *            If true, change events are emitted
     * @param ignoreReadOnlyFlag
     *            If true, read-only flag is ignored
     * @note This is an internal-use method
     */
    public void forceValues(T[] values, boolean notifyChange, boolean ignoreReadOnlyFlag);


    /*
     * Resetting
     */

    public void reset();

    /**
     * Ranged and flagged forms mirror setValues and forceValues. notifyChanges and
     * ignoreReadOnlyFlag have the same meaning as there.
     */
    public void reset(int from, int count);

    public void reset(boolean notifyChanges, boolean ignoreReadOnlyFlag);

    public void reset(int from, int count, boolean notifyChanges, boolean ignoreReadOnlyFlag);


    /*
     * Copying
     */

    public ControlAttribute<T> copy();

    /**
     * Accepts an attribute of any value type. ControlAttributeConstraint.isCompatible is the check
     * offered for value exchange between constraints.
     */
    public void copyValuesFrom(ControlAttribute<?> other);

    public void copyFrom(ControlAttribute<?> other);


    /*
     * Transition control
     */

    public ControlAttributeTransition getTransition();
}
