/*
 * Builds the fade in and fade out paths and their type paths by appending a fixed name to the
 * location given at construction; LayerSourcePathBuilder.getFade places it under the fade element.
 * Each path is built lazily and cached in its own field.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerSourceFadePathBuilder extends StaticControlPathBuilder {
    public final static String IN_NAME = "in";
    public final static String OUT_NAME = "out";
    public final static String IN_TYPE_NAME = "in_type";
    public final static String OUT_TYPE_NAME = "out_type";

    private ControlPath in;
    private ControlPath out;
    private ControlPath inType;
    private ControlPath outType;

    public LayerSourceFadePathBuilder() {

    }

    public LayerSourceFadePathBuilder(ControlPath location) {
        super(location);
    }

    /**
     * Shares the in name with LayerSourceControlPathBuilder.getIn; only the parent fade element
     * keeps the two paths apart.
     */
    public ControlPath getIn() {
        if (in == null) {
            in = getLocation().append(new ControlPathElementImpl(IN_NAME));
        }
        return in;
    }

    public ControlPath getOut() {
        if (out == null) {
            out = getLocation().append(new ControlPathElementImpl(OUT_NAME));
        }
        return out;
    }

    /**
     * The type paths use their own names, in_type and out_type, so they sit beside in and out
     * rather than beneath them.
     */
    public ControlPath getInType() {
        if (inType == null) {
            inType = getLocation().append(new ControlPathElementImpl(IN_TYPE_NAME));
        }
        return inType;
    }

    public ControlPath getOutType() {
        if (outType == null) {
            outType = getLocation().append(new ControlPathElementImpl(OUT_TYPE_NAME));
        }
        return outType;
    }
}
