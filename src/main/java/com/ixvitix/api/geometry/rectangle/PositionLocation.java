package com.ixvitix.api.geometry.rectangle;

/**
 * Specify about which point x, y of a rectangle are computed
 */
public enum PositionLocation {
	CENTER,         // X and Y are center of rectangle
	BOTTOM_RIGHT,   // X and Y are bottom right corner of rectangle
    /**
     * RectangleValues.to shifts x and y by half the width and height when converting this to
     * CENTER.
     */
    GROUP_MODE_CENTER,  // position used in group mode, converts to CENTER 
}
