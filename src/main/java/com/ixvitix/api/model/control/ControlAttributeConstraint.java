package com.ixvitix.api.model.control;

import com.ixvitix.api.model.control.converter.StringConverter;

import java.io.Serializable;
import java.util.Set;

/**
 * Attribute value constraints
 */
public interface ControlAttributeConstraint<T extends Serializable> extends Serializable {
    /*
     * Class-specific
     */

    public Class<T> getValueClass();

    public StringConverter<T> getConverter();


    /*
     * Value constraints
     */

    /**
     * Get true if values can be compared (for magnitude).
     * 
     * @return true if values can be meaningfully compared
     */
    public boolean isComparable();

    /**
     * Number of value slots. The array forms of validate and clamp throw IllegalArgumentException
     * when this count is violated, and the ranged forms must stay inside it.
     */
    public int getLength();

    public Set<ControlAttributeFlag> getFlags();

    /**
     * Read-only state can also appear as ControlAttributeFlag.READ_ONLY in getFlags().
     */
    public boolean isReadOnly();

    /**
     * Bounds are per index, so each value slot can have its own minimum and maximum.
     */
    public T getMinimumValue(int index);

    public T[] getMinimumValues();

    /**
     * Copies constraint indices [from, from+count) into [offset, offset+count) of the array. This
     * is the same range rule documented for the ranged validate and clamp.
     */
    public T[] getMinimumValues(int from, int count, T[] to, int offset);

    public T getMaximumValue(int index);

    public T[] getMaximumValues();

    public T[] getMaximumValues(int from, int count, T[] to, int offset);

    /**
     * Defaults are per index, like the bounds. The array forms return or fill all slots at once.
     */
    public T getDefaultValue(int index);

    public T[] getDefaultValues();

    public T[] getDefaultValues(T[] values);

    public T[] getDefaultValues(int from, int count, T[] to, int offset);


    /*
     * Value checks
     */

    /**
     * Validate a value to it's constraints.
     * 
     * @param value
     *            Values to test
     * @param errors
     *            Error message collector
     * @return true If all values are valid
     */
    public boolean validate(T value, ControlAttributeErrors errors);

    /**
     * Validate values to their constraints.
     * 
     * @param values
     *            Values to test
     * @param errors
     *            Error message collector
     * @return true If all values are valid
     * @throws IllegalArgumentException
     *             If constraint value count limit is violated
     */
    public boolean validate(T[] values, ControlAttributeErrors errors);

    /**
     * Validate values to their constraints.
     * 
     * @param from
     *            Zero-based beginning index of values to validate
     * @param count
     *            Number of values to validate
     * @param values
     *            Values to test
     * @param offset
     *            Zero-based offset in values to start from
     * @param errors
     *            Error message collector
     * @return true If all values are valid
     * @throws IndexOutOfBoundsException
     *             If range [from, from+count) is outside of value indices
     *             supported by this constraint
     * @throws IndexOutOfBoundsException
     *             If range [offset, offset+count) is outside of supplied array
     */
    public boolean validate(int from, int count, T[] values, int offset, ControlAttributeErrors errors);

    /**
     * Clamp a value to it's constraints.
     * 
     * @param value
     *            Value to test
     * @return Clamped value
     */
    public T clamp(T value);

    /**
     * Clamp values to their constraints ensuring valid array size.
     * 
     * @param values
     *            Values to test
     * @return Clamped value
     * @throws IllegalArgumentException
     *             If constraint value count limit is violated
     */
    public T[] clamp(T[] values);

    /**
     * Clamp contiguous array region to it's constraints.
     * 
     * @param from
     *            Zero-based beginning index of values to validate
     * @param count
     *            Number of values to validate
     * @param values
     *            Values to test
     * @param offset
     *            Zero-based offset in values to start from
     * @return Validated values
     * @throws IndexOutOfBoundsException
     *             If range [from, from+count) is outside of value indices
     *             supported by this constraint
     * @throws IndexOutOfBoundsException
     *             If range [offset, offset+count) is outside of supplied array
     * 
     */
    public T[] clamp(int from, int count, T[] values, int offset);


    /*
     * Constraints matching
     */

    /**
     * Check if specified constraints match this constraints for value exchange
     * 
     * @return true If the constraints are compatible
     */
    public boolean isCompatible(ControlAttributeConstraint<?> other);
}
