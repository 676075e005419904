/*
 * Supplies the blending control paths beneath a location: overall and per-channel gamma, two
 * angles and four edge sizes. Each getter appends its fixed element name to getLocation() on the
 * first call, stores the path in its own field and returns that stored path afterwards. The
 * getters do not depend on one another or on call order, take no arguments and check nothing.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerBlendingPathBuilder extends StaticControlPathBuilder {

    /**
     * Element names used as the last path segment; getGammaRed, for example, appends "gamma_red",
     * and getSizeTop appends "size_top".
     */
    public static final String GAMMA_NAME = "gamma";
    public static final String GAMMA_RED_NAME = "gamma_red";
    public static final String GAMMA_GREEN_NAME = "gamma_green";
    public static final String GAMMA_BLUE_NAME = "gamma_blue";
    public static final String ANGLE_X_NAME = "angle_x";
    public static final String ANGLE_Y_NAME = "angle_y";
    public static final String SIZE_BOTTOM_NAME = "size_bottom";
    public static final String SIZE_LEFT_NAME = "size_left";
    public static final String SIZE_RIGHT_NAME = "size_right";
    public static final String SIZE_TOP_NAME = "size_top";

    /**
     * One lazily built cache per getter; each stays null until its getter first runs.
     */
    private ControlPath gamma;
    private ControlPath gammaRed;
    private ControlPath gammaGreen;
    private ControlPath gammaBlue;
    private ControlPath angleX;
    /**
     * Backing cache for getAngleY, which reads and writes it under this spelling; a rename has to
     * cover all three uses in that method.
     */
    private ControlPath anlgeY;
    private ControlPath sizeBottom;
    private ControlPath sizeLeft;
    private ControlPath sizeRight;
    private ControlPath sizeTop;

    public LayerBlendingPathBuilder() {

    }

    public LayerBlendingPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getGamma() {
        if (gamma == null) {
            gamma = getLocation().append(new ControlPathElementImpl(GAMMA_NAME));
        }
        return gamma;
    }

    public ControlPath getGammaRed() {
        if (gammaRed == null) {
            gammaRed = getLocation().append(new ControlPathElementImpl(GAMMA_RED_NAME));
        }
        return gammaRed;
    }

    public ControlPath getGammaGreen() {
        if (gammaGreen == null) {
            gammaGreen = getLocation().append(new ControlPathElementImpl(GAMMA_GREEN_NAME));
        }
        return gammaGreen;
    }

    public ControlPath getGammaBlue() {
        if (gammaBlue == null) {
            gammaBlue = getLocation().append(new ControlPathElementImpl(GAMMA_BLUE_NAME));
        }
        return gammaBlue;
    }

    public ControlPath getAngleX() {
        if (angleX == null) {
            angleX = getLocation().append(new ControlPathElementImpl(ANGLE_X_NAME));
        }
        return angleX;
    }

    /**
     * Appends ANGLE_Y_NAME, "angle_y", and caches the result in anlgeY.
     */
    public ControlPath getAngleY() {
        if (anlgeY == null) {
            anlgeY = getLocation().append(new ControlPathElementImpl(ANGLE_Y_NAME));
        }
        return anlgeY;
    }

    /**
     * The four size getters follow one pattern and differ only in the appended edge name: bottom,
     * left, right or top.
     */
    public ControlPath getSizeBottom() {
        if (sizeBottom == null) {
            sizeBottom = getLocation().append(new ControlPathElementImpl(SIZE_BOTTOM_NAME));
        }
        return sizeBottom;
    }

    public ControlPath getSizeLeft() {
        if (sizeLeft == null) {
            sizeLeft = getLocation().append(new ControlPathElementImpl(SIZE_LEFT_NAME));
        }
        return sizeLeft;
    }

    public ControlPath getSizeRight() {
        if (sizeRight == null) {
            sizeRight = getLocation().append(new ControlPathElementImpl(SIZE_RIGHT_NAME));
        }
        return sizeRight;
    }

    public ControlPath getSizeTop() {
        if (sizeTop == null) {
            sizeTop = getLocation().append(new ControlPathElementImpl(SIZE_TOP_NAME));
        }
        return sizeTop;
    }
}
