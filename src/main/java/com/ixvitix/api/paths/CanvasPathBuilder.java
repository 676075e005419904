package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

/**
 * Builder for the JSON path "canvas1" . Supports the following values:
 * <ul>
 * <li/>"warp_focus":WarpFocus
 * <li/>"display_focus":DisplayFocus
 * <li/>"test_images":TestImages
 * <li/>"vioso":Vioso
 * </ul>
 */
public class CanvasPathBuilder extends StaticControlPathBuilder
{
	// ---------- Constants

	/**
	 * The "warp_focus" path element.
	 */
	public static final String WARP_FOCUS_NAME = "warp_focus";

	/**
	 * The "display_focus" path element.
	 */
	public static final String DISPLAY_FOCUS_NAME = "display_focus";

	/**
	 * The "vioso" path element.
	 */
	public static final String VIOSO_NAME = "vioso";

	/**
	 * The "test_images" path element.
	 */
	public static final String TEST_IMAGES_NAME = "test_images";

	// ---------- State

	/**
	 * Warp Focus path.
	 */
	private WarpFocusPathBuilder warpFocus;

	/**
	 * Display Focus path.
	 */
	private DisplayFocusPathBuilder displayFocus;

	/**
	 * Vioso path.
	 */
	private ViosoPathBuilder vioso;

	/**
	 * Test images path.
	 */
	private TestImagesPathBuilder testImages;

	// ---------- Constructor/initialiser

	/**
	 * Creates a new instance that builds paths relative to the top of the path.
	 */
	public CanvasPathBuilder()
	{
		// With no location, each child builder is rooted at its bare element name, e.g.
		// "warp_focus".
		super();
	}

	/**
	 * Creates a new instance that builds paths relative to the provided location
	 * path.
	 *
	 * @param location The location relative to this builder instance
	 */
	public CanvasPathBuilder(ControlPath location)
	{
		super(location);
	}

	// ---------- Implementation

	/**
	 * Gets the warp focus path.
	 *
	 * @return The warp focus path.
	 */
	public WarpFocusPathBuilder getWarpFocus()
	{
		// Each sub-builder is created once and reused, so the paths it caches internally are also
		// shared by all callers.
		if (this.warpFocus == null)
		{
			// The child's location is this canvas location plus "warp_focus". The child's own
			// getters append beneath that.
			this.warpFocus = new WarpFocusPathBuilder(this.getLocation().append(
				new ControlPathElement[]
					{
						new ControlPathElementImpl(WARP_FOCUS_NAME),
					}));
		}

		return this.warpFocus;
	}

	/**
	 * Gets the display focus path.
	 *
	 * @return The display focus path.
	 */
	public DisplayFocusPathBuilder getDisplayFocus()
	{
		if (this.displayFocus == null)
		{
			// This uses the same lazy pattern. "display_focus" sits beside "warp_focus" directly
			// under the canvas.
			this.displayFocus = new DisplayFocusPathBuilder(this.getLocation()
				.append(new ControlPathElement[]
					{
						new ControlPathElementImpl(DISPLAY_FOCUS_NAME),
					}));
		}

		return this.displayFocus;
	}

	/**
	 * Gets the vioso path.
	 *
	 * @return The vioso path.
	 */
	public ViosoPathBuilder getVioso()
	{
		if (this.vioso == null)
		{
			// This builder is rooted under the canvas. Its path differs from the one returned by
			// ControlModelPathBuilder.getVioso, which sits directly under that builder's location.
			this.vioso = new ViosoPathBuilder(this.getLocation().append(new ControlPathElement[]
				{
					new ControlPathElementImpl(VIOSO_NAME),
				}));
		}

		return this.vioso;
	}

	/**
	 * Gets the test images path.
	 *
	 * @return The test images path.
	 */
	public TestImagesPathBuilder getTestImages()
	{
		if (this.testImages == null)
		{
			// With a canvas location of "canvas1", every test image path starts with
			// "canvas1.test_images".
			this.testImages = new TestImagesPathBuilder(this.getLocation().append(
				new ControlPathElement[]
					{
						new ControlPathElementImpl(TEST_IMAGES_NAME),
					}));
		}

		return this.testImages;
	}
}
