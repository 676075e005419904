/*
 * Hands out SimpleTestImagePathBuilder children for the layer_borders and layer_numbers branches,
 * each rooted at this location plus its element name. Both are made on first request and cached in
 * fields, so repeated calls return the same child and any paths it has already cached.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class TestImageLayerCategoryPathBuilder extends StaticControlPathBuilder{
	
    public static final String LAYER_BORDERS_NAME = "layer_borders";
    public static final String LAYER_NUMBERS_NAME = "layer_numbers";
    private SimpleTestImagePathBuilder layerBorders;
    private SimpleTestImagePathBuilder layerNumbers;

    public TestImageLayerCategoryPathBuilder() {
        super();
    }

    public TestImageLayerCategoryPathBuilder(ControlPath location) {
        super(location);
    }

	public SimpleTestImagePathBuilder getLayerBorders() {
		if (this.layerBorders == null) {
			this.layerBorders = new SimpleTestImagePathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(LAYER_BORDERS_NAME)));
		}
		return layerBorders;
	}

	/**
	 * Independent of getLayerBorders: calling one does not build the other.
	 */
	public SimpleTestImagePathBuilder getLayerNumbers() {
		if (this.layerNumbers == null) {
			this.layerNumbers = new SimpleTestImagePathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(LAYER_NUMBERS_NAME)));
		}
		return layerNumbers;
	}
}
