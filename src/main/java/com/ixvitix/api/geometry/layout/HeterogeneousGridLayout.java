/*
 * Places cells of differing sizes in a row-major grid and scales the result into the super
 * rectangle. The main constructor splits the cell list into row and column groups, measures the
 * required size from the rows including inner offsets, and fixes one scale factor from the larger
 * side. createRectangeShapeList then walks the rows from the largest y downward, starting each at
 * a centred x and y, and advances across cells by scaled widths and offsets. The other
 * constructors only build or rewrite the cell list before delegating.
 */
package com.ixvitix.api.geometry.layout;

import com.ixvitix.api.geometry.RectangleOffset;
import com.ixvitix.api.geometry.RectangleShape;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeterogeneousGridLayout implements RectangleShapeLayout {

    private List<GridColumn> gridColumns;
    private List<GridRow> gridRows;
    private List<GridCell> cells;

    private static final Logger log = LoggerFactory.getLogger(HeterogeneousGridLayout.class);

    /**
     * Fixed target area: its width sets the scale factor, and both its dimensions drive the
     * centring.
     */
    private final RectangleShape superRectangle = new RectangleShape(0, 0, 1, 1);

    private final double requiredHeight;
    private final double requiredWidth;
    private final double scaleFactor;
    private final int lastRowIndex;
    private final double requiredWidthScaled;
    private final double requiredHeightScaled;

    public HeterogeneousGridLayout(
            int gridColumns,
            int gridRows,
            double cellWidth,
            double cellHeight,
            RectangleOffset offset) {
        this(
                gridColumns,
                gridRows,
                cellWidth,
                cellHeight,
                offsetsFromOffset(gridColumns, gridRows, offset)
        );
    }

    /**
     * Calls copyRectangle once per cell, giving columns times rows entries.
     */
    private static List<RectangleOffset> offsetsFromOffset(int gridColumns, int gridRows, RectangleOffset offset) {
        int cellCount = gridColumns * gridRows;
        ArrayList<RectangleOffset> offsets = new ArrayList<>(cellCount);
        for (int i = 0; i < cellCount; i++) {
            offsets.add(offset.copyRectangle());
        }
        return offsets;
    }

    public HeterogeneousGridLayout(
            int gridColumns,
            int gridRows,
            double cellWidth,
            double cellHeight,
            List<RectangleOffset> offsets) {
        this(
                gridColumns,
                gridRows,
                buildCellsFromWidthAndHeight(gridColumns, gridRows, cellWidth, cellHeight, offsets)
        );
    }

    /**
     * Width and height must be positive, and offsets must hold exactly columns times rows entries,
     * paired with cells by index. Each GridCell also applies its own half-size limit on negative
     * offsets.
     */
    private static List<GridCell> buildCellsFromWidthAndHeight(
            int gridColumns,
            int gridRows,
            double cellWidth,
            double cellHeight,
            List<RectangleOffset> offsets) {
        if (cellWidth <= 0) {
            throw new IllegalArgumentException("Illegal value for width");
        }

        if (cellHeight <= 0) {
            throw new IllegalArgumentException("Illegal value for height");
        }

        int cellCount = gridColumns * gridRows;
        if (offsets == null || offsets.size() != cellCount) {
            throw new IllegalArgumentException("Illegal value for offset");
        }

        List<GridCell> cells = new ArrayList<>(cellCount);
        for (int i = 0; i < cellCount; i++) {
            cells.add(new GridCell(cellWidth, cellHeight, offsets.get(i)));
        }
        return cells;
    }

    public HeterogeneousGridLayout(
            int gridColumns,
            int gridRows,
            List<GridCell> cells,
            RectangleOffset offset) {
        this(
                gridColumns,
                gridRows,
                replaceOffsets(cells, offset)
        );
    }

    /**
     * Keeps each cell's size but gives every cell the same offset, so GridCell's negative-offset
     * limit is checked again against each cell.
     */
    private static List<GridCell> replaceOffsets(List<GridCell> cells, RectangleOffset offset) {
        List<GridCell> newCells = new ArrayList<>(cells.size());
        for (GridCell cell : cells) {
            newCells.add(new GridCell(cell.getWidth(), cell.getHeight(), offset));
        }
        return newCells;
    }

    /**
     * The cell count must equal columns times rows; a shorter list and a longer list fail with
     * different messages.
     */
    public HeterogeneousGridLayout(
            int gridColumns,
            int gridRows,
            List<GridCell> cells) {
        if (gridColumns <= 0) {
            throw new IllegalArgumentException("Illegal value for number of columns");
        }

        if (gridRows <= 0) {
            throw new IllegalArgumentException("Illegal value for number of rows");
        }

        if (cells == null || cells.size() <= 0) {
            throw new IllegalArgumentException("Illegal value for cells");
        }

        int displays = gridColumns * gridRows;

        if (cells.size() < displays) {
            throw new IllegalArgumentException("Not enough cells to build requested layout");
        }

        if (cells.size() != displays) {
            throw new IllegalArgumentException("Mismatching number of cells and displays");
        }

        this.cells = new ArrayList<>(cells.size());
        this.cells.addAll(cells);

        this.gridRows = new ArrayList<>(gridRows);
        for (int m = 0; m < gridRows; m++) {
            this.gridRows.add(new GridRow());
        }

        this.gridColumns = new ArrayList<>(gridColumns);
        for (int m = 0; m < gridColumns; m++) {
            this.gridColumns.add(new GridColumn());
        }

        {
            int i = 0;
            int currentRow = 0;
            int currentColumn = 0;

            for (GridCell cell : cells) {

                // Row-major fill: the row advances whenever i reaches a multiple of gridColumns,
                // and the column is i mod gridColumns. With 3 columns, cell 4 lands in row 1,
                // column 1.
                if (i > 0 && i % gridColumns == 0) {
                    currentRow++;
                }

                GridRow gridRow = this.gridRows.get(currentRow);
                gridRow.addCell(cell);

                currentColumn = i % gridColumns;

                GridColumn gridColumn = this.gridColumns.get(currentColumn);
                gridColumn.addCell(cell);

                i++;
            }

            // The required size is the widest row and the stacked heights of all rows, each
            // including inner offsets.
            double maxWidth = 0;
            for (GridRow row : this.gridRows) {
                maxWidth = Math.max(maxWidth, row.getWidth());
            }

            double totalHeight = 0;
            int lastRow = this.gridRows.size() - 1;
            for (int r = 0; r <= lastRow; r++) {
                totalHeight += this.gridRows.get(r).getTotalHeight(r, lastRow);
            }

            requiredHeight = totalHeight;
            requiredWidth = maxWidth;

            // The larger required side is fitted to the super rectangle's width. E.g. with a
            // 1-wide super rectangle, a requirement of 4 by 2 gives a factor of 0.25.
            double requiredMax = Math.max(requiredWidth, requiredHeight);

            // Any nonzero value passes. Zero, and NaN, take the fallback, which makes every output
            // rectangle zero-sized.
            if (requiredMax > 0 || requiredMax < 0) {
                scaleFactor = superRectangle.getWidth() / requiredMax;
            } else {
                log.warn("Cannot calculate scale factor due 0 required max. Using 0 scale factor");
                scaleFactor = 0.0;
            }

            lastRowIndex = this.gridRows.size() - 1;
            requiredHeightScaled = requiredHeight * scaleFactor;
            requiredWidthScaled = requiredWidth * scaleFactor;
        }
    }

    /**
     * A layout at least as wide as it is tall starts its rows at x 0. Otherwise rows start at half
     * the unused width, since (W - ws) minus half of (W - ws) is half of it. E.g. W 1 and a scaled
     * width of 0.5 give 0.25.
     */
    private double getRowStartX(int currentRowIndex) {
        if (requiredWidth >= requiredHeight) {
            return 0;
        }

        double unusedWidth = superRectangle.getWidth() - requiredWidthScaled;

        return (superRectangle.getWidth() - requiredWidthScaled) - (unusedWidth / 2.0);
    }

    /**
     * Gives the highest y of a row's cells, with y falling from row to row. It starts from the
     * block's top, which leaves half the unused height above it, then subtracts each earlier row's
     * scaled total height and this row's own before-offset. E.g. H 1 and a scaled height of 0.5
     * put row 0 at 0.75.
     */
    private double getRowStartY(int currentRowIndex) {

        double unusedHeight = superRectangle.getHeight() - requiredHeightScaled;

        double base = superRectangle.getHeight() - unusedHeight / 2.0;

        double y = base;
        for (int i = 0; i < currentRowIndex; i++) {
            y -= scaleFactor * gridRows.get(i).getTotalHeight(i, lastRowIndex);
        }
        y -= scaleFactor * gridRows.get(currentRowIndex).getHeightOffsetBeforeRow(currentRowIndex, lastRowIndex);

        return y;
    }

    @Override
    public ArrayList<RectangleShape> createRectangeShapeList() {

        ArrayList<RectangleShape> gridRectangles = new ArrayList<>(cells.size());

        int cellIndex = 0;
        int rowIndex = 0;

        for (GridRow row : gridRows) {  // get each row
            
            int lastCellIndex = row.getCellCount() - 1;
            cellIndex = 0;

            double currentX = getRowStartX(rowIndex);
            double currentY = getRowStartY(rowIndex);

            // Cells share the row's top: each rectangle's lower y is currentY minus its own scaled
            // height, so shorter cells end higher.
            for (GridCell cell : row.getCells()) {

                double h = scaleFactor * cell.getHeight();
                double w = scaleFactor * cell.getWidth();
                
                // x advances by the before-offset, the width, then the after-offset, mirroring
                // GridRow.getWidth, so a row spans its measured width times the factor.
                currentX += scaleFactor * row.getWidthOffsetBeforeCell(cellIndex, lastCellIndex);

                gridRectangles.add(new RectangleShape(
                        currentX,
                        currentY - h,
                        w,
                        h));

                currentX += w;
                currentX += scaleFactor * row.getWidthOffsetAfterCell(cellIndex, lastCellIndex);

                cellIndex++;
            }
            rowIndex++;
        }

        return gridRectangles;
    }

    /**
     * @return the gridColumns
     */
    public int getGridColumns() {
        return gridColumns.size();
    }

    /**
     * @return the gridRows
     */
    public int getGridRows() {
        return gridRows.size();
    }

    public double getRequiredHeight() {
        return requiredHeight;
    }

    public double getRequiredWidth() {
        return requiredWidth;
    }
}
