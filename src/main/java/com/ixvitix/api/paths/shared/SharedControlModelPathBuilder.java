/*
 * Holds one ControlModelPathBuilder, created when this class loads, and hands that same instance
 * to every caller; the class cannot be instantiated.
 */
package com.ixvitix.api.paths.shared;

import com.ixvitix.api.paths.ControlModelPathBuilder;

public final class SharedControlModelPathBuilder {
    private static final ControlModelPathBuilder instance = new ControlModelPathBuilder();

    private SharedControlModelPathBuilder() {}

    public static ControlModelPathBuilder getInstance() {
        return instance;
    }
}
