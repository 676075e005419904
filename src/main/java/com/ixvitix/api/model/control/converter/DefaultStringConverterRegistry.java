/*
 * Maps the four value classes Double, Long, Boolean and String to their converters through one
 * shared instance. Each converter is created once along with the registry and handed out to every
 * caller.
 */
package com.ixvitix.api.model.control.converter;

import java.io.Serializable;

public final class DefaultStringConverterRegistry implements StringConverterRegistry {

    private static final DefaultStringConverterRegistry instance = new DefaultStringConverterRegistry();

    private final DoubleStringConverter doubleConverter = new DoubleStringConverter();
    private final LongStringConverter longConverter = new LongStringConverter();
    private final BooleanStringConverter booleanConverter = new BooleanStringConverter();
    private final StringStringConverter stringConverter = new StringStringConverter();

    private DefaultStringConverterRegistry() {
        // For singleton use
    }

    public static DefaultStringConverterRegistry getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Serializable> StringConverter<T> getConverter(Class<T> forClass) {
        // Matching is by class identity; any other class, such as Integer, gets null, so callers
        // must check before use. Each cast holds because the branch's class equals the converter's
        // type argument.
        if (forClass == Double.class) {
            return (StringConverter<T>) doubleConverter;
        } else if (forClass == Long.class) {
            return (StringConverter<T>) longConverter;
        } else if (forClass == Boolean.class) {
            return (StringConverter<T>) booleanConverter;
        } else if (forClass == String.class) {
            return (StringConverter<T>) stringConverter;
        } else {
            // Type not recognized
            return null;
        }
    }
}
