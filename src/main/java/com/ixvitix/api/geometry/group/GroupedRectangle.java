/*
 * Pairs one rectangle, held in group coordinates as an ImmutableRotatedRectangleShape, with its
 * RelativeAngleType; both fields are final and have no setters. The transformer and the constraint
 * read both through the getters, and neither constructor checks the angle type for null, so a null
 * one fails only later in their branches.
 */
package com.ixvitix.api.geometry.group;

import com.ixvitix.api.geometry.ImmutableRotatedRectangleShape;
import com.ixvitix.api.geometry.RelativeAngleType;
import com.ixvitix.api.geometry.RotatedRectangleShape;

public class GroupedRectangle {

	private final ImmutableRotatedRectangleShape rectangleInGroupCoords;
	private final RelativeAngleType relativeAngleType;

	public GroupedRectangle(double x, double y, double width, double height, double angleDegrees,
			RelativeAngleType relativeAngleType) {

		rectangleInGroupCoords = new ImmutableRotatedRectangleShape(x, y, width, height, angleDegrees);
		this.relativeAngleType = relativeAngleType;
	}

	public GroupedRectangle(RotatedRectangleShape rectangleInGroupCoords, RelativeAngleType relativeAngleType) {
		this.rectangleInGroupCoords = new ImmutableRotatedRectangleShape(rectangleInGroupCoords);
		this.relativeAngleType = relativeAngleType;
	}

	public RotatedRectangleShape getRectangleInGroupCoords() {
		return rectangleInGroupCoords;
	}

	public RelativeAngleType getRelativeAngleType() {
		return relativeAngleType;
	}

}
