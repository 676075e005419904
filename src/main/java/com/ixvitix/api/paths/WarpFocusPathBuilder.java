/*
 * Gives the two control paths for the "x" and "y" elements below this builder's location. Each
 * path is appended once, on its first getter call, cached in its own field and returned unchanged
 * on later calls.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class WarpFocusPathBuilder extends StaticControlPathBuilder {
    public static final String X_NAME = "x";
    public static final String Y_NAME = "y";
    private ControlPath x;
    private ControlPath y;

    public WarpFocusPathBuilder() {
        super();
    }

    public WarpFocusPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getX() {
        if (x == null) {
            // The location is read only here, on the first call.
            x = getLocation().append(new ControlPathElementImpl(X_NAME));
        }
        return x;
    }

    public ControlPath getY() {
        if (y == null) {
            y = getLocation().append(new ControlPathElementImpl(Y_NAME));
        }
        return y;
    }
}
