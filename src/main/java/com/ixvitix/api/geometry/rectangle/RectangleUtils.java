package com.ixvitix.api.geometry.rectangle;

import com.ixvitix.api.geometry.RotatedRectangleShape;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Part of the api.geometry.rectangle classes that hold the interface for controlling
 * the textbox and images, i.e. the drag, rotate and resize drag controls.
 */
public class RectangleUtils {

	private static final Logger log = LoggerFactory.getLogger(RectangleUtils.class);

	
	// speed factor applied to resizing when slowed down
	public static final double RESIZE_SLOW_CHANGE_RATIO = 0.25;

	private RectangleUtils() {
		// no instances
	}

	/**
	 * A rectangle is about to be resized from point (anchor) into point (currentDrag).
	 * Compute the new rectangle.
	 */
	public static LayerValues rectangleResized(double anchorX, double anchorY, double currentDragPosX, double currentDragPosY, LayerValues initialLayer,
			RectangleInteractionType type, boolean slowDown, boolean aspectRatioLock) {
		// initialLayer must be CENTER based, or the conversion below throws. Here the angle is 0,
		// so the drag points are used unrotated.
		RectangleValues initial = new RectangleValues(initialLayer);
		RectangleValues resized = rectangleResized(anchorX, anchorY, currentDragPosX, currentDragPosY, initial, type, slowDown, aspectRatioLock);
		LayerValues converted = convertRectangleResizeResultToLayer(initialLayer, resized, aspectRatioLock);
		return converted;
	}
	
	// convenience overload taking points
	public static RectangleValues rectangleResized(Point2D.Double anchor, Point2D.Double currentDragPos, RectangleValues initial,
			RectangleInteractionType type, boolean slowDown, boolean aspectRatioLock) {
		return rectangleResized(anchor.getX(), anchor.getY(), currentDragPos.getX(), currentDragPos.getY(), initial, type, slowDown,
				aspectRatioLock);
	}
	
	public static RectangleValues rectangleResized(double anchorX, double anchorY, double currentDragPosX, double currentDragPosY, RectangleValues values,
			RectangleInteractionType type, boolean slowDown, boolean aspectRatioLock) {		
		return rectangleResized(anchorX, anchorY, currentDragPosX, currentDragPosY, values, type, slowDown, aspectRatioLock, 0);
	}

	
	/**
	 * anchor is where the drag started and currentDragPos is where it is now. angle is in degrees.
	 * Only the eight RESIZE types are accepted; others throw IllegalArgumentException. The result
	 * uses the same PositionLocation as values.
	 */
	public static RectangleValues rectangleResized(double anchorX, double anchorY, double currentDragPosX, double currentDragPosY, 
						RectangleValues values, RectangleInteractionType type, boolean slowDown, boolean aspectRatioLock, double angle) {

		// Works in CENTER, so moving the center by half the size change keeps the opposite side
		// fixed.
		RectangleValues initial = values.to(PositionLocation.CENTER);		
		
		// rotate anchor and current point for angle if needed
		if (Double.compare(0, angle) != 0) {
			AffineTransform transform = new AffineTransform();
			transform.rotate(-Math.toRadians(angle));
			
			Point2D.Double point = new Point2D.Double(anchorX, anchorY);
			transform.transform(point, point);
			anchorX = point.getX();
			anchorY = point.getY();
			
			point = new Point2D.Double(currentDragPosX, currentDragPosY);
			transform.transform(point, point);
			currentDragPosX = point.getX();
			currentDragPosY = point.getY();
		}
			
		// perform bidirectional scale from corner of rectangle into currentDrag point
		
		double dirX = 1;
		double dirY = 1;
		
		// The sign makes an outward drag grow the rectangle. West and south use -1, so north is +y
		// and east is +x.
		switch (type) {
			case RESIZE_NORTH_WEST:
				dirX = -1;
				break;
				
			case RESIZE_NORTH_EAST:
				break;

			case RESIZE_SOUTH_WEST:
				dirY = -1;
				dirX = -1;
				break;				

			case RESIZE_SOUTH_EAST:
				dirY = -1;
				break;	
	
			case RESIZE_WEST:
				dirX = -1;
				break;				

			case RESIZE_EAST:
				break;

			case RESIZE_NORTH:
				break;

			case RESIZE_SOUTH:
				dirY = -1;
				break;
				
			default:
				throw new IllegalArgumentException("Unknown type " + type);
		}

		// slow change speed
		double speedModifier = slowDown ? RESIZE_SLOW_CHANGE_RATIO : 1;		
		
		// currentDrag can be on any side of anchor
		double mX = dirX * (currentDragPosX - anchorX);
		
		// This ratio comes from the initial rectangle. A height of 0 makes it infinite, so mY
		// becomes 0 for any finite mX.
		double ar = initial.getWidth() / initial.getHeight();

		double mY;
		if (aspectRatioLock) {
			// With the lock, the height change follows the width change. For example, 200x100
			// gives ar 2, and mX 40 gives mY 20. The side cases below compute their own change and
			// do not use this value.
			mY = mX / ar;
		} else {
			mY = dirY * (currentDragPosY - anchorY);
		}
				
		// apply speed modifier	after computing of side distances from anchor
		double mouseXChange = mX * speedModifier;
		double mouseYChange = mY * speedModifier;
		
		// several modes of change are needed here to keep the changed shape in one region so it does
		// not escape to left/right/top/bottom.
		
		double newWidth = initial.width;
		double newHeight = initial.height;
		double newX = initial.x;
		double newY = initial.y;

		switch (type) {
			// simple 2 axes zoom while keeping central point of the shape
			case  RESIZE_NORTH_WEST:
			case  RESIZE_NORTH_EAST:
			case  RESIZE_SOUTH_WEST:
			case  RESIZE_SOUTH_EAST:
			{
				// For a width of 100 at x 0, dragging NE by 20 gives width 120 and x 10. The left
				// edge stays at -50.
				double widthChange = mouseXChange;
				double heightChange = mouseYChange;

				newWidth = initial.getWidth() + widthChange;
				newHeight = initial.getHeight() + heightChange;				

				// offset x position by width change * direction. If dir is > 0 then we need
				// to move center in right hand floating point direction, etc. 
				newX = initial.getX() + (dirX * widthChange / 2);
				newY = initial.getY() + (dirY * heightChange/ 2);
	
			}
			break;
			
			// just increase side left - scale X
			case RESIZE_WEST: {
				
				// scale in X direction from maximum point of a side			
				newWidth = initial.getWidth() + (anchorX - currentDragPosX) * speedModifier;

				// simple scale in x direction keeping aspect ratio
				if (aspectRatioLock) {
					// Height scales by the same ratio while the center y stays put, so height
					// grows evenly above and below.
					newHeight = initial.getHeight() * (newWidth / initial.getWidth());
				}
				
				// move the center by half the width change so the opposite side stays in place
				double widthChange = initial.getWidth() - newWidth;
				// This is negative when growing. For example, width 100 to 120 moves the center by
				// -10, and the right edge stays at 50.
				newX = initial.getX() + widthChange / 2;

			}
			break;
					
			// just increase side right - scale X
			case RESIZE_EAST: {
				// scale in X direction from minimum point of a side		
				newWidth = initial.getWidth() + (currentDragPosX - anchorX) * speedModifier;
			
				// simple scale in x direction keeping aspect ratio
				if (aspectRatioLock) {
					newHeight = initial.height * (newWidth / initial.width);
				}
				
				double widthChange = newWidth - initial.getWidth();
				newX = initial.getX() + widthChange / 2;
				
			}
			break;
				
			// just increase side top - scale Y
			case RESIZE_NORTH: {
				// scale in Y direction from minimum point of a side						
				newHeight = initial.getHeight() + (currentDragPosY - anchorY) * speedModifier;
				if (aspectRatioLock) {
					newWidth = (newHeight / initial.getHeight()) * initial.getWidth();
				}
				
				double heightChange = newHeight - initial.getHeight();
				newY = initial.getY() + heightChange / 2;				
			}				
			break;				
				
				
			// just increase side bottom - scale Y
			case RESIZE_SOUTH: {
				// scale in Y direction from maximum point of a side, mirrored to RESIZE_NORTH
				newHeight = initial.height + (anchorY - currentDragPosY) * speedModifier;	
				if (aspectRatioLock) {
					newWidth = (newHeight / initial.height) * initial.width;
				}
				
				double heightChange = initial.getHeight() - newHeight;
				newY = initial.getY() + heightChange / 2;
				
			}
			break;	
			
			default:
				throw new IllegalArgumentException("Unknown type " + type);
		}	

		// expressed in scale coordinates of width, height and x and y
        RectangleValues rectangleValues = new RectangleValues(newX, newY, newWidth, newHeight, PositionLocation.CENTER);
        // Converts back so the caller gets the same position semantics it passed in.
        RectangleValues to = rectangleValues.to(values.getPositionLocation());
        
        return to;	
	}

	/**
	 * Convert rectangle resize result to layer values.
	 * @param initialLayerValues contains required attributes as background for computation.
	 * @param r rectangle values after transformation.
	 * @return layerValues from rectangle values 
	 */
	public static LayerValues convertRectangleResizeResultToLayer(LayerValues initialLayerValues, RectangleValues r, 
			boolean aspectRatioLock)
	{
		// scale and scaleHeight are derived from a CENTER layer, so other locations are rejected.
		if (initialLayerValues.getPositionLocation() != PositionLocation.CENTER) {
			throw new IllegalArgumentException("Initial layer values must be center based.");
		}
		
		// convert r (coordinates of rectangle) to CENTER mode
		RectangleValues resizeResult = r.to(PositionLocation.CENTER);
			
		double x = resizeResult.getX();
		double y = resizeResult.getY();
		
		double aspectRatio = resizeResult.getWidth() / resizeResult.getHeight();
		
		// take absolute size in scale and change it by ratio of new scale size to original
		double scale = initialLayerValues.getScale() * (resizeResult.getWidth() / initialLayerValues.getWidth());	
		
		// scale height changes by zoom like scale does,
		// but apply special computing to aspect ratio lock case

		
		double scaleHeight;
		// With the lock, the media height scale is carried over unchanged.
		if (aspectRatioLock) {
			scaleHeight = initialLayerValues.getScaleHeight();
			
		} else {		
			// inverse of the scale adjustment by media aspect ratio
			double ARh = 1;
			// ARh is 1 / mediaAspectRatio for landscape media and 1 otherwise. For example, media
			// ratio 2, scale 1.5 and height 150 give Sar 0.75 and scaleHeight 200.
			if (initialLayerValues.getMediaAspectRatio() >= 1) {
				ARh = 1 / initialLayerValues.getMediaAspectRatio();
			}
			double Sar = scale * ARh;
			scaleHeight = resizeResult.getHeight() / Sar;
		}
		
		// aspectRatio comes from the same width and height, so LayerValues validation sees a
		// difference of 0.
		return new LayerValues(x, y, scale, scaleHeight, resizeResult.getWidth(), resizeResult.getHeight(), 
				aspectRatio, initialLayerValues.getMediaAspectRatio(), PositionLocation.CENTER);
	}

	/**
	 * Convert final rectangle shape to layer values.
	 * @param initialLayerValues contains required attributes as background for computation.
	 * @param rectangleShape rectangle for final change.
	 * @return layerValues from rectangle shape values 
	 */
    public static LayerValues convertRectangleResizeResultToLayer(LayerValues initialLayerValues, RotatedRectangleShape rectangleShape, boolean aspectRatioLock) {

        // This overload does not check the position location and takes the shape's x and y
        // directly.
        double x = rectangleShape.getX();
		double y = rectangleShape.getY();
		
		double aspectRatio = rectangleShape.getWidth() / rectangleShape.getHeight();
		
		// take absolute size in scale and change it by ratio of new scale size to original
		double scale = initialLayerValues.getScale() * (rectangleShape.getWidth() / initialLayerValues.getWidth());	
		
		// scale height changes by zoom like scale does,
		// but apply special computing to aspect ratio lock case

		
		double scaleHeight;
		if (aspectRatioLock) {
			scaleHeight = initialLayerValues.getScaleHeight();
			
		} else {		
			// inverse of the scale adjustment by media aspect ratio
			double ARh = 1;
			if (initialLayerValues.getMediaAspectRatio() >= 1) {
				ARh = 1 / initialLayerValues.getMediaAspectRatio();
			}
			double Sar = scale * ARh;
			scaleHeight = rectangleShape.getHeight() / Sar;
		}
		
		return new LayerValues(x, y, scale, scaleHeight, rectangleShape.getWidth(), rectangleShape.getHeight(), 
				aspectRatio, initialLayerValues.getMediaAspectRatio(), PositionLocation.CENTER);
	}
	
	/**
	 * Return height of rectangle shape so that the media retain the same scale height during resizing.
	 * @param initialLayerValues initial layer model values
	 * @param rectangleShape current rectangle shape during rectangle drag
	 * @param scaleHeight original media scale height
	 * @return adjusted rectangle shape height
	 */
	public static double getHeightForScaleHeight(LayerValues initialLayerValues, RotatedRectangleShape rectangleShape, double scaleHeight) {

		// take absolute size in scale and change it by ratio of new scale size to original
		double scale = initialLayerValues.getScale() * (rectangleShape.getWidth() / initialLayerValues.getWidth());	
    	
        // scale adjustment by media aspect ratio
        double ARh = 1;
        if (initialLayerValues.getMediaAspectRatio() >= 1) {
            ARh = 1 / initialLayerValues.getMediaAspectRatio();
        }
        double Sar = scale * ARh;
        
        // new height to keep this scale height ...
        return scaleHeight * Sar;
	}
	
	/**
	 * Given a scale reconstruct the values width, height and scaleHeight from this assumption so that
	 * the aspect ratio result is not changed on the way but the desiredScale is obtained.
	 * @param initialLayerValues
	 * @param rectangleShape
	 * @param aspectRatioLock
	 * @param scale
	 * @return 3 values: width, height and scaleHeight. 
	 * The values preserve aspect ratio, area aspect ratio and are driven by a given scale.
	 */
	public static double[] getWidthHeightScaleHeightFromScale(LayerValues initialLayerValues, RotatedRectangleShape rectangleShape,
			boolean aspectRatioLock, double scale) {
		// recompute width and height for scale
		double aspectRatio = rectangleShape.getWidth() / rectangleShape.getHeight();
		
		// This reverses the width-to-scale ratio. For example, initial scale 1.0 at width 200 and
		// scale 1.5 give width 300. The height then keeps the shape's current ratio.
		double width = (scale * initialLayerValues.getWidth()) / initialLayerValues.getScale();
		double height = width / aspectRatio;
		
		double scaleHeight;
		if (aspectRatioLock) {
			scaleHeight = initialLayerValues.getScaleHeight();
			
		} else {		
			// inverse of the scale adjustment by media aspect ratio
			double ARh = 1;
			if (initialLayerValues.getMediaAspectRatio() >= 1) {
				ARh = 1 / initialLayerValues.getMediaAspectRatio();
			}
			double Sar = scale * ARh;
			scaleHeight = height / Sar;
		}
		
		return new double[] { width, height, scaleHeight };
	}

    public static RotatedRectangleShape convertLayerValuesToRRS(LayerValues layerValues, double angle) {
        
    	// layer values are expected to be center based
    	assert(layerValues.getPositionLocation() == PositionLocation.CENTER);
    	
        // The assert runs only with assertions enabled. Otherwise a non-CENTER layer passes
        // through unchecked.
        return new RotatedRectangleShape(
                layerValues.getX(), layerValues.getY(),  layerValues.getWidth(), layerValues.getHeight(), angle, 0.5, 0.5);
    }

}
