package com.tg.app.view.grid;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares data for a horizontally paged grid: every page is filled up with null entries and the
 * items of each page are reordered so that they read row by row on screen.
 */
public final class GridPagerUtils {
    private GridPagerUtils() {
    }

    public static <T> List<T> transformAndFillEmptyData(TwoRowDataTransform transform, List<T> data) {
        if (data == null) {
            return null;
        }
        int pageSize = transform.pageSize();
        int pages = (data.size() + pageSize - 1) / pageSize;
        List<T> result = new ArrayList<>(pages * pageSize);
        for (int i = 0; i < pages * pageSize; i++) {
            result.add(null);
        }
        for (int i = 0; i < data.size(); i++) {
            int page = i / pageSize;
            result.set(page * pageSize + transform.transform(i % pageSize), data.get(i));
        }
        return result;
    }
}
