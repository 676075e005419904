/*
 * Hands out a SimpleTestImagePathBuilder for each of seven display test images, each rooted at
 * this location plus one element name. Each child is built on its first request and kept in its
 * own field, so the same builder comes back on later calls. Each getter checks only its own field,
 * so they can be called in any order.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class TestImageDisplayCategoryPathBuilder extends StaticControlPathBuilder{
    /**
     * Unlike its neighbours, this constant has no _NAME suffix and its value does not start with
     * display_, so the child path is the location plus blend_areas.
     */
    public static final String DISPLAY_BLEND_AREAS = "blend_areas";
    public static final String DISPLAY_BORDERS_NAME = "display_borders";
    public static final String DISPLAY_NUMBERS_NAME = "display_numbers";
    public static final String DISPLAY_GRID_NAME = "display_grid";
    /**
     * selected_display_grid and display_grid are distinct elements, which gives two separate child
     * roots side by side.
     */
    public static final String SELECTED_DISPLAY_GRID_NAME = "selected_display_grid";
    public static final String CONTROL_POINTS_NAME = "control_points";
    /**
     * The element text is display_30bpp while the getter is spelled getDisplay30Bpp, so search for
     * both when tracing this path.
     */
    public static final String DISPLAY_30BPP_NAME = "display_30bpp";
    private SimpleTestImagePathBuilder blendAreas;
    private SimpleTestImagePathBuilder displayBorders;
    private SimpleTestImagePathBuilder displayNumbers;
    private SimpleTestImagePathBuilder displayGrid;
    private SimpleTestImagePathBuilder selectedDisplayGrid;
    private SimpleTestImagePathBuilder controlPoints;
    private SimpleTestImagePathBuilder display30Bpp;

    public TestImageDisplayCategoryPathBuilder() {
        super();
    }

    public TestImageDisplayCategoryPathBuilder(ControlPath location) {
        super(location);
    }
    
	/**
	 * Example: if getLocation() were display, the child's root would be display, then blend_areas,
	 * built once and reused after that.
	 */
	public SimpleTestImagePathBuilder getBlendAreas() {
		if (this.blendAreas == null) {
			this.blendAreas = new SimpleTestImagePathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(DISPLAY_BLEND_AREAS)));
		}
		return blendAreas;
	}

	public SimpleTestImagePathBuilder getDisplayBorders() {
		if (this.displayBorders == null) {
			this.displayBorders = new SimpleTestImagePathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(DISPLAY_BORDERS_NAME)));
		}
		return displayBorders;
	}

	public SimpleTestImagePathBuilder getDisplayNumbers() {
		if (this.displayNumbers == null) {
			this.displayNumbers = new SimpleTestImagePathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(DISPLAY_NUMBERS_NAME)));
		}
		return displayNumbers;
	}

	public SimpleTestImagePathBuilder getDisplayGrid() {
		if (this.displayGrid == null) {
			this.displayGrid = new SimpleTestImagePathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(DISPLAY_GRID_NAME)));
		}
		return displayGrid;
	}

	public SimpleTestImagePathBuilder getSelectedDisplayGrid() {
		if (this.selectedDisplayGrid == null) {
			this.selectedDisplayGrid = new SimpleTestImagePathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(SELECTED_DISPLAY_GRID_NAME)));
		}
		return selectedDisplayGrid;
	}

	/**
	 * Each getter uses the same check-null-then-cache pattern, so a new image type needs a
	 * constant, a field and a getter shaped like this one.
	 */
	public SimpleTestImagePathBuilder getControlPoints() {
		if (this.controlPoints == null) {
			this.controlPoints = new SimpleTestImagePathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(CONTROL_POINTS_NAME)));
		}
		return controlPoints;
	}

	public SimpleTestImagePathBuilder getDisplay30Bpp() {
		if (this.display30Bpp == null) {
			this.display30Bpp = new SimpleTestImagePathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(DISPLAY_30BPP_NAME)));
		}
		return display30Bpp;
	}
}
