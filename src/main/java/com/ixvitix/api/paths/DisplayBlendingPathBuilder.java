/*
 * Gives the control paths for a display's blending settings: overall and per-channel gamma, x and
 * y angles, and a size for each of the four edges. Every getter appends one plain element, named
 * by the matching constant, to the builder's location on its first call. It caches the resulting
 * ControlPath in a field. The getters share nothing but that location, so they can be called in
 * any order.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class DisplayBlendingPathBuilder extends StaticControlPathBuilder {
	public static final String GAMMA_NAME = "gamma";
	/**
	 * Channel names are the base name plus an underscore and the colour, as in gamma_red.
	 */
	public static final String GAMMA_RED_NAME = "gamma_red";
	public static final String GAMMA_GREEN_NAME = "gamma_green";
	public static final String GAMMA_BLUE_NAME = "gamma_blue";
	public static final String ANGLE_X_NAME = "angle_x";
	public static final String ANGLE_Y_NAME = "angle_y";
	/**
	 * Edge names are size_ followed by the edge, giving size_bottom, size_left, size_right and
	 * size_top.
	 */
	public static final String SIZE_BOTTOM_NAME = "size_bottom";
	public static final String SIZE_LEFT_NAME = "size_left";
	public static final String SIZE_RIGHT_NAME = "size_right";
	public static final String SIZE_TOP_NAME = "size_top";

	private ControlPath gamma;
	private ControlPath gammaRed;
	private ControlPath gammaGreen;
	private ControlPath gammaBlue;
	private ControlPath angleX;
	/**
	 * This is the cache for getAngleY; the field is spelled anlgeY, and that spelling must be kept
	 * when editing the getter.
	 */
	private ControlPath anlgeY;
	private ControlPath sizeBottom;
	private ControlPath sizeLeft;
	private ControlPath sizeRight;
	private ControlPath sizeTop;

	public DisplayBlendingPathBuilder() {
		super();
	}

	public DisplayBlendingPathBuilder(ControlPath location) {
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
	 * Reads and writes the anlgeY field, while the element appended is still "angle_y".
	 */
	public ControlPath getAngleY() {
		if (anlgeY == null) {
			anlgeY = getLocation().append(new ControlPathElementImpl(ANGLE_Y_NAME));
		}
		return anlgeY;
	}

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
