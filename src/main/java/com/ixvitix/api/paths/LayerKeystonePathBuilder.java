/*
 * Builds the four corner control paths of a keystone, each as this builder's location with one
 * fixed corner name appended. Each getter creates its path on the first call, stores it in a field
 * and returns that same object on every later call. LayerPathBuilder.getKeystone creates this
 * builder under its own location plus the keystone element.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerKeystonePathBuilder extends StaticControlPathBuilder {
    public final static String BOTTOM_LEFT_NAME = "bottom_left";
    public final static String TOP_LEFT_NAME = "top_left";
    public final static String BOTTOM_RIGHT_NAME = "bottom_right";
    public final static String TOP_RIGHT_NAME = "top_right";

    /**
     * Null until the matching getter first runs; each field is filled at most once.
     */
    private ControlPath bottomLeft;
    private ControlPath topLeft;
    private ControlPath bottomRight;
    private ControlPath topRight;

    public LayerKeystonePathBuilder() {

    }

    public LayerKeystonePathBuilder(ControlPath location) {
        super(location);
    }

    /**
     * For example, with location L the first call returns L plus bottom_left, and every later call
     * returns that same object.
     */
    public ControlPath getBottomLeft() {
        if (bottomLeft == null) {
            bottomLeft = getLocation().append(new ControlPathElementImpl(BOTTOM_LEFT_NAME));
        }
        return bottomLeft;
    }

    public ControlPath getTopLeft() {
        if (topLeft == null) {
            topLeft = getLocation().append(new ControlPathElementImpl(TOP_LEFT_NAME));
        }
        return topLeft;
    }

    public ControlPath getBottomRight() {
        if (bottomRight == null) {
            bottomRight = getLocation().append(new ControlPathElementImpl(BOTTOM_RIGHT_NAME));
        }
        return bottomRight;
    }

    public ControlPath getTopRight() {
        if (topRight == null) {
            topRight = getLocation().append(new ControlPathElementImpl(TOP_RIGHT_NAME));
        }
        return topRight;
    }
}
