/*
 * Adds a fixed gap under every list item, including the last one, and no offset on the other
 * sides.
 */
package com.zaldefen.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewSpaceItemDecoration extends RecyclerView.ItemDecoration {
    int mSpace;

    public RecyclerViewSpaceItemDecoration(int space) { // 每个item底部的间距
        this.mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = 0;
        outRect.right = 0;
        // The space is used as pixels, because item offsets are measured in pixels.
        outRect.bottom = mSpace;
        outRect.top = 0;
    }
}
