package com.ixvitix.api.geometry.group;

import com.ixvitix.api.geometry.RotatedRectangleShape;

import java.awt.geom.AffineTransform;
import java.util.List;

/**
 * Base {@link RectangleGroup} implementation that delegates everything to the provided delegate.
 * This implementation is meant to be sub-classed in order to override specific methods only.
 */
public class BaseRectangleGroupDecorator implements RectangleGroup {

	/**
	 * Private with no accessor, so subclasses reach the wrapped group only through the super
	 * methods they do not override.
	 */
	private final RectangleGroup delegate;

	/**
	 * Create a rectangle group decorator. Methods of this implementation always delegate into the provided delegate.
	 * 
	 * @param delegate the group to delegate all method calls into, not Null
	 */
	protected BaseRectangleGroupDecorator(RectangleGroup delegate) {
		// Checked only when assertions are enabled; otherwise a null delegate is stored and fails
		// on the first call.
		assert delegate != null : "Null delegate";
		this.delegate = delegate;
	}

	@Override
	public RotatedRectangleShape getBoundingBoxInSourceCoords() {
		return delegate.getBoundingBoxInSourceCoords();
	}

	@Override
	public List<GroupedRectangle> getGroupedRectangles() {
		return delegate.getGroupedRectangles();
	}

	@Override
	public AffineTransform getToGroupTransform() {
		return delegate.getToGroupTransform();
	}

	@Override
	public AffineTransform getToSourceTransform() {
		return delegate.getToSourceTransform();
	}

	@Override
	public boolean isUniform() {
		return delegate.isUniform();
	}

}
