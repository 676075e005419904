/*
 * Supplies the composition control paths beneath a location: draw mode, intensity, scale and scale
 * height, x, y and z position, rotation and rotation speed, deinterlacing and sampler quality.
 * Each getter appends its fixed element name to getLocation() on the first call, keeps the path in
 * its own field and returns that same path on later calls. Nothing is validated and the getters
 * are independent of call order.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerCompositionPathBuilder extends StaticControlPathBuilder {

    /**
     * Element names used as the last path segment; most match their constant, but
     * SCALE_HEIGHT_NAME is the short "scale_h".
     */
    public static final String DRAW_MODE_NAME = "draw_mode";
    public static final String INTENSITY_NAME = "intensity";
    public static final String SCALE_NAME = "scale";
    public static final String SCALE_HEIGHT_NAME = "scale_h";
    public static final String X_NAME = "x";
    public static final String Y_NAME = "y";
    public static final String Z_NAME = "z";
    public static final String ROTATION_NAME = "rotation";
    public static final String ROTATION_SPEED_NAME = "rotation_speed";
    public static final String DEINTERLACING_NAME = "deinterlacing";
    public static final String SAMPLER_QUALITY_NAME = "sampler_quality";

    /**
     * Lazily filled caches, one per getter; each stays null until its getter first runs.
     */
    private ControlPath drawMode;
    private ControlPath intensity;
    private ControlPath scale;
    private ControlPath scaleHeight;
    private ControlPath x;
    private ControlPath y;
    private ControlPath z;
    private ControlPath rotation;
    private ControlPath rotationSpeed;
    private ControlPath deinterlacing;
    private ControlPath samplerQuality;

    public LayerCompositionPathBuilder() {

    }

    public LayerCompositionPathBuilder(ControlPath location) {
        super(location);
    }

    public ControlPath getDrawMode() {
        if (drawMode == null) {
            drawMode = getLocation().append(new ControlPathElementImpl(DRAW_MODE_NAME));
        }
        return drawMode;
    }

    public ControlPath getIntensity() {
        if (intensity == null) {
            intensity = getLocation().append(new ControlPathElementImpl(INTENSITY_NAME));
        }
        return intensity;
    }

    public ControlPath getScale() {
        if (scale == null) {
            scale = getLocation().append(new ControlPathElementImpl(SCALE_NAME));
        }
        return scale;
    }

    /**
     * Appends the short element "scale_h", so the resulting path ends in "scale_h" rather than
     * "scale_height".
     */
    public ControlPath getScaleHeight() {
        if (scaleHeight == null) {
            scaleHeight = getLocation().append(new ControlPathElementImpl(SCALE_HEIGHT_NAME));
        }
        return scaleHeight;
    }

    /**
     * getX, getY and getZ append the single-letter elements "x", "y" and "z", each into its own
     * cache.
     */
    public ControlPath getX() {
        if (x == null) {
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

    public ControlPath getZ() {
        if (z == null) {
            z = getLocation().append(new ControlPathElementImpl(Z_NAME));
        }
        return z;
    }

    public ControlPath getRotation() {
        if (rotation == null) {
            rotation = getLocation().append(new ControlPathElementImpl(ROTATION_NAME));
        }
        return rotation;
    }

    /**
     * Builds a separate "rotation_speed" element with its own cache, independent of the path that
     * getRotation returns.
     */
    public ControlPath getRotationSpeed() {
        if (rotationSpeed == null) {
            rotationSpeed = getLocation().append(new ControlPathElementImpl(ROTATION_SPEED_NAME));
        }
        return rotationSpeed;
    }

    public ControlPath getDeinterlacing() {
        if (deinterlacing == null) {
            deinterlacing = getLocation().append(new ControlPathElementImpl(DEINTERLACING_NAME));
        }
        return deinterlacing;
    }

    public ControlPath getSamplerQuality() {
        if (samplerQuality == null) {
            samplerQuality = getLocation().append(new ControlPathElementImpl(SAMPLER_QUALITY_NAME));
        }
        return samplerQuality;
    }

}
