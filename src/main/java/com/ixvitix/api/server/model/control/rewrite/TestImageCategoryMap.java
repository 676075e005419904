/*
 * Holds a fixed lookup from test image names to category names, built once when the class loads
 * and read through one shared instance. The constructor fills the name-to-category map, then
 * derives the set of distinct categories from its values, so both lookups answer from data that is
 * not modified after construction.
 */
package com.ixvitix.api.server.model.control.rewrite;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps test image names to their corresponding categories.
 */
public final class TestImageCategoryMap
{
    /**
     * Keys are image names and values are category names; filled only by
     * buildTestImagePlacementMap during construction.
     */
    private final Map<String,String> testImagePlacementMap = new HashMap<String,String>();
    /**
     * Distinct category names, e.g. the three "canvas" entries collapse to one member.
     */
    private final Set<String> categoryNames;
    
    private TestImageCategoryMap()
    {
        buildTestImagePlacementMap();
        // Must follow the build step: taken from an empty map it would leave every isCategory call
        // false.
        categoryNames = new HashSet<String>(testImagePlacementMap.values());
    }
    
    private static final TestImageCategoryMap instance = new TestImageCategoryMap();
    public static TestImageCategoryMap getInstance()
    {
        return instance;
    }
    
    /**
     * Returns null for any name not put in the map below, e.g. "canvas_red".
     */
    public String getCategoryForImage(String imageName)
    {
        return testImagePlacementMap.get(imageName);
    }
    
    public boolean isCategory(String categoryName)
    {
        return categoryNames.contains(categoryName);
    }

    /**
     * A repeated key would overwrite its earlier category, since HashMap.put replaces the value.
     */
    private void buildTestImagePlacementMap()
    {
        //Canvas
        testImagePlacementMap.put("canvas_grid", "canvas");
        testImagePlacementMap.put("canvas_lines", "canvas");
        testImagePlacementMap.put("canvas_blue", "canvas");
        
        //Display
        testImagePlacementMap.put("blend_areas", "display");
        testImagePlacementMap.put("display_borders", "display");
        testImagePlacementMap.put("display_numbers", "display");
        testImagePlacementMap.put("display_grid", "display");
        testImagePlacementMap.put("selected_display_grid", "display");
        testImagePlacementMap.put("control_points", "display");

        //Layer
        testImagePlacementMap.put("layer_borders", "layer");
        testImagePlacementMap.put("layer_numbers", "layer");

        //cameraCalibration
        testImagePlacementMap.put("camera_calibration_positions", "cameraCalibration");
        
        //miscellaneous
        testImagePlacementMap.put("display_30bpp", "display");
        testImagePlacementMap.put("system_info", "systemInfo");
    }
}
