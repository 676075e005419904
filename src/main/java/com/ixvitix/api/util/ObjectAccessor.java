package com.ixvitix.api.util;

/**
 * An {@link ObjectSource} whose object can also be replaced.
 */
public interface ObjectAccessor<T> extends ObjectSource<T>
{
    void setObject(T object);
}
