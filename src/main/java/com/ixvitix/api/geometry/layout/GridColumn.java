/*
 * Stacks grid cells in one column. The column is as wide as its widest cell and as tall as the sum
 * of its cells plus selected vertical offsets. Cells keep insertion order.
 */
package com.ixvitix.api.geometry.layout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class GridColumn {

    private final List<GridCell> cells;

    public GridColumn() {
        this(new ArrayList<GridCell>());
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the column; a null
     * list throws NullPointerException.
     */
    public GridColumn(List<GridCell> cells) {
        super();

        Objects.requireNonNull(cells);

        this.cells = new ArrayList<>(cells.size());
        this.cells.addAll(cells);
    }

    public void addCell(GridCell cell) {
        cells.add(cell);
    }

    public double getWidth() {
        double width = 0;
        for (GridCell cell : cells) {
            width = Math.max(width, cell.getWidth());
        }
        return width;
    }

    /**
     * Inner cells add both vertical offsets, the first cell only its bottom and the last only its
     * top; a single cell adds none. E.g. three 10-high cells, each with top 1 and bottom 2, give
     * 12 + 13 + 11 = 36.
     */
    public double getHeight(boolean withOffset) {
        double height = 0;
        int i = 0;
        int lastIndex = cells.size() - 1;
        for (GridCell cell : cells) {
            height += cell.getHeight();
            if (withOffset) {
                if (i > 0 && i < (cells.size() - 1)) {
                    height += cell.getOffset().getTop();
                    height += cell.getOffset().getBottom();
                } else {
                    /*
                     * Either we are looking at the first, last or only cell.
                     * We will include the outward facing offsets only.
                     */
                    if (i == 0 && cells.size() > 1) {
                        height += cell.getOffset().getBottom();
                    } else if (i == (lastIndex) && cells.size() > 1) {
                        height += cell.getOffset().getTop();
                    }
                }
            }
            i++;
        }
        return height;
    }

    public double getHeight() {
        return getHeight(true);
    }

    /**
     * Hands out a copy, so callers cannot add or remove cells through it.
     */
    public List<GridCell> getCells() {
        ArrayList<GridCell> newList = new ArrayList<>(cells.size());
        newList.addAll(cells);
        return newList;
    }

    public int getCellCount() {
        return cells.size();
    }
}
