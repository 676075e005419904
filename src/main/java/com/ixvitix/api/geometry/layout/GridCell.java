/*
 * Holds one cell's width, height and four-sided offset for the grid layouts, and rejects negative
 * offsets deeper than half the cell. Equality and hashing cover all three fields, so two cells
 * built from the same values compare equal.
 */
package com.ixvitix.api.geometry.layout;

import com.ixvitix.api.geometry.RectangleOffset;

import java.util.Objects;

public class GridCell {
    private final double width;
    private final double height;
    private final RectangleOffset offset;

    /**
     * No validation runs here; the offset is built with all four sides zero.
     */
    public GridCell(double width, double height) {
        this.height = height;
        this.width = width;
        offset = new RectangleOffset(0, 0, 0, 0);
    }
    
    /**
     * Only negative sides are limited. Left and right are checked against half the width, and top
     * and bottom against half the height. E.g. width 10 allows a left of -5 but throws for -5.5,
     * while positive offsets of any size pass. A null offset throws NullPointerException at the
     * first getter call.
     */
    public GridCell(double width, double height, RectangleOffset offset) {
        double w = width / 2;
        double h = height / 2;
        if(offset.getLeft() < 0 && Math.abs(offset.getLeft()) > w) {
            throw new IllegalArgumentException("Left negative offset (" + Math.abs(offset.getLeft()) + ") is too large. It cannot exceed " + w + ".");
        }
        if(offset.getRight() < 0 && Math.abs(offset.getRight()) > w) {
            throw new IllegalArgumentException("Right negative offset (" + Math.abs(offset.getRight()) + ") is too large. It cannot exceed " + w + ".");
        }
        if(offset.getTop() < 0 && Math.abs(offset.getTop()) > h) {
            throw new IllegalArgumentException("Top negative offset (" + Math.abs(offset.getTop()) + ") is too large. It cannot exceed " + h + ".");
        }
        if(offset.getBottom() < 0 && Math.abs(offset.getBottom()) > h) {
            throw new IllegalArgumentException("Bottom negative offset (" + Math.abs(offset.getBottom()) + ") is too large. It cannot exceed " + h + ".");
        }
        
        this.height = height;
        this.width = width;
        this.offset = offset.copyRectangle();
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
    
    /**
     * Returns the field itself, not a fresh object.
     */
    public RectangleOffset getOffset() {
        return offset;
    }
    
    /**
     * Builds a new RectangleOffset from the stored offset and the factor on every call.
     */
    public RectangleOffset getOffsetScaled(double scaleFactor) {
        return new RectangleOffset(offset, scaleFactor);
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Folds each double's 64-bit pattern into an int, the same bits equals compares. So 0.0
        // and -0.0 differ in both methods, while NaN matches itself.
        hash = 83 * hash + (int) (Double.doubleToLongBits(this.width) ^ (Double.doubleToLongBits(this.width) >>> 32));
        hash = 83 * hash + (int) (Double.doubleToLongBits(this.height) ^ (Double.doubleToLongBits(this.height) >>> 32));
        hash = 83 * hash + Objects.hashCode(this.offset);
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
        final GridCell other = (GridCell) obj;
        if (Double.doubleToLongBits(this.width) != Double.doubleToLongBits(other.width)) {
            return false;
        }
        if (Double.doubleToLongBits(this.height) != Double.doubleToLongBits(other.height)) {
            return false;
        }
        if (!Objects.equals(this.offset, other.offset)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "GridCell{" + "width=" + width + ", height=" + height + ", offset=" + offset + '}';
    }
}
