/*
 * Shows a bottom radio-button dialog for choosing a collision sensitivity level out of four:
 * close, low, mid and high. The caller's level (0 to 3) is turned into a row position in a list
 * that runs from high down to close, and that row is pre-selected. Dismiss and click events are
 * logged and then passed to the optional callbacks.
 */
package com.tg.app.helper;

import android.content.Context;
import android.content.DialogInterface;

import com.welveto.custom.R;
import com.tg.app.widget.BottomRadioButtonSheetListDialog;
import com.tg.appcommon.android.TGLog;

import java.util.ArrayList;
import java.util.List;

public class BottomRadioSheetDialogHelper {

    public static final String TAG = "BottomRadioSheetDialogHelper";

    /**
     * Builds a new dialog on each call and shows it straight away; currentLevel is expected to be
     * 0 (close) through 3 (high), and title, dismiss listener and click listener come from the
     * caller, either listener may be null.
     */
    public static void showCollisionSensingSettings(Context context, int currentLevel, DialogInterface.OnDismissListener onDismissListener, BottomRadioButtonSheetListDialog.BottomSheetClickListener l, String title) {
        TGLog.i(TAG, "[showCollisionSensingSettings] current sensitivityLevel = " + currentLevel);
        BottomRadioButtonSheetListDialog dialog = new BottomRadioButtonSheetListDialog(context);

        dialog.setTitle(title);
        BottomRadioButtonSheetListDialog.BottomSheetItem sensitivityCloseItem = new BottomRadioButtonSheetListDialog.BottomSheetItem(0,
                context.getString(R.string.settings_sensitivity_level_close));
        BottomRadioButtonSheetListDialog.BottomSheetItem sensitivityLowItem = new BottomRadioButtonSheetListDialog.BottomSheetItem(1,
                context.getString(R.string.settings_sensitivity_level_low));
        BottomRadioButtonSheetListDialog.BottomSheetItem sensitivityMidItem = new BottomRadioButtonSheetListDialog.BottomSheetItem(2,
                context.getString(R.string.settings_sensitivity_level_mid));
        BottomRadioButtonSheetListDialog.BottomSheetItem sensitivityHighItem = new BottomRadioButtonSheetListDialog.BottomSheetItem(3,
                context.getString(R.string.settings_sensitivity_level_high));

        /*
         * 0-关闭
         * 1-低
         * 2-中
         * 3-高
         */
        int selectedIndex = -1;
        // Rows are listed high, mid, low, close, so the row is 3 minus the level; for example
        // level 1 (low) gives row 2, which holds sensitivityLowItem, and any level outside 0 to 3
        // leaves -1.
        switch (currentLevel) {
            case 0:
                selectedIndex = 3;
                break;
            case 1:
                selectedIndex = 2;
                break;
            case 2:
                selectedIndex = 1;
                break;
            case 3:
                selectedIndex = 0;
                break;
        }
        TGLog.i(TAG, "[showCollisionSensingSettings] set selectedIndex = " + selectedIndex);
        List<BottomRadioButtonSheetListDialog.BottomSheetItem> sheetItemList = new ArrayList<>();
        // This add order must match the switch above, or the pre-selected row will not be the
        // current level.
        sheetItemList.add(sensitivityHighItem);
        sheetItemList.add(sensitivityMidItem);
        sheetItemList.add(sensitivityLowItem);
        sheetItemList.add(sensitivityCloseItem);
        dialog.setData(sheetItemList);
        dialog.setSelectedIndex(selectedIndex);
        dialog.setCanceledOnTouchOutside(true);
        // Logs every dismiss, then forwards the same DialogInterface only when the caller gave a
        // listener.
        dialog.setOnDismissListener(dialogInterface -> {
            TGLog.i(TAG, "[showCollisionSensingSettings] on dismiss !");
            if (onDismissListener != null) {
                onDismissListener.onDismiss(dialogInterface);
            }
        });
        // Forwards the clicked action and text unchanged, so mapping the click back to a level is
        // left to the caller's listener.
        dialog.setClickListener((action, text) -> {
            TGLog.i(TAG, "[showCollisionSensingSettings] onClick action = " + action);
            if (l != null) {
                l.onClick(action, text);
            }
        });
        dialog.show();
    }
}
