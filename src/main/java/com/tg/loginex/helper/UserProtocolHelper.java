/*
 * Shows a non-cancelable consent dialog when the pre_protocol preference is not set. Agreeing
 * grants privacy consent, notifies the login module and runs the follow-up action. Refusing
 * finishes all activities and exits the process.
 */
package com.tg.loginex.helper;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;

import androidx.core.text.HtmlCompat;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.appcommon.android.ClickableSpanHelper;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.helper.PrivacyConsentHelper;
import com.tg.appcommon.router.TGBusiness;

public class UserProtocolHelper {

    TGAlertDialog dialog;

    public static boolean isAgreeProtocol(Context context) {
        return PreferenceUtil.getBoolean(context, "pre_protocol");
    }

    public void userProtocol(final Activity context, final Runnable runnable) {
        if (!isAgreeProtocol(context)) {
            showDialog(context, runnable);
        }
    }

    public final void showDialog(final Activity context, final Runnable runnable) {
        // Keeps at most one dialog showing per helper; a call made while it is visible does
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new TGAlertDialog(context);
        String html = ResourcesUtil.getResources().getString(R.string.protocol_content);
        // The HTML resource is parsed and wrapped in clickable spans, and LinkMovementMethod is
        // set so those links respond to taps.
        Spanned spanned = HtmlCompat.fromHtml(html, 0);
        dialog.builder().setTitle(R.string.protocol);
        dialog.getMessageTextView().setAutoLinkMask(Linkify.WEB_URLS);
        dialog.getMessageTextView().setMovementMethod(LinkMovementMethod.getInstance());
        dialog.setMessage(ClickableSpanHelper.getClickableHtml(context, spanned));
        dialog.setPositiveButton(R.string.agree, view -> {
            PrivacyConsentHelper.grantPrivacyConsent(context);
            TGBusiness.getLoginModule().agreeProtocol(context);
            if (runnable != null) {
                runnable.run();
            }
        })
                .setNegativeButton(R.string.refuse, view -> {
                    TGApplicationBase.getInstance().finishAllActivity();
                    System.exit(0);
                });
        // Back and outside taps cannot dismiss it, so the user has to choose agree or refuse.
        dialog.setCancelable(false);
        dialog.show();
    }


}
