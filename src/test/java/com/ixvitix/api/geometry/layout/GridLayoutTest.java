/*
 * Checks grid layouts that map cells into the unit square. A homogeneous grid is given by cell
 * counts and one cell size; a heterogeneous grid uses per-cell sizes with gaps split into per-cell
 * offsets. Results are centred along the shorter side, with y running upward, and inconsistent
 * grids are rejected.
 */
package com.ixvitix.api.geometry.layout;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.geometry.RectangleOffset;
import com.ixvitix.api.geometry.RectangleShape;

import java.util.List;

import org.junit.jupiter.api.Test;

class GridLayoutTest {

    /**
     * Compares x, y, width and height within 1e-12 and uses the shape's text as the failure
     * message.
     */
    private static void assertShape(double x, double y, double width, double height, RectangleShape shape) {
        assertArrayEquals(new double[] {x, y, width, height},
                new double[] {shape.getX(), shape.getY(), shape.getWidth(), shape.getHeight()}, 1e-12, shape.toString());
    }

    @Test
    void homogeneousGridFitsTheUnitSquare() {
        // 3 x 1 cells of 10 with a bezel of 1 on each side: 34 wide, centred vertically.
        List<RectangleShape> wide = new HomogeneousGridLayout(3, 1, 10, 10, new RectangleOffset(1, 1, 0, 0)).createRectangeShapeList();
        assertEquals(3, wide.size());
        // 34 is 30 of cells plus two inner gaps of 1 + 1, so the outer edges get no bezel. The
        // second cell starts at 10 + 2 = 12, giving 12/34.
        assertShape(12 / 34.0, (1 - 10 / 34.0) / 2, 10 / 34.0, 10 / 34.0, wide.get(1));
        // 1 x 2 cells: taller than wide, centred horizontally, top row first.
        List<RectangleShape> tall = new HomogeneousGridLayout(1, 2, 10, 10).createRectangeShapeList();
        // Two rows of 10 give a height of 20, scaled to 1, so each cell is 0.5 wide and is centred
        // at x 0.25. The top row sits at y 0.5, so y counts from the bottom.
        assertShape(0.25, 0.5, 0.5, 0.5, tall.get(0));
        assertShape(0.25, 0, 0.5, 0.5, tall.get(1));
    }

    @Test
    void heterogeneousGridWithSplitOffsets() {
        // A column gap of 4 and a row gap of 3: the odd pixel goes to the bottom of the first row.
        List<RectangleOffset> offsets = RectangleOffset.combinedOffsetsToPerCellOffets(2, 2, List.of(4.0, 3.0));
        // The column gap of 4 splits into 2 on the right of the left cells and 2 on the left of
        // the right cells. The row gap of 3 splits into 2 below the first row and 1 above the
        // second.
        assertEquals(new RectangleOffset(0, 2, 0, 2), offsets.get(0));
        assertEquals(new RectangleOffset(2, 0, 1, 0), offsets.get(3));
        // Cells are listed row by row: the first two make the top row.
        List<GridCell> cells = List.of(new GridCell(20, 10, offsets.get(0)), new GridCell(10, 10, offsets.get(1)),
                new GridCell(10, 20, offsets.get(2)), new GridCell(10, 10, offsets.get(3)));
        HeterogeneousGridLayout layout = new HeterogeneousGridLayout(2, 2, cells);
        // The widest cells per column are 20 and 10, and with the gap of 4 the width is 34. The
        // tallest per row are 10 and 20, and with the gap of 3 the height is 33.
        assertEquals(34, layout.getRequiredWidth());
        assertEquals(33, layout.getRequiredHeight());
        List<RectangleShape> shapes = layout.createRectangeShapeList();
        // Width 34 maps to 1, so the height of 33/34 leaves 1/68 above and below.
        double top = 1 - 1 / 68.0;
        assertShape(0, top - 10 / 34.0, 20 / 34.0, 10 / 34.0, shapes.get(0));
        // The second column starts after 20 plus the gap of 4, at 24/34.
        assertShape(24 / 34.0, top - 10 / 34.0, 10 / 34.0, 10 / 34.0, shapes.get(1));
        // The taller second row rests on the bottom margin of 1/68.
        assertShape(0, 1 / 68.0, 10 / 34.0, 20 / 34.0, shapes.get(2));
    }

    @Test
    void rejectsInconsistentGrids() {
        // A 2 × 2 grid needs a column gap and a row gap, and only one is given.
        assertThrows(IllegalArgumentException.class, () -> RectangleOffset.combinedOffsetsToPerCellOffets(2, 2, List.of(1.0)));
        // A cell 10 wide refuses an offset of -6.
        assertThrows(IllegalArgumentException.class, () -> new GridCell(10, 10, new RectangleOffset(-6, 0, 0, 0)));
        assertThrows(IllegalArgumentException.class,
                () -> new HeterogeneousGridLayout(2, 1, List.of(new GridCell(1, 1), new GridCell(1, 1), new GridCell(1, 1))));
        // A grid with zero columns is refused.
        assertThrows(IllegalArgumentException.class, () -> new HomogeneousGridLayout(0, 1, 10, 10));
    }
}
