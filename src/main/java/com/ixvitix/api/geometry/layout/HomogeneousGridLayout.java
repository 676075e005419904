/*
 * Lays out equal-sized cells in a uniform grid, scaled to fit the super rectangle and centred
 * along the axis that has room to spare. The bezel offsets set the gaps between neighbours, while
 * the outer edges get none. Settings can change after construction, and each
 * createRectangeShapeList call recomputes from the current values.
 */
package com.ixvitix.api.geometry.layout;

import com.ixvitix.api.geometry.RectangleOffset;
import com.ixvitix.api.geometry.RectangleShape;

import java.util.ArrayList;

public class HomogeneousGridLayout implements RectangleShapeLayout {
    private int gridColumns;
    private int gridRows;
    private double cellWidth;
    private double cellHeight;
    private RectangleOffset bezelOffsets;
    
    private final RectangleShape superRectangle = new RectangleShape(0, 0, 1, 1);
    
    public HomogeneousGridLayout(
            int gridColumns,
            int gridRows,
            double cellWidth,
            double cellHeight) {        
        this(
                gridColumns,
                gridRows,
                cellWidth,
                cellHeight, 
                new RectangleOffset(0, 0, 0, 0)

        );
    }
        
    /**
     * Rejects non-positive counts and sizes and a null bezel; the offsets themselves are not
     * range-checked.
     */
    public HomogeneousGridLayout(
            int gridColumns,
            int gridRows,
            double cellWidth,
            double cellHeight,
            RectangleOffset bezelOffsets) {
        
        if(gridColumns <= 0){
            throw new IllegalArgumentException("Illegal value for number of columns");
        }
        
        if(gridRows <= 0){
            throw new IllegalArgumentException("Illegal value for number of rows");
        }
        
        if(cellWidth <= 0){
            throw new IllegalArgumentException("Illegal value for grid width");
        }
        
        if(cellHeight <= 0){
            throw new IllegalArgumentException("Illegal value for grid height");
        }
        
        if(bezelOffsets == null){
            throw new NullPointerException("Null reference to object RectangleOffsets");
        }
        
        this.gridColumns = gridColumns;
        this.gridRows = gridRows;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.bezelOffsets = bezelOffsets.copyRectangle();        
    }

    @Override
    public ArrayList<RectangleShape> createRectangeShapeList() {
        // The gap between two neighbours is one cell's right side plus the next cell's left side,
        // so each side counts once per gap.
        double spacingX = bezelOffsets.getLeft() + bezelOffsets.getRight();
        double spacingY = bezelOffsets.getTop() + bezelOffsets.getBottom();
        
        // E.g. 2 columns and 1 row of 4 by 3 cells, with left and right 1, give 4*2 + 2*1 = 10 by
        // 3.
        double overallHorizontal = cellWidth * gridColumns + spacingX * (gridColumns - 1);
        double overallVertical =  cellHeight * gridRows + spacingY * (gridRows - 1);
        
        // Overall aspect ratio - does it fit horizontally or vertically?
        double overallAspect = overallHorizontal / overallVertical;
        
        double spaceAspect = superRectangle.getWidth() / superRectangle.getHeight();
        
        double scalingFactor;
        double offsetX;
        double offsetY;
        
        // Continuing the example with a 1-by-1 super rectangle: 10/3 is at least 1, so the factor
        // is 0.1, and offsetY (1 - 0.3)/2 = 0.35 centres the row vertically.
        if(overallAspect >= spaceAspect) {
            // Will fit horizontally; height will vary
            scalingFactor = superRectangle.getWidth() / overallHorizontal;
            offsetX = 0;
            offsetY = (superRectangle.getHeight() - overallVertical * scalingFactor) / 2;
        } else {
            // Will fit vertically; width will vary
            scalingFactor = superRectangle.getHeight() / overallVertical;
            offsetX = (superRectangle.getWidth() - overallHorizontal * scalingFactor) / 2;
            offsetY = 0;
        }
        
        ArrayList<RectangleShape> gridRectangles = new ArrayList<>();
        double scaledWidth = cellWidth * scalingFactor;
        double scaledHeight = cellHeight * scalingFactor;
        
        // Rows are emitted from the largest y down, cells left to right within each row, so the
        // list follows descending y.
        for(int y = gridRows - 1; y >= 0; y--) {
            double realRectangleY = (cellHeight + spacingY) * y; // Y-coordinate for non-scaled rectangle
            double scaledRectangleY = offsetY + (realRectangleY * scalingFactor);
            
            for(int x = 0; x < gridColumns; x++) {
                // In the example the second cell starts at (4 + 2) * 0.1 = 0.6 and is 0.4 wide.
                double realRectangleX = (cellWidth + spacingX) * x; // X-coordinate for non-scaled rectangle
                double scaledRectangleX = offsetX + (realRectangleX * scalingFactor);
                
                RectangleShape scaledRectangle = new RectangleShape(
                                                    scaledRectangleX, 
                                                    scaledRectangleY, 
                                                    scaledWidth,
                                                    scaledHeight);
                
                gridRectangles.add(scaledRectangle);
            }
        }
        
        return gridRectangles;
    }
    
    public int getGridColumns() {
        return gridColumns;
    }
    
    /**
     * The setters skip the constructor's checks; the next createRectangeShapeList call uses each
     * new value as-is.
     */
    public void setGridColumns(int gridColumns) {
        this.gridColumns = gridColumns;
    }
    
    public int getGridRows() {
        return gridRows;
    }
    
    public void setGridRows(int gridRows) {
        this.gridRows = gridRows;
    }

    public double getCellWidth() {
        return cellWidth;
    }

    public void setCellWidth(double cellWidth) {
        this.cellWidth = cellWidth;
    }

    public double getCellHeight() {
        return cellHeight;
    }

    public void setCellHeight(double cellHeight) {
        this.cellHeight = cellHeight;
    }
}
