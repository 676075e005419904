/*
 * Lays grid cells side by side. A row is as wide as its cells plus the horizontal offsets between
 * them, and as tall as its tallest cell. The index helpers decide which offsets count: a side
 * facing the row's outer edge is left out for cells, and a side facing the grid's outer edge is
 * left out for rows. Layouts query these per-cell and per-row offsets to place rectangles.
 */
package com.ixvitix.api.geometry.layout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GridRow {

    private static final Logger log = LoggerFactory.getLogger(GridRow.class);
    private final List<GridCell> cells;

    public GridRow() {
        this(new ArrayList<GridCell>());
    }

    public GridRow(List<GridCell> cells) {
        super();

        Objects.requireNonNull(cells);

        this.cells = new ArrayList<>(cells.size());
        this.cells.addAll(cells);
    }

    public void addCell(GridCell cell) {
        cells.add(cell);
    }

    public double getWidth() {
        return getWidth(true);
    }

    /**
     * Three 4-wide cells with left 1 and right 2 total (4+2) + (1+4+2) + (1+4) = 18; a single cell
     * contributes just its width.
     */
    public double getWidth(boolean withOffset) {
        double width = 0;
        int i = 0;
        int lastIndex = cells.size() - 1;
        for (GridCell cell : cells) {
            width += cell.getWidth();
            if (withOffset) {
                width += getWidthOffsetBeforeCell(i, lastIndex);
                width += getWidthOffsetAfterCell(i, lastIndex);
            }
            i++;
        }
        return width;
    }

    /**
     * Counts the left offset for every cell but the first. lastCellIndex must be the row's final
     * index, and a cellIndex outside the list throws IndexOutOfBoundsException.
     */
    public double getWidthOffsetBeforeCell(int cellIndex, int lastCellIndex) {
        double offs = 0;
        GridCell cell = cells.get(cellIndex);
        if ((0 < cellIndex && cellIndex < lastCellIndex)
                || (cellIndex == lastCellIndex && lastCellIndex > 0)) {
            offs += cell.getOffset().getLeft();
        }
        return offs;
    }

    public double getWidthOffsetAfterCell(int cellIndex, int lastCellIndex) {
        double offs = 0;
        GridCell cell = cells.get(cellIndex);
        if ((0 < cellIndex && cellIndex < lastCellIndex)
                || (cellIndex == 0 && lastCellIndex > 0)) {
            offs += cell.getOffset().getRight();
        }
        return offs;
    }

    /**
     * The row's top offset counts for every row except the grid's first, and its bottom offset
     * (next method) for every row except the last.
     */
    public double getHeightOffsetBeforeRow(int rowIndex, int lastRowIndex) {
        double offs = 0;
        if ((rowIndex > 0 && rowIndex < lastRowIndex)
                || (rowIndex == lastRowIndex && lastRowIndex > 0)) {
            offs += getTopOffset();
        }
        return offs;
    }

    public double getHeightOffsetAfterRow(int rowIndex, int lastRowIndex) {
        double offs = 0;
        if ((rowIndex > 0 && rowIndex < lastRowIndex)
                || (rowIndex == 0 && lastRowIndex > 0)) {
            offs += getBottomOffset();
        }
        return offs;
    }

    public List<GridCell> getCells() {
        ArrayList<GridCell> newList = new ArrayList<>(cells.size());
        newList.addAll(cells);
        return newList;
    }

    public int getCellCount() {
        return cells.size();
    }

    /**
     * Tallest cell, without offsets; 0 for an empty row.
     */
    public double getHeigth() {
        double height = 0;
        for (GridCell cell : cells) {
            height = Math.max(height, cell.getHeight());
        }
        return height;
    }

    /**
     * The position among lastRowIndex+1 rows picks which of this row's offsets are added to the
     * tallest cell's height.
     */
    public double getTotalHeight(int rowIndex, int lastRowIndex) {
        double height = 0;
        height += getHeightOffsetBeforeRow(rowIndex, lastRowIndex);
        height += getHeigth();
        height += getHeightOffsetAfterRow(rowIndex, lastRowIndex);
        return height;
    }

    /**
     * Returns the signed top offset with the largest magnitude, so -3 beats 2 and gives -3. Ties
     * keep the earlier cell, and an empty or all-zero row gives 0.
     */
    public double getTopOffset() {
        double offset = 0;
        GridCell largest = null;
        for (GridCell cell : cells) {
            double val = Math.abs(cell.getOffset().getTop());
            if (val > offset) {
                largest = cell;
                offset = val;
            }
        }
        if (largest != null) {
            return largest.getOffset().getTop();
        }
        return offset;
    }

    public double getBottomOffset() {
        double offset = 0;
        GridCell largest = null;
        for (GridCell cell : cells) {
            double val = Math.abs(cell.getOffset().getBottom());
            if (val > offset) {
                largest = cell;
                offset = val;
            }
        }
        if (largest != null) {
            return largest.getOffset().getBottom();
        }
        return offset;
    }
}
