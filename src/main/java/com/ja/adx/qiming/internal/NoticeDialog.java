/*
 * A dialog pinned to the top of the screen that shows a NoticeAdContainer with an avatar, a name
 * and confirm, cancel and close controls. Its window is not focusable and not touch-modal, so
 * touches outside it reach the app underneath. Each control, the ad container's callbacks and the
 * back key map to one NoticeListener callback, and every path ends in closeDialog, which releases
 * the container and dismisses the dialog. Confirm also stores a do-not-remind flag in SharedPrefs.
 */
package com.ja.adx.qiming.internal;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ja.adx.qiming.QiMingADXSDK;
import com.ja.adx.qiming.biz.widget.roundimage.RoundImageView;
import com.ja.adx.qiming.checkapk.widget.NoticeAdContainer;

public class NoticeDialog extends Dialog {

    public NoticeAdContainer noticeAdContainer;

    public NoticeListener listener;

    public TextView cancel;

    public ImageView close;
    public TextView confirm;
    public RoundImageView avatar;
    public TextView name;

    /**
     * Preference key that confirm sets to true; it is static but not final.
     */
    public static String doNotRemindKey = "KEY_DO_NOT_REMIND";

    /**
     * The content view is set before any findViewById, and the window is configured before the
     * views are bound.
     */
    public NoticeDialog(Context context) {
        super(context, DialogResources.noticeDialogStyle);
        setContentView(NoticeLayoutIds.layout);
        setupWindow();
        noticeAdContainer = findViewById(NoticeLayoutIds.container);
        avatar = findViewById(NoticeLayoutIds.avatar);
        avatar.setRadius(10);

        name = findViewById(NoticeLayoutIds.name);

        confirm = findViewById(NoticeLayoutIds.confirm);

        cancel = findViewById(NoticeLayoutIds.cancel);

        close = findViewById(NoticeLayoutIds.close);

        // The back key can close the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        bindListeners();
    }

    /**
     * The container field is set to null after release, so closing again only dismisses the dialog
     * and skips releasing.
     */
    public void closeDialog() {
        if (noticeAdContainer != null) {
            noticeAdContainer.release();
            noticeAdContainer = null;
        }

        this.dismiss();
    }

    @Override
    public void onBackPressed() {
        // closeDialog runs afterwards in every case, and its null check keeps the container from
        // being released twice.
        if (noticeAdContainer != null && noticeAdContainer.getNotificationListener() != null) {
            noticeAdContainer.getNotificationListener().onClose();
        }
        closeDialog();
    }

    public final void bindListeners() {
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Confirm saves the flag and then reports onClose; there is no separate confirm
                // callback.
                SharedPrefs.getInstance().putBoolean(doNotRemindKey, true);

                confirmAndDismiss();
            }
        });

        // Cancel is the only control that reports onCancel to the outer listener.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }

                closeDialog();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                confirmAndDismiss();
            }
        });

        // Ad clicks are forwarded as onAdClick, closes are treated like the close button, and the
        // container's onCancel is ignored.
        noticeAdContainer.setNotificationListener(new NoticeListener() {
            @Override public void onCancel() {
            }

            @Override public void onAdClick() {
                if (listener != null) {
                    listener.onAdClick();
                }

                closeDialog();
            }

            @Override public void onClose() {
                confirmAndDismiss();
            }
        });

    }


    public final void confirmAndDismiss() {
        if (listener != null) {
            listener.onClose();
        }

        closeDialog();
    }

    public final void setupWindow() {
        try {
            Window window = this.getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

                window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

                // A status bar shorter than 80 px becomes the y offset: a height of 63 gives y =
                // 63, while 96 gives 0.
                int top = (int) DeviceUtil.getStatusBarHeight(getContext());

                window.setGravity(Gravity.TOP);

                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;

                params.height = WindowManager.LayoutParams.WRAP_CONTENT;

                params.y = top >= 80 ? 0 : top;
                // dimAmount 0 leaves the content behind the dialog undimmed.
                params.dimAmount = 0.f;

                window.setWindowAnimations(DialogResources.noticeDialogAnimation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(NoticeListener listener) {
        this.listener = listener;
    }

    public void loadIcon(String iconUrl) {
        // Nothing is loaded when the URL is null or empty.
        if (avatar != null && !TextUtils.isEmpty(iconUrl)) {
            QiMingADXSDK.getInstance()
                    .getImageLoader()
                    .loadImage(this.getContext(), iconUrl, avatar);
        }
    }
}
