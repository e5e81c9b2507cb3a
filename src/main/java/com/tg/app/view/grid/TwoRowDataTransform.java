package com.tg.app.view.grid;

/**
 * Maps positions of a page laid out row by row (two rows, columnCount columns) to the order in
 * which a horizontal two-span GridLayoutManager fills it (column by column).
 */
public class TwoRowDataTransform {
    public static final int ROW_COUNT = 2;
    private final int columnCount;

    public TwoRowDataTransform(int columnCount) {
        this.columnCount = Math.max(1, columnCount);
    }

    public int pageSize() {
        return ROW_COUNT * columnCount;
    }

    /** The index in the page, in fill order, of the item at the row-major index. */
    public int transform(int rowMajorIndex) {
        int row = rowMajorIndex / columnCount;
        int column = rowMajorIndex % columnCount;
        return column * ROW_COUNT + row;
    }
}
