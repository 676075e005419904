package com.ixvitix.api.server.common;

/**
 * Converter from T to String
 *
 * @param <T> Type to convert from
 */
public interface ToStringConverter<T> {
    /**
     * Return the {@code toString()} of an object to be logged
     */
    String convert(T argument);
}
