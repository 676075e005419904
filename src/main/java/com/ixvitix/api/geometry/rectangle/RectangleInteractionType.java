package com.ixvitix.api.geometry.rectangle;

	/**
	 * Kinds of interaction with a rectangle: drag, rotate and resizing from a side or corner.
	 */
	public enum RectangleInteractionType {
		NONE, 
		DRAG, ROTATE, 
		/**
		 * These signs match the ones rectangleResized sets in its own switch.
		 */
		RESIZE_NORTH(1,1), RESIZE_EAST(1,1), RESIZE_SOUTH(1,-1), RESIZE_WEST(-1,1),
		RESIZE_NORTH_EAST(1,1), RESIZE_SOUTH_EAST(1,-1), RESIZE_SOUTH_WEST(-1,-1), RESIZE_NORTH_WEST(-1, 1);

		// vector of resizing
		double dirX;
		double dirY;
		
		/**
		 * NONE, DRAG and ROTATE leave dirX and dirY at 0.0.
		 */
		RectangleInteractionType() {			
		}
		
		RectangleInteractionType(double dirX, double dirY) {
			this.dirX = dirX;
			this.dirY = dirY;
		}
		
		public double getDirX() {
			return dirX;
		}
		
		public double getDirY() {
			return dirY;
		}
	}
