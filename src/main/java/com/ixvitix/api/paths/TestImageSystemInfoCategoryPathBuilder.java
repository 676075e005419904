/*
 * Gives one SimpleTestImagePathBuilder child for the system_info branch, rooted at this location
 * plus that element. It is built on the first call and cached for every later one.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class TestImageSystemInfoCategoryPathBuilder extends StaticControlPathBuilder{
    /**
     * TestImagesPathBuilder builds this class under systemInfo, so reached from there the full
     * tail is systemInfo, then system_info.
     */
    public static final String SYSTEM_INFO_NAME = "system_info";
    private SimpleTestImagePathBuilder systemInfo;

    public TestImageSystemInfoCategoryPathBuilder() {
        super();
    }

    public TestImageSystemInfoCategoryPathBuilder(ControlPath location) {
        super(location);
    }
    
	public SimpleTestImagePathBuilder getSystemInfo() {
		if (this.systemInfo == null) {
			this.systemInfo = new SimpleTestImagePathBuilder(
					this.getLocation().append(
							new ControlPathElementImpl(SYSTEM_INFO_NAME)));
		}
		return systemInfo;
	}
}
