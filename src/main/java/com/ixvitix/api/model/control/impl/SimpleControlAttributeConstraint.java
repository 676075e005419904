/*
 * Stores per-component constraints for a control attribute of fixed length: optional minimum and
 * maximum arrays, a required default array and a set of flags. Every constructor and the create
 * factory end in the six-argument constructor. It checks the length, then the bounds through
 * validateRange, then the defaults through validateDefault, and copies the arrays. The getters
 * return copies or slices, while the validate and clamp methods test values per component with the
 * bound's compareTo. The single-value validate and clamp require a length of exactly 1.
 * isCompatible and equals compare the class, length, flags and bounds, and equals also compares
 * the defaults.
 */
package com.ixvitix.api.model.control.impl;

import com.ixvitix.api.model.control.ControlAttributeConstraint;
import com.ixvitix.api.model.control.ControlAttributeErrors;
import com.ixvitix.api.model.control.ControlAttributeFlag;
import com.ixvitix.api.model.control.converter.DefaultStringConverterRegistry;
import com.ixvitix.api.model.control.converter.StringConverter;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * A simple implementation of a <code>ControlAttributeConstraint</code>.
 * 
 * <p>
 * This class is immutable and subclasses must not breach this contract.
 * 
 * @param <T> The constrained type of a <code>ControlAttributeConstraint</code>
 */
public class SimpleControlAttributeConstraint<T extends Serializable> implements ControlAttributeConstraint<T> {

    private static final long serialVersionUID = 1L;

    /**
     * These fragments are joined with numbers and values; for example MIN_ARRAY_MUST_CONTAIN_MSG +
     * 3 + ELEMENTS_MSG gives "Minimum value array must contain 3 elements".
     */
    private static final String ELEMENTS_MSG = " elements";
    private static final String INDEX_EXCEEDS_LENGTH_MSG = "Index exceeds attribute length ";
    private static final String VALUE_BRACKET_MSG = "Value [";
    /**
     * Used as VALUE_BRACKET_MSG + value + LESS_THAN_MIN_MSG + minimum + "]", so value 2 against
     * minimum 5 reads "Value [2] is less than the minimum value [5]".
     */
    private static final String LESS_THAN_MIN_MSG = "] is less than the minimum value [";
    private static final String GREATER_THAN_MAX_MSG = "] is greater than the maximum value [";
    private static final String NULL_CLASS_MSG = "Null class";
    private static final String LENGTH_LESS_THAN_ONE_MSG = "Length is less than 1";
    private static final String MAX_FOR_NON_COMPARABLE_ERROR_MSG = "Cannot specify a maximum for non-comparable class";
    private static final String MIN_FOR_NON_COMPARABLE_ERROR_MSG = "Cannot specify a minimum for non-comparable class";
    private static final String MIN_ARRAY_MUST_CONTAIN_MSG = "Minimum value array must contain ";
    private static final String MAX_ARRAY_MUST_CONTAIN_MSG = "Maximum value array must contain ";
    private static final String DEFAULT_ARRAY_NULL_MSG = "Default value array is null";
    private static final String DEFAULT_ARRAY_MUST_CONTAIN_MSG = "Default value array must contain ";
    private static final String NULL_DEFAULT_VALUE_FOR_MSG = "Null default for value ";
    private static final String LENGTH_IS_NOT_ONE_MSG = "Length is not 1";
    private static final String VALUES_NULL_MSG = "Values null";

    private final Class<T> valueClass;
    /**
     * The constructor rejects minimum or maximum arrays unless this is true, so the raw Comparable
     * casts below only ever see bounds of a comparable class.
     */
    private final boolean comparable;
    /**
     * Always at least 1, and every non-null per-component array holds exactly this many entries.
     */
    private final int length;
    private final StringConverter<T> converter;
    /**
     * A null array means no minimum anywhere; a non-null array may still hold null entries, each
     * meaning no minimum for that component only.
     */
    private final T[] minimumValues;
    private final T[] maximumValues;
    /**
     * Never null; after construction every entry is non-null and lies within its component's
     * bounds.
     */
    private final T[] defaultValues;
    /**
     * Owned by this instance and never handed out directly; getFlags returns a copy.
     */
    private final EnumSet<ControlAttributeFlag> flags;
    /**
     * Cached at construction from the READ_ONLY flag; flags never changes afterwards.
     */
    private final boolean readOnly;

    /**
     * Constructor helper.
     * 
     * @param valueClass The class of the constrained attribute type
     * @param defaultValues The default value array.
     */
    public SimpleControlAttributeConstraint(Class<T> valueClass, T[] defaultValues) {
        // The length is taken from the array, so a null array throws NullPointerException here,
        // and an empty array gives length 0, which is rejected as "Length is less than 1". No
        // bounds and no flags are set.
        this(valueClass, defaultValues.length, null, null, defaultValues, null);
    }

    /**
     * Constructor helper.
     * 
     * @param valueClass The class of the constrained attribute type
     * @param minimumValue A minimum value, or <code>null</code> if no minimum is imposed
     * @param maximumValue A maximum value, or <code>null</code> if no maximum is imposed
     * @param defaultValue A default value
     * @param flags Any flags to apply to the attribute
     */
    public SimpleControlAttributeConstraint(Class<T> valueClass, T minimumValue, T maximumValue, T defaultValue,
            Set<ControlAttributeFlag> flags) {
        // Each single value is wrapped into a one-element array. A null minimum or maximum gives no
        // bound array at all, so a non-comparable class may be used without bounds.
        this(valueClass, 1, minimumValue != null ? wrap(valueClass, minimumValue) : null,
                maximumValue != null ? wrap(valueClass, maximumValue) : null, wrap(valueClass,
                defaultValue), flags);
    }

    /**
     * Array.newInstance builds an array whose runtime component type is the value class rather
     * than Object. This keeps the unchecked cast to X[] true and gives the copies made later the
     * same type. A null class makes Array.newInstance throw NullPointerException before the main
     * constructor's null check runs.
     */
    private static <X> X[] wrap(Class<X> valueClass, X value) {
        @SuppressWarnings("unchecked") final X[] arr = (X[]) Array.newInstance(valueClass, 1);
        arr[0] = value;
        return arr;
    }

    /**
     * Constructor.
     * 
     * @param valueClass The class of the constrained attribute type
     * @param length The length of the constrained control attribute
     * @param minimumValues An array of minimum values, or <code>null</code> if no minimum is imposed
     * @param maximumValues An array of maximum values, or <code>null</code> if no maximum is imposed
     * @param defaultValues The array of default values
     * @param flags Any flags to apply to the attribute
     */
    public SimpleControlAttributeConstraint(Class<T> valueClass, int length, T[] minimumValues, T[] maximumValues,
            T[] defaultValues, Set<ControlAttributeFlag> flags) {

        // Checked first because both the converter lookup and isAssignableFrom below need a
        // non-null class.
        if (valueClass == null) {
            throw new IllegalArgumentException(NULL_CLASS_MSG);
        }
        this.valueClass = valueClass;
        // Looked up once per instance from the shared registry by value class and returned
        // unchanged by getConverter.
        this.converter = DefaultStringConverterRegistry.getInstance().getConverter(valueClass);
        this.comparable = Comparable.class.isAssignableFrom(valueClass);

        // Checked before validateRange, because the bound and default array lengths are compared
        // against this value.
        if (length < 1) {
            throw new IllegalArgumentException(LENGTH_LESS_THAN_ONE_MSG);
        }
        this.length = length;

        // Base parameter checking
        validateRange(minimumValues, maximumValues, this.comparable, this.length);
        // After validation we can make array copies
        this.minimumValues = minimumValues != null ? Arrays.copyOf(minimumValues, minimumValues.length) : null;
        this.maximumValues = maximumValues != null ? Arrays.copyOf(maximumValues, maximumValues.length) : null;
        // Defaults are validated against the copied minimum and maximum
        validateDefault(defaultValues, this.length, this.minimumValues, this.maximumValues);
        // Arrays.copyOf is a shallow copy, so the instance owns its arrays but shares the element
        // objects with the caller.
        this.defaultValues = Arrays.copyOf(defaultValues, defaultValues.length);

        // EnumSet.copyOf on a collection that is not an EnumSet throws IllegalArgumentException
        // when that collection is empty; a null flags argument gives an empty EnumSet instead.
        this.flags = flags != null ? EnumSet.copyOf(flags) : EnumSet.<ControlAttributeFlag> noneOf(ControlAttributeFlag.class);
        this.readOnly = this.flags.contains(ControlAttributeFlag.READ_ONLY);
    }
    
    /**
     * Factory method.
     * 
     * <p>
     * This is a helper method which can be used on the client side during deserialization for
     * example.
     * 
     * @param <X> The constrained class
     * @param valueClass The class of the constrained attribute type
     * @param length The length of the constrained control attribute
     * @param minimumValues An array of minimum values, or <code>null</code> if no minimum is imposed
     * @param maximumValues An array of maximum values, or <code>null</code> if no maximum is imposed
     * @param defaultValues The array of default values
     * @param flags Any flags to apply to the attribute
     */
    public static <X extends Serializable> SimpleControlAttributeConstraint<X> create(Class<X> valueClass, 
            int length, X[] minimumValues, X[] maximumValues, X[] defaultValues, Set<ControlAttributeFlag> flags) {
        // Runs exactly the constructor's checks, so it throws the same exceptions for the same
        // input.
        return new SimpleControlAttributeConstraint<X>(valueClass, length, minimumValues, maximumValues, 
                defaultValues, flags);
    }

    /**
     * Each non-null bound array must have exactly length entries and needs a comparable class.
     * Where both bounds exist at an index, the minimum must not exceed the maximum; equal bounds
     * pass because compareTo returns 0. For example, min {1, null} with max {5, 0} passes: index 0
     * has 1 ≤ 5 and index 1 is skipped.
     */
    private static void validateRange(Serializable[] minimumValues, Serializable[] maximumValues,
            boolean comparable, int length) {
        if (minimumValues != null) {
            // The length is tested before comparability, so a wrongly sized array of a
            // non-comparable class reports the length message.
            if (minimumValues.length != length) {
                throw new IllegalArgumentException(MIN_ARRAY_MUST_CONTAIN_MSG + length + ELEMENTS_MSG);
            }
            if (!comparable) {
                throw new IllegalArgumentException(MIN_FOR_NON_COMPARABLE_ERROR_MSG);
            }
        }
        if (maximumValues != null) {
            if (maximumValues.length != length) {
                throw new IllegalArgumentException(MAX_ARRAY_MUST_CONTAIN_MSG + length + ELEMENTS_MSG);
            }
            if (!comparable) {
                throw new IllegalArgumentException(MAX_FOR_NON_COMPARABLE_ERROR_MSG);
            }
        }
        if (minimumValues != null && maximumValues != null) {
            for (int i = 0; i < length; ++i) {
                if (minimumValues[i] != null && maximumValues[i] != null) {
                    @SuppressWarnings("unchecked") final Comparable comp = (Comparable) minimumValues[i];
                    if (comp.compareTo(maximumValues[i]) > 0) {
                        throw new IllegalArgumentException("For value " + i + ": the minimum [" + minimumValues[i]
                                + "] is greater than the maximum [" + maximumValues[i] + "]");
                    }
                }
            }
        }
    }

    /**
     * Called after validateRange, so any non-null bound array already has length entries and
     * indexing it by i stays in range. Defaults must be inclusive of the bounds: with min 0 and
     * max 10, a default of 10 passes because compareTo gives 0, while 11 fails as greater than the
     * maximum.
     */
    private static void validateDefault(Serializable[] defaultValues, int length, Serializable[] minimumValues,
            Serializable[] maximumValues) {
        if (defaultValues == null) {
            throw new IllegalArgumentException(DEFAULT_ARRAY_NULL_MSG);
        }
        if (defaultValues.length != length) {
            throw new IllegalArgumentException(DEFAULT_ARRAY_MUST_CONTAIN_MSG + length + ELEMENTS_MSG);
        }

        for (int i = 0; i < length; ++i) {

            if (defaultValues[i] == null) {
                throw new IllegalArgumentException(NULL_DEFAULT_VALUE_FOR_MSG + i);
            }
            if (minimumValues != null && minimumValues[i] != null) {
                @SuppressWarnings("unchecked") final Comparable comp = (Comparable) minimumValues[i];
                // minimum.compareTo(default) > 0 means the default lies below the minimum.
                if (comp.compareTo(defaultValues[i]) > 0) {
                    throw new IllegalArgumentException("Default [" + defaultValues[i] + "] for value " + i
                            + " is less than the minimum value [" + minimumValues[i] + "]");
                }
            }
            if (maximumValues != null && maximumValues[i] != null) {
                @SuppressWarnings("unchecked") final Comparable comp = (Comparable) maximumValues[i];
                // maximum.compareTo(default) < 0 means the default lies above the maximum.
                if (comp.compareTo(defaultValues[i]) < 0) {
                    throw new IllegalArgumentException("Default [" + defaultValues[i] + "] for value " + i
                            + " is greater than the maximum value [" + maximumValues[i] + "]");
                }
            }
        }
    }

    @Override
    public Class<T> getValueClass() {
        return valueClass;
    }

    @Override
    public StringConverter<T> getConverter() {
        return converter;
    }

    @Override
    public boolean isComparable() {
        return comparable;
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public Set<ControlAttributeFlag> getFlags() {
        // Returns a fresh copy each call, so callers can change it without touching this
        // constraint.
        return EnumSet.copyOf(flags);
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public T getMinimumValue(int index) {
        // Only the upper end is checked. A negative index reaches the array access and throws
        // ArrayIndexOutOfBoundsException, or returns null when there is no minimum array.
        if (index >= length) {
            throw new IllegalArgumentException(INDEX_EXCEEDS_LENGTH_MSG + length);
        }
        // Null means either that no minimum array exists or that this component has no minimum.
        return minimumValues != null ? minimumValues[index] : null;
    }

    @Override
    public T[] getMinimumValues() {
        // Returns null, not an array of nulls, when no minimum is imposed, which keeps the two
        // cases apart for callers.
        if (minimumValues == null) {
            return null;
        }
        return Arrays.copyOf(minimumValues, minimumValues.length);
    }

    @Override
    public T[] getMinimumValues(int from, int length, T[] target, int targetOffset) {
        // Inside this method, length is the slice size and shadows the field holding the attribute
        // length.
        validateFromLength(from, length);

        // The slice is written into whatever array adaptResultArray returns, starting at
        // targetOffset. With no minimum array, nothing is copied and those slots are left as
        // returned.
        final T[] result = ControlImplUtils.adaptResultArray(valueClass, target, targetOffset, length);
        if (minimumValues != null) {
            // For example, from 1, length 2 and targetOffset 0 copies minimumValues[1] and
            // minimumValues[2] into result[0] and result[1].
            System.arraycopy(minimumValues, from, result, targetOffset, length);
        }
        return result;
    }

    @Override
    public T getMaximumValue(int index) {
        if (index >= length) {
            throw new IllegalArgumentException(INDEX_EXCEEDS_LENGTH_MSG + length);
        }
        return maximumValues != null ? maximumValues[index] : null;
    }

    @Override
    public T[] getMaximumValues() {
        if (maximumValues == null) {
            return null;
        }
        return Arrays.copyOf(maximumValues, maximumValues.length);
    }

    @Override
    public T[] getMaximumValues(int from, int length, T[] target, int targetOffset) {
        validateFromLength(from, length);

        final T[] result = ControlImplUtils.adaptResultArray(valueClass, target, targetOffset, length);
        if (maximumValues != null) {
            System.arraycopy(maximumValues, from, result, targetOffset, length);
        }
        return result;
    }

    @Override
    public T getDefaultValue(int index) {
        if (index >= length) {
            throw new IllegalArgumentException(INDEX_EXCEEDS_LENGTH_MSG + length);
        }
        return defaultValues[index];
    }

    @Override
    public T[] getDefaultValues() {
        return Arrays.copyOf(defaultValues, defaultValues.length);
    }

    @Override
    public T[] getDefaultValues(T[] target) {
        // The target must be exactly the attribute length, and the same array is filled and
        // returned.
        if (target == null || target.length != length) {
            throw new IllegalArgumentException("Expected array of " + length + ELEMENTS_MSG);
        }
        System.arraycopy(defaultValues, 0, target, 0, length);
        return target;
    }

    @Override
    public T[] getDefaultValues(int from, int length, T[] target, int targetOffset) {
        validateFromLength(from, length);

        final T[] result = ControlImplUtils.adaptResultArray(valueClass, target, targetOffset, length);
        // The defaults always exist, so unlike the bound slices this copy is unconditional.
        System.arraycopy(defaultValues, from, result, targetOffset, length);
        return result;
    }

    @Override
    public boolean validate(T value, ControlAttributeErrors errors) {
        // The single-value form only makes sense for a one-component attribute and throws
        // IllegalStateException otherwise.
        if (length != 1) {
            throw new IllegalStateException(LENGTH_IS_NOT_ONE_MSG);
        }
        // A null value is an error here even when no bounds exist. In the array forms, a null is
        // only an error where its component has a bound.
        if (value == null) {
            if (errors != null) {
                errors.addError("Value null");
            }
            return false;
        }

        boolean ok = true;
        if (minimumValues != null || maximumValues != null) {
            if (minimumValues != null && minimumValues[0] != null) {
                @SuppressWarnings("unchecked") final Comparable comp = (Comparable) minimumValues[0];
                // The errors argument is optional; with null, only the boolean result reports the
                // failure.
                if (comp.compareTo(value) > 0) {
                    if (errors != null) {
                        // The error is tagged with component index 0, the only component.
                        errors.addError(0, VALUE_BRACKET_MSG + value + LESS_THAN_MIN_MSG + minimumValues[0] + "]");
                    }
                    ok = false;
                }
            }
            if (maximumValues != null && maximumValues[0] != null) {
                @SuppressWarnings("unchecked") final Comparable comp = (Comparable) maximumValues[0];
                if (comp.compareTo(value) < 0) {
                    if (errors != null) {
                        errors.addError(0, VALUE_BRACKET_MSG + value + GREATER_THAN_MAX_MSG + maximumValues[0] + "]");
                    }
                    ok = false;
                }
            }
        }

        return ok;
    }

    @Override
    public boolean validate(T[] values, ControlAttributeErrors errors) {
        // A null or wrongly sized array is reported as an untagged error and no element is
        // checked.
        if (values == null) {
            if (errors != null) {
                errors.addError(VALUES_NULL_MSG);
            }
            return false;
        }
        if (values.length != length) {
            if (errors != null) {
                errors.addError("Expected " + length + " values");
            }
            return false;
        }

        // Checks the whole array, so component index and array position coincide.
        return validateInternal(0, length, values, 0, errors);
    }

    @Override
    public boolean validate(int from, int length, T[] values, int valuesOffset, ControlAttributeErrors errors) {
        // A bad component range throws, while a null or short values array is reported through
        // errors and returns false.
        validateFromLength(from, length);
        if (values == null) {
            if (errors != null) {
                errors.addError(VALUES_NULL_MSG);
            }
            return false;
        }
        // For example, valuesOffset 2 and length 3 require values.length of at least 5.
        if (values.length < valuesOffset + length) {
            if (errors != null) {
                errors.addError("Expected at least " + length + " values starting from " + valuesOffset);
            }
            return false;
        }

        return validateInternal(from, length, values, valuesOffset, errors);
    }

    @SuppressWarnings("unchecked")
    private boolean validateInternal(int from, int length, T[] values, int valuesOffset, ControlAttributeErrors errors) {
        boolean ok = true;
        // With no bound arrays at all, every value is accepted, including null.
        if (minimumValues != null || maximumValues != null) {
            for (int i = 0; i < length; ++i) {
                final int valueIndex = from + i;
                final int arrayIndex = valuesOffset + i;
                // A null is only an error when its component has a bound; continue keeps null out
                // of compareTo either way.
                if (values[arrayIndex] == null) {
                    if ((minimumValues != null && minimumValues[valueIndex] != null)
                            || (maximumValues != null && maximumValues[valueIndex] != null)) {
                        if (errors != null) {
                            errors.addError(valueIndex, "Value null");
                        }
                        ok = false;
                    }
                    continue;
                }
                if (minimumValues != null && minimumValues[valueIndex] != null) {
                    final Comparable comp = (Comparable) minimumValues[valueIndex];
                    if (comp.compareTo(values[arrayIndex]) > 0) {
                        if (errors != null) {
                            errors.addError(valueIndex, VALUE_BRACKET_MSG + values[arrayIndex] + LESS_THAN_MIN_MSG + minimumValues[valueIndex]
                                    + "]");
                        }
                        ok = false;
                    }
                }
                if (maximumValues != null && maximumValues[valueIndex] != null) {
                    final Comparable comp = (Comparable) maximumValues[valueIndex];
                    if (comp.compareTo(values[arrayIndex]) < 0) {
                        if (errors != null) {
                            errors.addError(valueIndex, VALUE_BRACKET_MSG + values[arrayIndex] + GREATER_THAN_MAX_MSG
                                    + maximumValues[valueIndex] + "]");
                        }
                        ok = false;
                    }
                }
            }
        }
        return ok;
    }

    @Override
    public T clamp(T value) {
        if (length != 1) {
            throw new IllegalStateException(LENGTH_IS_NOT_ONE_MSG);
        }
        if (value == null) {
            // A null value is returned unchanged rather than replaced by a bound.
            return null;
        }

        T clampValue = value;
        if (minimumValues != null || maximumValues != null) {
            @SuppressWarnings("unchecked")
            Comparable comp;
            // The minimum is applied first and the maximum second. Because construction ensures
            // min ≤ max, the result lies in range: with min 0 and max 10, -3 becomes 0, 14 becomes
            // 10 and 5 stays 5. A clamped result is the stored bound object itself.
            if (minimumValues != null && minimumValues[0] != null) {
                comp = (Comparable) minimumValues[0];
                if (comp.compareTo(clampValue) > 0) {
                    clampValue = minimumValues[0];
                }
            }
            if (maximumValues != null && maximumValues[0] != null) {
                comp = (Comparable) maximumValues[0];
                if (comp.compareTo(clampValue) < 0) {
                    clampValue = maximumValues[0];
                }
            }
        }
        return clampValue;
    }

    @Override
    public T[] clamp(T[] values) {
        if (values == null) {
            return null;
        }
        if (values.length != length) {
            throw new IllegalArgumentException("Length of " + length + " required");
        }
        // With no bounds, the caller's own array is returned. Otherwise a new array is built, so
        // callers cannot rely on getting a fresh array in every case.
        if (minimumValues == null && maximumValues == null) {
            // Nothing to change
            return values;
        }

        // The new array has the value class as its component type and the attribute's length, so
        // positions match component indices.
        @SuppressWarnings("unchecked") final T[] clampValues = (T[]) Array.newInstance(valueClass, length);
        clampInternal(0, length, values, 0, clampValues);
        return clampValues;
    }

    @Override
    public T[] clamp(int from, int length, T[] values, int valuesOffset) {
        validateFromLength(from, length);
        if (values == null) {
            return null;
        }
        // The same range rule as the ranged validate, but here it throws instead of reporting.
        if (values.length < valuesOffset + length) {
            throw new IllegalArgumentException("Final array index " + (valuesOffset + length)
                    + " exceeds array length " + values.length);
        }
        if (minimumValues == null && maximumValues == null) {
            // Nothing to change
            return values;
        }

        // Sized like the input array, not the slice, and only positions valuesOffset to
        // valuesOffset + length - 1 are filled. For example, with values of length 6, offset 2 and
        // length 3, entries 2 to 4 are set and entries 0, 1 and 5 stay null.
        @SuppressWarnings("unchecked") final T[] clampValues = (T[]) Array.newInstance(valueClass, values.length);
        clampInternal(from, length, values, valuesOffset, clampValues);
        return clampValues;
    }

    @SuppressWarnings("unchecked")
    private void clampInternal(int from, int length, T[] values, int valuesOffset, T[] clampValues) {
        for (int i = 0; i < length; ++i) {
            final int valueIndex = from + i;
            final int arrayIndex = valuesOffset + i;

            T clampValue = values[arrayIndex];
            if (clampValue != null) {
                Comparable comp;
                if (minimumValues != null && minimumValues[valueIndex] != null) {
                    comp = (Comparable) minimumValues[valueIndex];
                    if (comp.compareTo(clampValue) > 0) {
                        clampValue = minimumValues[valueIndex];
                    }
                }
                if (maximumValues != null && maximumValues[valueIndex] != null) {
                    comp = (Comparable) maximumValues[valueIndex];
                    if (comp.compareTo(clampValue) < 0) {
                        clampValue = maximumValues[valueIndex];
                    }
                }
            }
            clampValues[arrayIndex] = clampValue;
        }
    }

    @Override
    public boolean isCompatible(ControlAttributeConstraint<?> other) {
        // Compatibility compares the class, length, flags and both bound arrays but not the
        // defaults, so two constraints that differ only in their defaults are compatible without
        // being equal.
        if (other == this) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // For this class the fields are compared directly; other implementations are compared
        // through their interface getters.
        if (other instanceof SimpleControlAttributeConstraint) {
            return isCompatibleSameClass((SimpleControlAttributeConstraint<?>) other);
        }
        return isCompatibleAnyClass(other);
    }

    private boolean isCompatibleSameClass(SimpleControlAttributeConstraint<?> other) {
        // Class identity is required, so a subclass of the value class does not match.
        if (this.valueClass != other.valueClass) {
            return false;
        }
        if (this.length != other.length) {
            return false;
        }
        // Flags are never null in this class, so this reduces to EnumSet equality of members.
        if (this.flags != other.flags && (this.flags == null || !this.flags.equals(other.flags))) {
            return false;
        }
        // Arrays.deepEquals treats two nulls as equal but null and an array as unequal, so "no
        // minimum" differs from an array of all nulls.
        if (!Arrays.deepEquals(this.minimumValues, other.minimumValues)) {
            return false;
        }
        if (!Arrays.deepEquals(this.maximumValues, other.maximumValues)) {
            return false;
        }
        return true;
    }

    private boolean isCompatibleAnyClass(ControlAttributeConstraint<?> other) {
        if (this.valueClass != other.getValueClass()) {
            return false;
        }
        if (this.length != other.getLength()) {
            return false;
        }
        // The other side may return any Set. EnumSet compares by set membership, so a different
        // Set type with the same flags still matches.
        final Set<ControlAttributeFlag> otherFlags = other.getFlags();
        if (this.flags != otherFlags && (this.flags == null || !this.flags.equals(otherFlags))) {
            return false;
        }
        if (!Arrays.deepEquals(this.minimumValues, other.getMinimumValues())) {
            return false;
        }
        if (!Arrays.deepEquals(this.maximumValues, other.getMaximumValues())) {
            return false;
        }
        return true;
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact runtime class equality means a subclass instance is never equal to a base
        // instance, which keeps equals symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SimpleControlAttributeConstraint<?> other = (SimpleControlAttributeConstraint) obj;
        if (this.valueClass != other.valueClass) {
            return false;
        }
        if (this.length != other.length) {
            return false;
        }
        if (this.flags != other.flags && (this.flags == null || !this.flags.equals(other.flags))) {
            return false;
        }
        if (!Arrays.deepEquals(this.minimumValues, other.minimumValues)) {
            return false;
        }
        if (!Arrays.deepEquals(this.maximumValues, other.maximumValues)) {
            return false;
        }
        // Defaults take part here, unlike in isCompatible.
        if (!Arrays.deepEquals(this.defaultValues, other.defaultValues)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same six fields that equals compares, with multiplier 29, so equal instances
        // hash alike; Arrays.deepHashCode gives 0 for a null bound array.
        int hash = 7;
        hash = 29 * hash + (this.flags != null ? this.flags.hashCode() : 0);
        hash = 29 * hash + this.valueClass.hashCode();
        hash = 29 * hash + this.length;
        hash = 29 * hash + Arrays.deepHashCode(this.minimumValues);
        hash = 29 * hash + Arrays.deepHashCode(this.maximumValues);
        hash = 29 * hash + Arrays.deepHashCode(this.defaultValues);
        return hash;
    }

    /**
     * Computes the last component index from + length - 1 and rejects it when it reaches the
     * attribute length. For an attribute of length 4, from 2 with length 2 gives 3 and passes,
     * while length 3 gives 4 and throws. Only the upper end is checked.
     */
    private void validateFromLength(int from, int length) throws IllegalArgumentException {
        final int to = from + length - 1;
        if (to >= this.length) {
            throw new IllegalArgumentException("Final component index " + to + " exceeds attribute length " + this.length);
        }
    }
}
