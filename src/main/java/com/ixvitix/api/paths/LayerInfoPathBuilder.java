/*
 * Exposes one lazily cached path, the location plus the "name" element, created on the first
 * getName call and reused by later calls.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerInfoPathBuilder extends StaticControlPathBuilder {
    public static final String NAME_NAME = "name";

    /**
     * Null until getName first runs.
     */
    private ControlPath name;

    public LayerInfoPathBuilder() {
    }

    public LayerInfoPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getName() {
        if (name == null) {
            name = getLocation().append(new ControlPathElementImpl(NAME_NAME));
        }
        return name;
    }
}
