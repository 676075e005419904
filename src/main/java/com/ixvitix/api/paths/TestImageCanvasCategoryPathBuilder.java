/*
 * Hands out child builders for three canvas test images: grid and blue as
 * SimpleTestImagePathBuilder, and lines as CanvasLinesTestImagePathBuilder. Each child is rooted
 * at this location plus its own element name, made once on first request and then cached.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class TestImageCanvasCategoryPathBuilder extends StaticControlPathBuilder{
    public static final String CANVAS_GRID_NAME = "canvas_grid";
    public static final String CANVAS_LINES_NAME = "canvas_lines";
    public static final String CANVAS_BLUE_NAME = "canvas_blue";
    private SimpleTestImagePathBuilder canvasGrid;
    private CanvasLinesTestImagePathBuilder canvasLines;
    private SimpleTestImagePathBuilder canvasBlue;

    public TestImageCanvasCategoryPathBuilder() {
        super();
    }

    public TestImageCanvasCategoryPathBuilder(ControlPath location) {
        super(location);
    }
    
	/**
	 * Example: if getLocation() were canvas, the child's root would be canvas, then canvas_grid.
	 */
	public SimpleTestImagePathBuilder getCanvasGrid() {
		if (this.canvasGrid == null) {
			this.canvasGrid = new SimpleTestImagePathBuilder(this.getLocation().append(
							new ControlPathElementImpl(CANVAS_GRID_NAME)));
		}
		return canvasGrid;
	}

	/**
	 * This is the only getter here that returns CanvasLinesTestImagePathBuilder rather than
	 * SimpleTestImagePathBuilder, and its field type must match that return type.
	 */
	public CanvasLinesTestImagePathBuilder getCanvasLines() {
		if (this.canvasLines == null) {
			this.canvasLines = new CanvasLinesTestImagePathBuilder(this.getLocation().append(
							new ControlPathElementImpl(CANVAS_LINES_NAME)));
		}
		return canvasLines;
	}

	public SimpleTestImagePathBuilder getCanvasBlue() {
		if (this.canvasBlue == null) {
			this.canvasBlue = new SimpleTestImagePathBuilder(this.getLocation().append(
							new ControlPathElementImpl(CANVAS_BLUE_NAME)));
		}
		return canvasBlue;
	}
}
