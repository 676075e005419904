package com.ixvitix.api.model.control.impl;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Utilities for the controls package. Should not be used from code
 * outside the controls package.
 *
 */
final class ControlImplUtils {

    /**
     * Private constructor to avoid instances of an utility class.
     */
    private ControlImplUtils() {
    }

    /**
     * Adapts the result array in preparation for storing values. The returned array
     * will contain sufficient space to store values at a specific position with a specific
     * length.
     *
     * Note that the returned array may be identical to the provided array, but this should not
     * be relied on. Always use the returned array if anything is to be stored.
     *
     * @param valueClass the class of values as provided by the attribute
     * @param target the array passed in by the calling code
     * @param position the target position in the array, as specified by the caller
     * @param length the number of values to store.
     * @return The adapted array. May be the same as <code>target</code> of a newly
     * created one.
     */
    static <T> T[] adaptResultArray(Class<T> valueClass, T[] target, int position,
            int length) {
        T[] result;
        // For example, position 2 and length 3 require 5 slots. A target of length 4 is grown to
        // 5, and a target of length 6 is returned unchanged.
        int requiredTargetLength = position + length;
        if (target == null) {
            @SuppressWarnings("unchecked")
            T[] tmp = (T[]) Array.newInstance(valueClass, requiredTargetLength);
            result = tmp;
        } else if (requiredTargetLength > target.length) {
            // Existing elements and the runtime type of the target array are kept. New slots are
            // null.
            result = Arrays.copyOf(target, requiredTargetLength);
        } else {
            // The array is never shrunk, so a longer target comes back as the same instance.
            result = target;
        }
        return result;
    }
}
