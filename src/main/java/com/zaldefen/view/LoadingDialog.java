/*
 * Dialog whose image runs a frame animation only while the dialog is shown. The show listener
 * starts the animation and the dismiss listener stops it, both on the same drawable.
 */
package com.zaldefen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.module.commonui.R;

/**
 * Loading dialog with a customizable hint text that is hidden when it is empty.
 */
public class LoadingDialog extends Dialog {

    public final TextView tvPopTip;
    public final ImageView ivPopLoading;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.loadingdialog);
        setContentView(R.layout.pop_loading);

        // View initialization
        tvPopTip = findViewById(R.id.tv_pop_tip);
        ivPopLoading = findViewById(R.id.iv_pop_loading);

        // A transparent window background leaves only the layout's own views drawn. getWindow can
        // return null, hence the check.
        if (null != getWindow()) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        // add listeners
        setOnShowListener(this::startLoadingAnimation);
        setOnDismissListener(this::stopLoadingAnimation);

        // Not cancelable by the user; dismiss it programmatically.
        setCancelable(false);
    }

    /**
     * Resolves the string resource and then goes through setMsg(String), so visibility is handled
     * the same way for both overloads.
     */
    public void setMsg(@StringRes int resourceId) {
        setMsg(getContext().getString(resourceId));
    }

    public void setMsg(String msg) {
        tvPopTip.setText(msg);
        tvPopTip.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }

    public final void startLoadingAnimation(DialogInterface dialog) {
        // The cast requires the image in pop_loading to hold an AnimationDrawable. Any other
        // drawable throws ClassCastException when the dialog is shown.
        AnimationDrawable loadingDrawable = (AnimationDrawable) ivPopLoading.getDrawable();
        loadingDrawable.start();
    }

    public final void stopLoadingAnimation(DialogInterface dialog) {
        AnimationDrawable loadingDrawable = (AnimationDrawable) ivPopLoading.getDrawable();
        loadingDrawable.stop();
    }
}
