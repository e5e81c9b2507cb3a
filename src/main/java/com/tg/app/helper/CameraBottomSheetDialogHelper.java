/*
 * Fills a shared BottomSheetListDialog with camera choices: picture layout, lamp settings, generic
 * settings, resolution and playback speed. Each builder makes BottomSheetItem rows, works out
 * which row matches the current value, and passes both to showSelectableSheet. That method sets
 * data and listener, marks the row or clears the selection when given -1, then shows the dialog.
 * The lamp and settings sheets always show with nothing selected.
 */
package com.tg.app.helper;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welveto.custom.R;
import com.tg.app.widget.BottomSheetListDialog;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.http.entity.DeviceBellBean;

import java.util.ArrayList;
import java.util.List;

/***
 * 相机底部弹窗
 */
public class CameraBottomSheetDialogHelper {

    /**
     * Adds four rows, all built with the same two leading arguments (14, 0), whose text is picture
     * one to four; selectedIndex goes through unchanged, and -1 means no row is selected.
     */
    public static void createChangeFourPlayerSheetDialogHelper(@NonNull BottomSheetListDialog dialog,
                                                               int selectedIndex,
                                                               BottomSheetListDialog.BottomSheetClickListener clickListener) {
        List<BottomSheetListDialog.BottomSheetItem> sheetItemList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            BottomSheetListDialog.BottomSheetItem item = new BottomSheetListDialog.BottomSheetItem(14,
                    0, getPicture(i));
            sheetItemList.add(item);
        }
        showSelectableSheet(dialog, clickListener, sheetItemList, selectedIndex);
    }

    /**
     * Joins the device_picture string with a number string; 1, 2 and 3 map to two, three and four,
     * while 0 and any other value fall to the default, picture one.
     */
    public static String getPicture(int i) {
        switch (i) {
            case 3:
                return ResourcesUtil.getString(R.string.device_picture) + ResourcesUtil.getString(R.string.picture_four);
            case 2:
                return ResourcesUtil.getString(R.string.device_picture) + ResourcesUtil.getString(R.string.picture_three);
            case 1:
                return ResourcesUtil.getString(R.string.device_picture) + ResourcesUtil.getString(R.string.picture_two);
            default:
                return ResourcesUtil.getString(R.string.device_picture) + ResourcesUtil.getString(R.string.picture_one);
        }
    }

    public static void showLampSettingsBottomSheet(@NonNull BottomSheetListDialog dialog,
                                                   List<DeviceBellBean> list,
                                                   BottomSheetListDialog.BottomSheetClickListener clickListener) {
        // Lamp rows come from DeviceBellBean data through setLampData, not setData.
        dialog.setLampData(list);
        dialog.setClickListener(clickListener);
        dialog.setNoneSelected();
        dialog.show();
    }

    /***
     * 配置底部弹窗
     * @param dialog Dialog
     * @param data 数据源
     * @param clickListener 点击事件
     */
    public static void showSettingsBottomSheet(@NonNull BottomSheetListDialog dialog,
                                               List<BottomSheetListDialog.BottomSheetItem> data,
                                               BottomSheetListDialog.BottomSheetClickListener clickListener) {
        dialog.setData(data);
        dialog.setClickListener(clickListener);
        // Settings sheets always open with no row selected, whatever the data holds.
        dialog.setNoneSelected();
        dialog.show();
    }

    /***
     * 创建分辨率选择底部弹窗
     * 列表第一项为当前选中的分辨率，其余为可选分辨率
     *
     * @param dialog    Dialog
     * @param resolutionList SDK 返回出来的分辨率列表
     * @param index           指定的选中项，如果是 -1 就计算 selected item.
     * @param clickListener 点击事件
     */
    public static void createResolutionSheetDialogHelper(@NonNull BottomSheetListDialog dialog,
                                                         List<String> resolutionList,
                                                         int index,
                                                         BottomSheetListDialog.BottomSheetClickListener clickListener) {
        // A null or empty list returns without showing anything, so the caller gets no dialog and
        // no callback.
        if (resolutionList == null || resolutionList.size() == 0) {
            TGLog.i("CameraBottomSheetDialogHelper", "createResolutionSheetDialogHelper size  null or empty");
            return;
        }
        List<BottomSheetListDialog.BottomSheetItem> sheetItemList = new ArrayList<>();
        int selectedIndex = -1;
        int equalsCount = 0;
        // Element 0 is the current resolution and is not shown, so row i-1 holds element i; for
        // example ["720P","1080P","720P"] gives rows [1080P, 720P] with row 1 selected, and when
        // several rows match, the last match wins.
        for (int i = 1; i < resolutionList.size(); i++) {
            sheetItemList.add(new BottomSheetListDialog.BottomSheetItem(7, 0, resolutionList.get(i)));
            if (TextUtils.equals(resolutionList.get(0), resolutionList.get(i))) {
                selectedIndex = i - 1;
                equalsCount++;
            }
        }
        // 多项与当前分辨率相同且指定了 index 时，使用 index 作为选中项
        if (equalsCount > 1 && index != -1) {
            // index is used as a row in the shown list, which leaves out element 0, the current
            // value.
            selectedIndex = index;
        }
        showSelectableSheet(dialog, clickListener, sheetItemList, selectedIndex);
    }

    /***
     * 创建设备倍速选择底部弹窗
     * @param dialog Dialog
     * @param resolutionList 倍速列表，第一项为当前倍速
     * @param clickListener 点击事件
     */
    public static void createSpeedSheetDialogHelper(@NonNull BottomSheetListDialog dialog,
                                                    List<String> resolutionList,
                                                    BottomSheetListDialog.BottomSheetClickListener clickListener) {
        List<BottomSheetListDialog.BottomSheetItem> sheetItemList = new ArrayList<>();
        // Elements 1 to 3 are read without a size check, so the list needs at least four entries;
        // when a fifth exists it becomes the top row.
        if (resolutionList.size() > 4) {
            sheetItemList.add(new BottomSheetListDialog.BottomSheetItem(6, 0, resolutionList.get(4)));
        }
        // Rows are shown in reverse of the list order: element 4 if present, then 3, 2, 1, built
        // with codes 6, 5, 4 and 3.
        BottomSheetListDialog.BottomSheetItem onex = new BottomSheetListDialog.BottomSheetItem(3, 0, resolutionList.get(1));
        BottomSheetListDialog.BottomSheetItem twox = new BottomSheetListDialog.BottomSheetItem(4, 0, resolutionList.get(2));
        BottomSheetListDialog.BottomSheetItem fourx = new BottomSheetListDialog.BottomSheetItem(5, 0, resolutionList.get(3));
        sheetItemList.add(fourx);
        sheetItemList.add(twox);
        sheetItemList.add(onex);

        int selectedIndex = -1;
        // The first row whose text equals element 0 is selected; for example ["2x","1x","2x","4x"]
        // gives rows [4x, 2x, 1x] and selects row 1, while no match leaves -1.
        for (int i = 0; i < sheetItemList.size(); i++) {
            if (resolutionList.get(0).equals(sheetItemList.get(i).text)) {
                selectedIndex = i;
                break;
            }
        }

        showSelectableSheet(dialog, clickListener, sheetItemList, selectedIndex);
    }


    public static void showSelectableSheet(@NonNull BottomSheetListDialog dialog,
                                           BottomSheetListDialog.BottomSheetClickListener clickListener,
                                           List<BottomSheetListDialog.BottomSheetItem> sheetItemList,
                                           int selectedIndex) {
        dialog.setData(sheetItemList);
        dialog.setClickListener(clickListener);
        // -1 is the marker for no selection; any other value goes to setSelectedIndex as is, after
        // data and listener are set so the dialog shows the new rows.
        if (selectedIndex == -1) {
            dialog.setNoneSelected();
        } else {
            dialog.setSelectedIndex(selectedIndex);
        }
        dialog.show();
    }
}
