package com.tg.message.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.ixdevex.icam.feat.advert.AdInfo;
import com.tg.message.R;

/**
 * Asks the user, after tapping an ad's close button, to confirm closing it; the user may also
 * give feedback on the ad instead.
 */
public final class AdCloseHelper {
    private static final AdCloseHelper INSTANCE = new AdCloseHelper();

    public interface AdCloseListener {
        void clickClose();
    }

    private AdCloseHelper() {
    }

    public static AdCloseHelper getInstance() {
        return INSTANCE;
    }

    public void showAdCloseFeedbackDialog(Context context, AdInfo adInfo, AdCloseListener listener) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new AlertDialog.Builder(context)
                .setPositiveButton(R.string.close, (dialog, which) -> {
                    if (listener != null) {
                        listener.clickClose();
                    }
                })
                .setNeutralButton(R.string.sdm_myoffer_feedback_hint, (dialog, which) -> openFeedback(context, adInfo))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** The ad feedback screen, the same one the splash ad's feedback button opens. */
    private void openFeedback(Context context, AdInfo adInfo) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), "com.tg.app.activity.AdFeedBackActivity");
        intent.putExtra("adInfo", adInfo);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
