package com.ixvitix.api.model.control.converter;

import java.io.Serializable;

/**
 * Converts attribute values to and from their string form, one at a time or as arrays.
 */
public interface StringConverter<T extends Serializable> extends Serializable {

    /**
     * Convert a single value as a string.
     *
     * @param value Value to convert.
     * @return Provided value as a string.
     */
    String convertOneToString(T value);

    /**
     * Appends to the given builder; existing content is kept.
     */
    void convertOneToStringBuilder(StringBuilder builder, T value);

    /**
     * Convert a string into a single value.
     *
     * @param valueString String to convert.
     * @return Converted value.
     */
    T convertOneFromString(String valueString);

    /**
     * Convert multiple values as a string.
     *
     * @param values Values to convert.
     * @return Provided values as a string.
     */
    String convertToString(T[] values);

    /**
     * Appends to the given builder; existing content is kept.
     */
    void convertToStringBuilder(StringBuilder builder, T[] values);

    /**
     * Convert a string into multiple values.
     *
     * @param valuesString String to convert.
     * @return Converted values.
     */
    T[] convertFromString(String valuesString);
}
