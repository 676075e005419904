/*
 * Supplies the colour-adjustment control paths beneath a location: gamma, saturation, and
 * brightness and contrast, each of the last two both overall and per red, green and blue channel.
 * Each getter appends its fixed element name to getLocation() on the first call, caches the path
 * in a matching field and returns the cached path on later calls. The getters take no arguments,
 * check nothing and can be called in any order.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerColorPathBuilder extends StaticControlPathBuilder {

    /**
     * Element names used as the last path segment; getBrightnessRed, for example, appends
     * "brightness_red" and getContrastBlue appends "contrast_blue".
     */
    public static final String GAMMA_NAME = "gamma";
    public static final String SATURATION_NAME = "saturation";
    public static final String BRIGHTNESS_NAME = "brightness";
    public static final String BRIGHTNESS_RED_NAME = "brightness_red";
    public static final String BRIGHTNESS_GREEN_NAME = "brightness_green";
    public static final String BRIGHTNESS_BLUE_NAME = "brightness_blue";
    public static final String CONTRAST_NAME = "contrast";
    public static final String CONTRAST_RED_NAME = "contrast_red";
    public static final String CONTRAST_GREEN_NAME = "contrast_green";
    public static final String CONTRAST_BLUE_NAME = "contrast_blue";

    /**
     * One lazily built cache per getter; null means that path has not been requested yet.
     */
    private ControlPath gamma;
    private ControlPath saturation;
    private ControlPath brightness;
    private ControlPath brightnessRed;
    private ControlPath brightnessGreen;
    private ControlPath brightnessBlue;
    private ControlPath contrast;
    private ControlPath contrastRed;
    private ControlPath contrastGreen;
    private ControlPath contrastBlue;

    public LayerColorPathBuilder() {

    }

    public LayerColorPathBuilder(ControlPath location) {
        super(location);
    }

    /**
     * Uses the same "gamma" element name as LayerBlendingPathBuilder; the full path depends on the
     * location each builder was given.
     */
    public ControlPath getGamma() {
        if (gamma == null) {
            gamma = getLocation().append(new ControlPathElementImpl(GAMMA_NAME));
        }
        return gamma;
    }

    /**
     * Saturation has only an overall path here, with no per-channel variants.
     */
    public ControlPath getSaturation() {
        if (saturation == null) {
            saturation = getLocation().append(new ControlPathElementImpl(SATURATION_NAME));
        }
        return saturation;
    }

    /**
     * Overall brightness; the per-channel getters below append "brightness_red",
     * "brightness_green" and "brightness_blue" instead, each into its own cache.
     */
    public ControlPath getBrightness() {
        if (brightness == null) {
            brightness = getLocation().append(new ControlPathElementImpl(BRIGHTNESS_NAME));
        }
        return brightness;
    }

    public ControlPath getBrightnessRed() {
        if (brightnessRed == null) {
            brightnessRed = getLocation().append(new ControlPathElementImpl(BRIGHTNESS_RED_NAME));
        }
        return brightnessRed;
    }

    public ControlPath getBrightnessGreen() {
        if (brightnessGreen == null) {
            brightnessGreen = getLocation().append(new ControlPathElementImpl(BRIGHTNESS_GREEN_NAME));
        }
        return brightnessGreen;
    }

    public ControlPath getBrightnessBlue() {
        if (brightnessBlue == null) {
            brightnessBlue = getLocation().append(new ControlPathElementImpl(BRIGHTNESS_BLUE_NAME));
        }
        return brightnessBlue;
    }

    /**
     * Contrast follows the same overall-plus-three-channels layout as brightness.
     */
    public ControlPath getContrast() {
        if (contrast == null) {
            contrast = getLocation().append(new ControlPathElementImpl(CONTRAST_NAME));
        }
        return contrast;
    }

    public ControlPath getContrastRed() {
        if (contrastRed == null) {
            contrastRed = getLocation().append(new ControlPathElementImpl(CONTRAST_RED_NAME));
        }
        return contrastRed;
    }

    public ControlPath getContrastGreen() {
        if (contrastGreen == null) {
            contrastGreen = getLocation().append(new ControlPathElementImpl(CONTRAST_GREEN_NAME));
        }
        return contrastGreen;
    }

    public ControlPath getContrastBlue() {
        if (contrastBlue == null) {
            contrastBlue = getLocation().append(new ControlPathElementImpl(CONTRAST_BLUE_NAME));
        }
        return contrastBlue;
    }
}
