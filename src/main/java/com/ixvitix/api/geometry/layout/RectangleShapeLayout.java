/*
 * Common contract for layouts that produce positioned rectangle shapes.
 */
package com.ixvitix.api.geometry.layout;

import com.ixvitix.api.geometry.RectangleShape;

import java.util.ArrayList;

public interface RectangleShapeLayout {
	ArrayList<RectangleShape> createRectangeShapeList();
}
