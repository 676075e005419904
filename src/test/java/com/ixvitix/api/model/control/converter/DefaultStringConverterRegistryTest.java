/*
 * Checks the registry's string converters on real attributes. Values are split on ';' and written
 * back in each type's own form, booleans go as 1 and 0, and a type with no converter gives null.
 * Bad elements raise StringConverterException with a message naming the element and its position.
 */
package com.ixvitix.api.model.control.converter;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.impl.ControlAttributeConstraintFactory;
import com.ixvitix.api.model.control.impl.SimpleControlTree;

import org.junit.jupiter.api.Test;

/** Attribute values to and from strings through the converters the registry hands out. */
class DefaultStringConverterRegistryTest {

    @Test
    void convertAttributeValues() {
        SimpleControlTree model = new SimpleControlTree("model");
        ControlAttribute<Double> position = model.addAttribute("position",
                ControlAttributeConstraintFactory.getInstance().createDouble(3, 0.0));
        StringConverter<Double> converter = position.getConverter();
        // An attribute's converter is the same object the registry gives for Double.
        assertSame(DefaultStringConverterRegistry.getInstance().getConverter(Double.class), converter);
        // The elements are split on ';', and exponent notation is read.
        position.setValues(converter.convertFromString("1.5;-2;1e3"));
        assertArrayEquals(new Double[] {1.5, -2.0, 1000.0}, position.getValues());
        // Output uses each value's Java text form, so -2 becomes "-2.0" and 1e3 becomes "1000.0".
        assertEquals("1.5;-2.0;1000.0", converter.convertToString(position.getValues()));

        StringConverterRegistry registry = DefaultStringConverterRegistry.getInstance();
        // The empty element between ";;" is skipped, giving two values.
        assertArrayEquals(new Long[] {7L, 8L}, registry.getConverter(Long.class).convertFromString("7;;8"));
        // Booleans are written as 1 and 0.
        assertEquals("1;0", registry.getConverter(Boolean.class).convertToString(new Boolean[] {true, false}));
        // A single String value keeps ';' as part of the text.
        assertEquals("a;b", registry.getConverter(String.class).convertOneFromString("a;b"));
        // No converter is registered for Integer, so the registry returns null.
        assertNull(registry.getConverter(Integer.class));

        StringConverterException bad = assertThrows(StringConverterException.class, () -> converter.convertFromString("1;x"));
        // Positions count from 0, so "x" is at position 1.
        assertEquals("Invalid element [x] at position [1] in [1;x]", bad.getMessage());
        assertThrows(StringConverterException.class, () -> registry.getConverter(Boolean.class).convertOneFromString("true"));
        // The word "true" is refused as a Boolean, and "1.5" is refused as a Long.
        assertThrows(StringConverterException.class, () -> registry.getConverter(Long.class).convertOneFromString("1.5"));
    }
}
