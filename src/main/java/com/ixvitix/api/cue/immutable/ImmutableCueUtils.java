package com.ixvitix.api.cue.immutable;

/**
 * Utility class for Cue immutable implementation classes.
 */
public final class ImmutableCueUtils {

    private ImmutableCueUtils() {
    }

    /**
     * Throws an unsupported error which is used in immutable implementation
     * classes for cues and cue classes, like control attributes.
     */
    public static void immutableError() {
        // Always throws, so no statement after a call to this method is ever reached.
        throw new UnsupportedOperationException("This object was made immutable. Use copy() to obtain a mutable copy");
    }

    /**
     * Throws an Illegal argument exception if the specified object is null,
     * othervise the method exits silently
     *
     * @param object object to check for null value
     */
    public static void throwIfNull(Object object) {
        // Only null is rejected; any non-null value returns without effect.
        if (object == null) {
            throw new IllegalArgumentException("Implementation error! Null argument not permitted.");
        }
    }
}
