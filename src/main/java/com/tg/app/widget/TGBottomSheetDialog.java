/*
 * Base wrapper around a Material BottomSheetDialog. The constructor inflates the layout id
 * returned by the subclass's getContentView, sets it as the sheet content, turns off both kinds of
 * cancel, and hands the view to initView. Both abstract methods run inside the base constructor,
 * so subclass field initializers have not yet run when they are called.
 */
package com.tg.app.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class TGBottomSheetDialog {
    protected Context context;
    protected BottomSheetDialog bottomSheetDialog;

    public TGBottomSheetDialog(Context context) {
        this.context = context;
        bottomSheetDialog = new BottomSheetDialog(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(getContentView(), null, false);
        bottomSheetDialog.setContentView(view);
        // Both are off by default, and the setters below can turn them back on.
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.setCancelable(false);
        initView(view);

    }

    protected abstract int getContentView();

    protected abstract void initView(View view);

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        bottomSheetDialog.setOnDismissListener(onDismissListener);
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        bottomSheetDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public void setCancelable(boolean cancelable) {
        bottomSheetDialog.setCancelable(cancelable);
    }

    public void show() {
        // A sheet that is already showing is dismissed first, so a dismiss listener fires on each
        // re-show.
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
        bottomSheetDialog.show();
    }

    public void dismiss() {
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

}
