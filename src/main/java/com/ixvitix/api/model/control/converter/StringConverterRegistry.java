/*
 * Looks up a StringConverter by value class; the default registry returns null for unknown
 * classes.
 */
package com.ixvitix.api.model.control.converter;

import java.io.Serializable;

public interface StringConverterRegistry {

    <T extends Serializable> StringConverter<T> getConverter(Class<T> forClass);
}
