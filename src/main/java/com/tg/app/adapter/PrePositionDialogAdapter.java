package com.tg.app.adapter;

import android.content.Context;

import androidx.annotation.LayoutRes;

import com.tg.app.R;

/**
 * The preset point list of the bottom-sheet dialog: points in list order, each with its name,
 * laid out with the sheet's own item and add-slot views.
 */
public class PrePositionDialogAdapter extends PrePositionAdapter {
    public static final String TAG = "PrePositionDialogAdapter";

    public PrePositionDialogAdapter(Context context, PrePositionListener prePositionlistener) {
        super(context, prePositionlistener);
    }

    @LayoutRes
    @Override
    public int getItemResourceId() {
        return R.layout.layout_bottom_sheet_pre_position_item;
    }

    @LayoutRes
    @Override
    public int getAddResourceId() {
        return R.layout.layout_bottom_sheet_pre_position_add;
    }
}
