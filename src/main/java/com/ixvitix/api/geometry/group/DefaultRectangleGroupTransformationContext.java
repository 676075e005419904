package com.ixvitix.api.geometry.group;

import com.ixvitix.api.geometry.ImmutableRotatedRectangleShape;
import com.ixvitix.api.geometry.RotatedRectangleShape;
import com.ixvitix.api.geometry.boundingbox.BoundingBoxTransformationInput;
import com.ixvitix.api.geometry.boundingbox.BoundingBoxTransformationInputAdapter;
import com.ixvitix.api.geometry.scaling.BoundScalingHandle;
import com.ixvitix.api.geometry.scaling.BoundScalingTransformationInput;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Default {@link RectangleGroupTransformationContext} implementation.
 */
public class DefaultRectangleGroupTransformationContext implements RectangleGroupTransformationContext {

	private final RectangleGroup rectangleGroup;
	private final BoundScalingTransformationInput relativeInput;
	private final BoundingBoxTransformationInputAdapter boundingBoxInput;
	private final RectangleGroupTransformer transformer;
	private final PropertyChangeListener inputListener;
	private List<RotatedRectangleShape> transformedRectangles;
	
	/**
	 * Create a transformation context based on the provided source rectangle group and the relative transform input.
	 * 
	 * @param rectangleGroup the rectangle group the context will be working for
	 * @param input the relative transformation input to use, not null
	 * @param transformer the rectangle group transformer to use, not null
	 */
	protected DefaultRectangleGroupTransformationContext(RectangleGroup rectangleGroup, 
			BoundScalingTransformationInput input, RectangleGroupTransformer transformer) {
		assert rectangleGroup != null : "Null rectangle group";
		assert input != null : "Null input";
		assert transformer != null : "Null transformer";
		
		this.rectangleGroup = rectangleGroup;
		this.relativeInput = input;
		this.transformer = transformer;
		// Kept in a field so the very same instance can be removed in destroy.
		this.inputListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Invalidate on any property change of the input
				invalidateTransformedRectangles();
			}
		};
	
		// The adapter takes the group's bounding box once, at construction.
		this.boundingBoxInput = new BoundingBoxTransformationInputAdapter(rectangleGroup.getBoundingBoxInSourceCoords(),
				this.relativeInput);
	}
	
	/**
	 * Default factory method, used to create a new context. The context should be explicitly destroyed when no longer needed
	 * to make sure its event listeners are properly removed.
	 * 
	 * @param rectangleGroup the rectangle group the context will be working for
	 * @param input the relative transformation input to use, not null
	 * @param transformer the rectangle group transformer to use, not null
	 * @return a newly create context, initialized to be used
	 */
	public static DefaultRectangleGroupTransformationContext create(RectangleGroup rectangleGroup, 
			BoundScalingTransformationInput input, RectangleGroupTransformer transformer) {
		DefaultRectangleGroupTransformationContext context = new DefaultRectangleGroupTransformationContext(rectangleGroup, input, transformer);
		// Listeners are attached only after construction completes; a context made with the
		// constructor alone is never invalidated by input changes.
		context.initialize();
		return context;
	}
	
	/**
	 * Initialize the context, to add all the necessary listeners. 
	 */
	private void initialize() {
		// First add as a listener of the input
		this.relativeInput.addPropertyChangeListener(inputListener);
		
		// Then tell the bounding box input adapter to initialize as well
		this.boundingBoxInput.initialize();
	}
	
	@Override
	public RectangleGroup getRectangleGroup() {
		return rectangleGroup;
	}

	@Override
	public BoundScalingHandle getBoundScalingHandle() {
		// The same input object serves as both the scaling handle and the relative input.
		return relativeInput;
	}

	@Override
	public BoundScalingTransformationInput getRelativeInput() {
		return relativeInput;
	}
	
	@Override
	public BoundingBoxTransformationInput getBoundingBoxInput() {
		return boundingBoxInput;
	}

	@Override
	public RectangleGroupTransformer getTransformer() {
		return transformer;
	}

	@Override
	public List<RotatedRectangleShape> getTransformedRectangles() {
		// Null marks a stale cache; it is rebuilt from the current input on the next call.
		if (transformedRectangles == null) {
			// Get the transformed rectangles
			List<RotatedRectangleShape> rawTransformedRectangles = transformer.transform(rectangleGroup, relativeInput);
			
			// Make the result immutable
			this.transformedRectangles = ImmutableRotatedRectangleShape.createImmutableList(rawTransformedRectangles);
		}
		return transformedRectangles;
	}
	
	/**
	 * This method invalidates the transformed rectangles.
	 */
	private void invalidateTransformedRectangles() {
		// Recomputation is deferred to the next getTransformedRectangles call.
		this.transformedRectangles = null;
	}
	
	/**
	 * Undoes initialize in reverse order. After destroy the cache is no longer invalidated, so
	 * later calls may return results for an outdated input.
	 */
	@Override
	public void destroy() {
		// Destroy the bounding box input helper
		this.boundingBoxInput.destroy();
		
		// Lastly remove the listener itself
		this.relativeInput.removePropertyChangeListener(inputListener);
	}
	
}
