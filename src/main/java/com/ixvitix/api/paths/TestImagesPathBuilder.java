/*
 * Root of the test image path tree, creating one builder per branch on demand: config, canvas,
 * display, layer, camera calibration and system info. Each is rooted at this location plus a
 * single element and cached in its own field after the first call, so repeated navigation reuses
 * the same objects down the tree. For example, getCanvasCategory().getCanvasGrid() gives location,
 * canvas, canvas_grid.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class TestImagesPathBuilder extends StaticControlPathBuilder{
    public static final String CONFIG_NAME = "config";
    public static final String CANVAS_CATEGORY_NAME = "canvas";
    public static final String DISPLAY_CATEGORY_NAME = "display";
    public static final String LAYER_CATEGORY_NAME = "layer";
    /**
     * These two element names are camelCase, while the names below them, such as system_info, use
     * underscores. The strings are used exactly as written, so any matching path must spell them
     * the same way.
     */
    public static final String CAMERA_CALIBRATION_CATEGORY_NAME = "cameraCalibration";
    public static final String SYSTEM_INFO_CATEGORY_NAME = "systemInfo";
    private TestImageConfigPathBuilder config;
    private TestImageCanvasCategoryPathBuilder canvasCategory;
    private TestImageDisplayCategoryPathBuilder displayCategory;
    private TestImageLayerCategoryPathBuilder layerCategory;
    private TestImageCameraCalibrationCategoryPathBuilder cameraCalibrationCategory;
    private TestImageSystemInfoCategoryPathBuilder systemInfoCategory;

    public TestImagesPathBuilder() {
        super();
    }

    public TestImagesPathBuilder(ControlPath location) {
        super(location);
    }
    
	/**
	 * Declared first but independent of the others: each getter checks only its own field, so the
	 * getters can be called in any order.
	 */
	public TestImageSystemInfoCategoryPathBuilder getSystemInfoCategory() {
		if (this.systemInfoCategory == null) {
			this.systemInfoCategory = new TestImageSystemInfoCategoryPathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(SYSTEM_INFO_CATEGORY_NAME)));
		}
		return systemInfoCategory;
	}

	/**
	 * The config branch returns a builder whose leaf, line_width, is a plain ControlPath rather
	 * than another image builder.
	 */
	public TestImageConfigPathBuilder getConfig() {
		if (this.config == null) {
			this.config = new TestImageConfigPathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(CONFIG_NAME)));
		}
		return config;
	}

	public TestImageCanvasCategoryPathBuilder getCanvasCategory() {
		if (this.canvasCategory  == null) {
			this.canvasCategory = new TestImageCanvasCategoryPathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(CANVAS_CATEGORY_NAME)));
		}
		return canvasCategory;
	}

	public TestImageDisplayCategoryPathBuilder getDisplayCategory() {
		if (this.displayCategory  == null) {
			this.displayCategory = new TestImageDisplayCategoryPathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(DISPLAY_CATEGORY_NAME)));
		}
		return displayCategory;
	}

	public TestImageLayerCategoryPathBuilder getLayerCategory() {
		if (this.layerCategory  == null) {
			this.layerCategory = new TestImageLayerCategoryPathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(LAYER_CATEGORY_NAME)));
		}
		return layerCategory;
	}

	public TestImageCameraCalibrationCategoryPathBuilder getCameraCalibrationCategory() {
		if (this.cameraCalibrationCategory  == null) {
			this.cameraCalibrationCategory = new TestImageCameraCalibrationCategoryPathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(CAMERA_CALIBRATION_CATEGORY_NAME)));
		}
		return cameraCalibrationCategory;
	}
}
