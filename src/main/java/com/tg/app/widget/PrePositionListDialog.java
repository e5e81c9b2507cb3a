/*
 * Builds a small popup of actions for one preset or cruise slot, where mode picks the layout,
 * labels and dialog type. builder must run before show, because it creates the dialog and finds
 * the views. Both action texts pass the same index and mode to the listener and then close the
 * dialog, while the cancel view only closes it. MODE_LAMP uses its own layout in a plain Dialog,
 * and every other mode uses a CruiseBottomDialog.
 */
package com.tg.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.module.commonui.R;
import com.tg.appcommon.android.CruiseBottomDialog;
import com.tg.appcommon.android.ResourcesUtil;

public class PrePositionListDialog {
    public final Context context;
    public TextView firstText, secondText, thirdText;
    /**
     * Zero-based slot; it is shown to the user as index + 1 and passed back unchanged.
     */
    public int index = -1;
    public PrePositionListDialogListener listener;
    public Dialog dialog;
    public int mode;
    public final static int MODE_LAMP = 999;

    public PrePositionListDialog(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public PrePositionListDialog builder(int index, int mode) {
        this.mode = mode;
        this.index = index;
        int layoutId = R.layout.dialog_pre_position_list;
        if (mode == MODE_LAMP) {
            layoutId = R.layout.dialog_pre_position_lamp;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        firstText = view.findViewById(com.tg.app.R.id.tv1);
        secondText = view.findViewById(com.tg.app.R.id.tv2);
        thirdText = view.findViewById(com.tg.app.R.id.tv3);

        // Modes 3 and 4 hide the middle action and use the stop or switch cruise labels; every
        // other non-lamp mode titles the popup with the slot number, for example index 0 gives
        // "...1".
        if (mode == 3) {
            firstText.setText(com.welveto.custom.R.string.stop_cruise);
            secondText.setVisibility(View.GONE);
            thirdText.setText(com.welveto.custom.R.string.txt_stop);
        } else if (mode == 4) {
            secondText.setVisibility(View.GONE);
            firstText.setText(com.welveto.custom.R.string.switch_cruise);
            thirdText.setText(com.welveto.custom.R.string.txt_switch);
        } else if (mode != MODE_LAMP) {
            String setting = String.format(ResourcesUtil.getString(com.welveto.custom.R.string.pre_position_setting), (index + 1));
            firstText.setText(setting);
        }

        // Mode 0 keeps only the "set position" action; mode 2 turns the last action into a red
        // "remove" action while keeping the middle one.
        if (mode == 0) {
            secondText.setVisibility(View.GONE);
            thirdText.setText(com.welveto.custom.R.string.pre_position_setting_pos);
        } else if (mode == 2) {
            thirdText.setText(com.welveto.custom.R.string.remove_pre_position_setting_pos);
            thirdText.setTextColor(ResourcesUtil.getResources().getColor(com.welveto.custom.R.color.lock_dell_no_call_color));
        }

        secondText.setOnClickListener(this::onSecondaryClick);
        thirdText.setOnClickListener(this::onPrimaryClick);

        if (mode == MODE_LAMP) {
            dialog = new Dialog(context, com.module.appcommon.R.style.alert_dialog);
        } else {
            dialog = new CruiseBottomDialog(context, com.module.appcommon.R.style.alert_dialog);
        }

        dialog.setContentView(view);
        view.findViewById(com.tg.app.R.id.tv4).setOnClickListener(this::onCancelClick);
        LinearLayout layout = view.findViewById(com.tg.app.R.id.lLayout_bg);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The content is 80% of the screen width, for example 864 px on a 1080 px wide display,
        // with wrap-content height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (dm.widthPixels * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        return this;
    }


    public void setListener(PrePositionListDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Skips showing when the host activity is finishing, where showing a window could fail.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        dialog.show();
    }

    public final void onPrimaryClick(View view) {
        if (listener != null) {
            listener.onClick(view, index, mode);
        }
        dialog.dismiss();
    }

    public final void onCancelClick(View view) {
        dialog.dismiss();
    }

    public final void onSecondaryClick(View view) {
        if (listener != null) {
            listener.onClick(view, index, mode);
        }
        dialog.dismiss();
    }

    public interface PrePositionListDialogListener {
        void onClick(View view, int index, int mode);
    }
}
