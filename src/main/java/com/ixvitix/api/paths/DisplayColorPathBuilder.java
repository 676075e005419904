/*
 * Gives the control paths for a display's colour settings: gamma, saturation, brightness and
 * contrast, plus alpha_only and alpha_invert. The gamma, brightness and contrast groups each also
 * have red, green and blue variants. Each getter appends one plain element, named by its constant,
 * to the builder's location on its first call and keeps the result in a field. A second call on
 * the same builder therefore returns the identical path. The gamma names match the strings in
 * DisplayBlendingPathBuilder, but the resulting paths differ whenever the two builders sit at
 * different locations.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class DisplayColorPathBuilder extends StaticControlPathBuilder {
	/**
	 * gamma, gamma_red, gamma_green and gamma_blue repeat the strings declared in the blending
	 * builder; changing one here does not change the other.
	 */
	public static final String GAMMA_NAME = "gamma";
	public static final String GAMMA_RED_NAME = "gamma_red";
	public static final String GAMMA_GREEN_NAME = "gamma_green";
	public static final String GAMMA_BLUE_NAME = "gamma_blue";
	/**
	 * Saturation is a single element with no per-channel variants, unlike gamma, brightness and
	 * contrast.
	 */
	public static final String SATURATION_NAME = "saturation";
	public static final String BRIGHTNESS_NAME = "brightness";
	public static final String BRIGHTNESS_RED_NAME = "brightness_red";
	public static final String BRIGHTNESS_GREEN_NAME = "brightness_green";
	public static final String BRIGHTNESS_BLUE_NAME = "brightness_blue";
	public static final String CONTRAST_NAME = "contrast";
	public static final String CONTRAST_RED_NAME = "contrast_red";
	public static final String CONTRAST_GREEN_NAME = "contrast_green";
	public static final String CONTRAST_BLUE_NAME = "contrast_blue";
	public static final String ALPHA_ONLY_NAME = "alpha_only";
	public static final String ALPHA_INVERT_NAME = "alpha_invert";

	/**
	 * There are fifteen cache fields, one per constant above, and each is null until its getter
	 * first runs.
	 */
	private ControlPath gamma;
	private ControlPath gammaRed;
	private ControlPath gammaGreen;
	private ControlPath gammaBlue;
	private ControlPath saturation;
	private ControlPath brightness;
	private ControlPath brightnessRed;
	private ControlPath brightnessGreen;
	private ControlPath brightnessBlue;
	private ControlPath contrast;
	private ControlPath contrastRed;
	private ControlPath contrastGreen;
	private ControlPath contrastBlue;
	private ControlPath alphaOnly;
	private ControlPath alphaInvert;

	public DisplayColorPathBuilder() {
		super();
	}

	public DisplayColorPathBuilder(ControlPath location) {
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

	public ControlPath getSaturation() {
		if (saturation == null) {
			saturation = getLocation().append(new ControlPathElementImpl(SATURATION_NAME));
		}
		return saturation;
	}

	/**
	 * With location L, the first call stores L plus "brightness". The channel getters below each
	 * append their own element to L, not to this path, so brightness_red is a sibling of
	 * brightness rather than a child.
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

	/**
	 * The alpha getters follow the same pattern: alpha_only and alpha_invert are sibling elements
	 * of the colour values under the same location.
	 */
	public ControlPath getAlphaOnly() {
		if (alphaOnly == null) {
			alphaOnly = getLocation().append(new ControlPathElementImpl(ALPHA_ONLY_NAME));
		}
		return alphaOnly;
	}

	public ControlPath getAlphaInvert() {
		if (alphaInvert == null) {
			alphaInvert = getLocation().append(new ControlPathElementImpl(ALPHA_INVERT_NAME));
		}
		return alphaInvert;
	}

}
