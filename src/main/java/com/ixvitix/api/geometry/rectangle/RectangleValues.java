package com.ixvitix.api.geometry.rectangle;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal class to represent the X, Y, width and height of a rectangle.
 * 
 * The semantics of X and Y are selectable through the position location.
 * 
 * Part of the api.geometry.rectangle classes that hold the interface for controlling
 * the textbox and images, i.e. the drag, rotate and resize drag controls.
 * 
*/
public class RectangleValues {
	
	private static final Logger log = LoggerFactory.getLogger(RectangleValues.class);
	       
	// (x, y)
	// x and y semantics depend on the value of positionLocation
	final double x;
	final double y;
	
	// width and height of the rectangle in scale
	final double width;
	final double height;
	
	final PositionLocation positionLocation;
	
	/**
	 * Constructor.
	 * @param x 
	 * @param y
	 * @param w width 
	 * @param h height
	 * @param positionLocation specifies about which point x and y are given.
	 */
	public RectangleValues(double x, double y, double w, double h, PositionLocation positionLocation) {
		// No validation here. Zero or negative sizes are stored as given.
		this.width = w;
		this.height = h;
		
		this.x = x;
		this.y = y;
		
		this.positionLocation = positionLocation;		
	}
	
	/**
	 * Keeps only position and size. Scale and aspect ratios are dropped.
	 */
	public RectangleValues(LayerValues layerValues) {
		if (layerValues == null) {
			throw new IllegalArgumentException("Null layerValues");
		}
		this.x = layerValues.getX();
		this.y = layerValues.getY();
		this.positionLocation = layerValues.getPositionLocation();
		this.width = layerValues.getWidth();
		this.height = layerValues.getHeight();
	}

	public RectangleValues copy() {
		return new RectangleValues(x, y, width, height, positionLocation);
	}
	
	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
	
	public double getWidth() {
		return width;
	}
	
	public double getHeight() {
		return height;
	}
	
	public PositionLocation getPositionLocation() {
		return positionLocation;
	}
	
	/**
	 * Only CENTER and BOTTOM_RIGHT are handled, so GROUP_MODE_CENTER throws. For BOTTOM_RIGHT, x
	 * and y are the minimum edges, and the rectangle extends by width and height toward +x and +y.
	 */
	public double getEdgeXMin() {
		if (this.positionLocation == PositionLocation.CENTER) {
			return this.x - (this.width / 2);
		} else if (this.positionLocation == PositionLocation.BOTTOM_RIGHT) {
			return x;
		}
		throw new IllegalStateException("Implementation error, unknown position");
	}
	
	public double getEdgeXMax() {
		if (this.positionLocation == PositionLocation.CENTER) {
			return this.x + (this.width / 2);
		} else if (this.positionLocation == PositionLocation.BOTTOM_RIGHT) {
			return x + width;
		}
		throw new IllegalStateException("Implementation error, unknown position");

	}

	public double getEdgeYMin() {
		if (this.positionLocation == PositionLocation.CENTER) {
			return this.y - (this.height / 2);
		} else if (this.positionLocation == PositionLocation.BOTTOM_RIGHT) {
			return y;
		}
		throw new IllegalStateException("Implementation error, unknown position");

	}
	
	public double getEdgeYMax() {
		if (this.positionLocation == PositionLocation.CENTER) {
			return this.y + (this.height / 2);
		} else if (this.positionLocation == PositionLocation.BOTTOM_RIGHT) {
			return y + height;
		}
		throw new IllegalStateException("Implementation error, unknown position");
	}
	
	// equality

	@Override
	public int hashCode() {
		int hash = 3;
		// Bit-pattern hashing matches equals, so NaN equals NaN and 0.0 differs from -0.0.
		hash = 97 * hash + (int) (Double.doubleToLongBits(this.width) ^ (Double.doubleToLongBits(this.width) >>> 32));
		hash = 97 * hash + (int) (Double.doubleToLongBits(this.height) ^ (Double.doubleToLongBits(this.height) >>> 32));
		hash = 97 * hash + (int) (Double.doubleToLongBits(this.x) ^ (Double.doubleToLongBits(this.x) >>> 32));
		hash = 97 * hash + (int) (Double.doubleToLongBits(this.y) ^ (Double.doubleToLongBits(this.y) >>> 32));
		hash = 97 * hash + Objects.hashCode(this.positionLocation);
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final RectangleValues other = (RectangleValues) obj;
		if (Double.doubleToLongBits(this.width) != Double.doubleToLongBits(other.width)) {
			return false;
		}
		if (Double.doubleToLongBits(this.height) != Double.doubleToLongBits(other.height)) {
			return false;
		}
		if (Double.doubleToLongBits(this.x) != Double.doubleToLongBits(other.x)) {
			return false;
		}
		if (Double.doubleToLongBits(this.y) != Double.doubleToLongBits(other.y)) {
			return false;
		}
		if (this.positionLocation != other.positionLocation) {
			return false;
		}
		return true;
	}

	// output

	@Override
	public String toString() {
		return "RectangleValues{w=" + width + ", h=" + height + ", x=" + x + ", y=" + y + ", positionLocation=" + positionLocation + '}';
	}

	// positioning
	
	public RectangleValues to(PositionLocation newPositionLocation) {
		// Returns this same instance rather than a copy. The fields are final, so sharing it
		// cannot change it.
		if (positionLocation == newPositionLocation) {
			return this;
		} else if (positionLocation == PositionLocation.BOTTOM_RIGHT && newPositionLocation == PositionLocation.CENTER) {
			// move X, Y to the center point by half of width / height respectively
			double newX = x + (width / 2);
			double newY = y + (height / 2);
			return new RectangleValues(newX, newY, width, height, newPositionLocation);
		} else if (positionLocation == PositionLocation.CENTER && newPositionLocation == PositionLocation.BOTTOM_RIGHT) {
			// move X, Y from the center point back to the corner point
			double newX = x - (width / 2);
			double newY = y - (height / 2);
			return new RectangleValues(newX, newY, width, height, newPositionLocation);
		}
		else if (positionLocation == PositionLocation.GROUP_MODE_CENTER && newPositionLocation == PositionLocation.CENTER) {
			// for group translation we copy values from x, y and apply half of width, height for centric model
			double newX = x + (width / 2);
			double newY = y + (height / 2);
			return new RectangleValues(newX, newY, width, height, newPositionLocation);
		} else if (positionLocation == PositionLocation.CENTER && newPositionLocation == PositionLocation.GROUP_MODE_CENTER) {
			// for group we move X, Y back by half of width, height, the inverse of the centric model
			double newX = x - (width / 2);
			double newY = y - (height / 2);
			return new RectangleValues(newX, newY, width, height, newPositionLocation);
		}
		// Conversions between BOTTOM_RIGHT and GROUP_MODE_CENTER are not handled and end up here.
		throw new IllegalStateException("Implementation error! Do not know how to convert " + this.positionLocation + " to " + newPositionLocation + ". This is a bug.");
	}

}
