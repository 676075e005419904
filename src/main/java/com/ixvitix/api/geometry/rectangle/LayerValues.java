/*
 * Holds one immutable snapshot of a layer rectangle: its position, width and height, two scales,
 * the area and media aspect ratios, and the PositionLocation that says how x and y are read. The
 * constructor stores every argument and then runs validate. If areaAspectRatio and width / height
 * differ by more than 1e-14, it throws IllegalArgumentException. RectangleUtils builds these from
 * resize results, passing width / height as the area ratio. When converting a resized rectangle,
 * it reads back the initial scale, scaleHeight, width and media aspect ratio. equals and hashCode
 * compare each double by its bit pattern.
 */
package com.ixvitix.api.geometry.rectangle;

import java.util.Objects;

/**
 * Internal class to represent the X, Y, width and height of a rectangle expressed in scale
 * Not to be exposed to clients.
 * 
 * Part of the api.gemeotry.rectangle classes that hold the interface for controlling
 * the textbox and images, i.e. the drag, rotate and resize drag controls.
 * 
 */
public class LayerValues {
	// e.g. scales 	
	final double scale;
	final double scaleHeight;
	
	// x,y and a the position semantics depend on the value of positionLocation
	final double x;
	final double y;
	
	final double width;
	final double height;
	
	// area aspect ratio
	final double areaAspectRatio;

	// media aspect ratio
	final double mediaAspectRatio; 

	final PositionLocation positionLocation;

	/**
	 * Argument order differs from field order: x and y come first, then scale and scaleHeight,
	 * then width and height. Swapping any of these still compiles but can fail validation or give
	 * wrong values.
	 */
	public LayerValues(double x, double y, double scale, double scaleHeight, double width, double height, double areaAspectRatio, double mediaAspectRatio, PositionLocation positionLocation) {
		this.x = x;
		this.y = y;
		this.scale = scale;
		this.scaleHeight = scaleHeight;
		this.width = width;
		this.height = height;
		this.areaAspectRatio = areaAspectRatio;
		this.mediaAspectRatio = mediaAspectRatio;
		this.positionLocation = positionLocation;
		// Runs last because it reads width, height and areaAspectRatio, which must already be
		// assigned.
		validate();
	}
	
	  //** private ***********************************

	/**
	 * Validate values, raise runtime exception if not ok.
	 */
	private void validate() {
		// The tolerance is absolute. Width 3 and height 2 give 1.5, so an areaAspectRatio of 1.5
		// passes while 1.50001 throws.
		final double eps = 1e-14;
		double expectedAreaAspectRatio = width / height;
		
		// If the difference is NaN, for example when width and height are both 0, the comparison
		// below is false and no exception is thrown.
		double abs = Math.abs(this.areaAspectRatio - expectedAreaAspectRatio);
		if (abs > eps) {
			throw new IllegalArgumentException("Aspect ratio doesn't match width and height");
		}
	}

	public double getScale() {
		return scale;
	}
	
	public double getScaleHeight() {
		return scaleHeight;
	}
	
	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
	
	public PositionLocation getPositionLocation() {
		return positionLocation;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public double getAreaAspectRatio() {
		return this.areaAspectRatio;
	}

	public double getMediaAspectRatio() {
		return this.mediaAspectRatio;
	}
	
	@Override
	public String toString() {
		return "LayerValues{" + "scale=" + scale + ", scaleHeight=" + scaleHeight + ", x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + ", areaAspectRatio=" + areaAspectRatio + ", mediaAspectRatio=" + mediaAspectRatio + ", positionLocation=" + positionLocation + '}';
	}
	@Override
	
	public int hashCode() {
		// Each double's 64-bit pattern is folded to an int by XORing its high and low halves, then
		// mixed in with multiplier 89. This matches the bit-pattern equality used in equals.
		int hash = 7;
		hash = 89 * hash + (int) (Double.doubleToLongBits(this.scale) ^ (Double.doubleToLongBits(this.scale) >>> 32));
		hash = 89 * hash + (int) (Double.doubleToLongBits(this.scaleHeight) ^ (Double.doubleToLongBits(this.scaleHeight) >>> 32));
		hash = 89 * hash + (int) (Double.doubleToLongBits(this.x) ^ (Double.doubleToLongBits(this.x) >>> 32));
		hash = 89 * hash + (int) (Double.doubleToLongBits(this.y) ^ (Double.doubleToLongBits(this.y) >>> 32));
		hash = 89 * hash + (int) (Double.doubleToLongBits(this.width) ^ (Double.doubleToLongBits(this.width) >>> 32));
		hash = 89 * hash + (int) (Double.doubleToLongBits(this.height) ^ (Double.doubleToLongBits(this.height) >>> 32));
		hash = 89 * hash + (int) (Double.doubleToLongBits(this.areaAspectRatio) ^ (Double.doubleToLongBits(this.areaAspectRatio) >>> 32));
		hash = 89 * hash + (int) (Double.doubleToLongBits(this.mediaAspectRatio) ^ (Double.doubleToLongBits(this.mediaAspectRatio) >>> 32));
		hash = 89 * hash + Objects.hashCode(this.positionLocation);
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
		final LayerValues other = (LayerValues) obj;
		// Bit-pattern comparison makes NaN equal to NaN and 0.0 unequal to -0.0, unlike ==.
		if (Double.doubleToLongBits(this.scale) != Double.doubleToLongBits(other.scale)) {
			return false;
		}
		if (Double.doubleToLongBits(this.scaleHeight) != Double.doubleToLongBits(other.scaleHeight)) {
			return false;
		}
		if (Double.doubleToLongBits(this.x) != Double.doubleToLongBits(other.x)) {
			return false;
		}
		if (Double.doubleToLongBits(this.y) != Double.doubleToLongBits(other.y)) {
			return false;
		}
		if (Double.doubleToLongBits(this.width) != Double.doubleToLongBits(other.width)) {
			return false;
		}
		if (Double.doubleToLongBits(this.height) != Double.doubleToLongBits(other.height)) {
			return false;
		}
		if (Double.doubleToLongBits(this.areaAspectRatio) != Double.doubleToLongBits(other.areaAspectRatio)) {
			return false;
		}
		if (Double.doubleToLongBits(this.mediaAspectRatio) != Double.doubleToLongBits(other.mediaAspectRatio)) {
			return false;
		}
		// Enum constants are singletons, so identity comparison suffices.
		if (this.positionLocation != other.positionLocation) {
			return false;
		}
		return true;
	}
	

}
