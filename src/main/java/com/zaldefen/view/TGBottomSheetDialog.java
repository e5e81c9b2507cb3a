/*
 * Wraps a material BottomSheetDialog for subclasses that supply a layout id and set up its views.
 * Every constructor goes through initDialog. That method stores the context, the from tag and the
 * extra object, builds the dialog, inflates getContentView(), and makes the dialog non-cancelable
 * before calling initView. These abstract methods run inside the superclass constructor, so a
 * subclass's own field initializers have not run yet when they are called.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class TGBottomSheetDialog {

    @NonNull
    protected BottomSheetDialog bottomSheetDialog;
    @NonNull
    protected Context context;

    /**
     * Caller tag such as one of the FROM_ constants, letting initView adapt; null from the
     * one-argument constructor.
     */
    protected String from;

    public final static String FROM_SOLAR_VIDEO_MODE = "from_solar_video_mode";
    public final static String FROM_LAMP_WIFI_VIDEO = "from_lamp_wifi_video";

    public TGBottomSheetDialog(@NonNull Context context) {
        initDialog(context, null, null);
    }

    public TGBottomSheetDialog(@NonNull Context context, String from){
        initDialog(context, from, null);
    }

    public TGBottomSheetDialog(@NonNull Context context, String from, Object object){
        initDialog(context, from, object);
    }

    public void dismiss() {
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    public void setCancelable(boolean cancelable) {
        bottomSheetDialog.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        bottomSheetDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        bottomSheetDialog.setOnDismissListener(onDismissListener);
    }

    /**
     * Extra data handed in at construction; null unless the three-argument constructor was used.
     */
    public Object object;

    /**
     * A second show while visible first dismisses, so any dismiss listener fires before the sheet
     * is shown again.
     */
    public void show(){
        if (bottomSheetDialog.isShowing()){
            bottomSheetDialog.dismiss();
        }
        bottomSheetDialog.show();
    }

    public final void initDialog(@NonNull Context context, String from, Object object){
        this.context = context;
        this.from = from;
        this.object = object;
        bottomSheetDialog = new BottomSheetDialog(context);
        // Inflated with no parent and without attaching, because setContentView on the next line
        // does the attaching.
        View contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(getContentView(), null, false);
        bottomSheetDialog.setContentView(contentView);
        // By default neither back nor an outside touch closes the sheet; callers can relax this
        // after construction through the setters above.
        bottomSheetDialog.setCanceledOnTouchOutside(false);
        bottomSheetDialog.setCancelable(false);
        // Called last so the subclass sees context, from and object already set.
        initView(contentView);
    }

    public abstract int getContentView();

    public abstract void initView(@NonNull View contentView);
}
