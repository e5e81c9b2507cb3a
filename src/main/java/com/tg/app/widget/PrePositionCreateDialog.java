/*
 * Builds and shows the modal dialog for naming a new preset point, with a preview image and a name
 * field. builder must run first, because it creates the dialog and the views that setEditText,
 * setImageBitmap and show use. The submit button closes the dialog and passes the trimmed name to
 * the listener, while an empty name keeps the dialog open and shows a toast.
 */
package com.tg.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.joooonho.SelectableRoundedImageView;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.view.LengthFilter;
import com.tg.appcommon.android.TGToast;

public class PrePositionCreateDialog {
    public Dialog dialog;

    public SelectableRoundedImageView previewImage;

    EditText editText;
    public PrePositionCreateDialogOnSubmitListener listener;

    public final Context context;

    public PrePositionCreateDialog(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public PrePositionCreateDialog builder(@NonNull String mode) {

        int layoutResId = R.layout.dialog_pre_position_create;
        // The mode is compared ignoring case, and only "mode_switch" selects the alternate layout;
        // both layouts must provide the same view ids.
        if (StringUtils.equalsIgnoreCase(mode, "mode_switch")) {
            layoutResId = R.layout.dialog_pre_position_create_from_fragment;
        }
        View view = LayoutInflater.from(context).inflate(layoutResId, null);

        LinearLayout layout = view.findViewById(R.id.lLayout_bg);
        previewImage = view.findViewById(R.id.dialog_pre_position_img);
        editText = view.findViewById(R.id.per_position_create_name_edt);

        dialog = new Dialog(context, com.module.appcommon.R.style.alert_dialog);
        dialog.setContentView(view);

        // 定义Dialog布局和参数 FrameLayout.LayoutParams
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Name length is capped through LengthFilter(10); how length is counted is up to that
        // class.
        editText.setFilters(new InputFilter[]{new LengthFilter(10)});
        // The panel is 80% of the screen width, for example 864 px on a 1080 px wide screen, and
        // wraps its height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(//
            (int) (dm.widthPixels * 0.8), // 宽度
            ViewGroup.LayoutParams.WRAP_CONTENT);  // 高度
        layout.setLayoutParams(lp);

        view.findViewById(R.id.btn_neg).setOnClickListener(view1 -> onCancelClick(view1));

        view.findViewById(R.id.btn_pos).setOnClickListener(view1 -> onSubmitClick(view1));

        return this;
    }

    @NonNull
    public PrePositionCreateDialog setEditText(@NonNull String text) {
        editText.setText(text);
        return this;
    }

    public void setImageBitmap(@NonNull Bitmap bitmap) {
        previewImage.setImageBitmap(bitmap);
    }

    public void setListener(@NonNull PrePositionCreateDialogOnSubmitListener listener) {
        this.listener = listener;
    }

    public void show() {

        // Showing is skipped while the Activity is finishing, so no window is attached to an
        // Activity that is going away.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        dialog.show();
    }

    public final void onCancelClick(View view) {
        dialog.dismiss();
    }

    public final void onSubmitClick(View view) {
        // Trimmed, so a name made only of spaces counts as empty; the listener is optional and is
        // called after the dialog is dismissed.
        String name = editText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            TGToast.showToast(com.welveto.custom.R.string.bottom_sheet_pre_position_name_empty);
            return;
        }
        dialog.dismiss();
        if (listener != null) listener.onClick(name);
    }

    public interface PrePositionCreateDialogOnSubmitListener {
        void onClick(@NonNull String name);
    }
}
