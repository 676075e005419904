package com.ixvitix.api.util;

/**
 * Gives access to an object that may be replaced over time, so its users always read the current one.
 */
public interface ObjectSource<T>
{
    T getObject();
}
