/*
 * Gives one child builder for the camera_calibration_positions branch: a
 * SimpleTestImagePathBuilder rooted at this location plus that element.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class TestImageCameraCalibrationCategoryPathBuilder extends StaticControlPathBuilder{
    public static final String CAMERA_CALIBRATION_POSITIONS_NAME = "camera_calibration_positions";
    private SimpleTestImagePathBuilder cameraCalibrationPositions;

    public TestImageCameraCalibrationCategoryPathBuilder() {
        super();
    }

    public TestImageCameraCalibrationCategoryPathBuilder(ControlPath location) {
        super(location);
    }
    
	/**
	 * Made on the first call and cached, so every later call returns the same child builder and
	 * any paths it has stored. The child's root is fixed from getLocation() at that moment.
	 */
	public SimpleTestImagePathBuilder getCameraCalibrationPositions() {
		if (this.cameraCalibrationPositions == null) {
			this.cameraCalibrationPositions = new SimpleTestImagePathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(CAMERA_CALIBRATION_POSITIONS_NAME)));
		}
		return cameraCalibrationPositions;
	}
}
