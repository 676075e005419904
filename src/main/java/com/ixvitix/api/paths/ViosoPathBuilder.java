/*
 * Hands out two child builders, one for the warp branch and one for calibration, each rooted at
 * this location plus its element name and made once on first request. Each child caches its own
 * leaves, so getWarp().getEnabled() and getCalibration().getEnabled() give distinct paths ending
 * in warp, enabled and in calibration, enabled.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class ViosoPathBuilder  extends StaticControlPathBuilder {
	
	public static final String WARP_PATH_NAME = "warp";
	public static final String CALIBRATION_PATH_NAME = "calibration";

	private ViosoWarpPathBuilder warpPath;
	private ViosoCalibrationPathBuilder calibrationPath;

	public ViosoPathBuilder() {
		super();
	}

	public ViosoPathBuilder(ControlPath location) {
		super(location);
	}

	public ViosoWarpPathBuilder getWarp() {
		if (this.warpPath == null) {
			this.warpPath = new ViosoWarpPathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(WARP_PATH_NAME)));
		}
		return warpPath;
	}

	public ViosoCalibrationPathBuilder getCalibration() {
		if (this.calibrationPath == null) {
			this.calibrationPath = new ViosoCalibrationPathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(CALIBRATION_PATH_NAME)));
		}
		return calibrationPath;
	}

}
