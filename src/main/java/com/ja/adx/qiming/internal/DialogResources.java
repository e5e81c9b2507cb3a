package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.R;

/**
 * Styles of the ad dialogs.
 */
final class DialogResources {
    static final int popupTheme = R.style.QiMingPopupDialog;
    static final int noticeDialogStyle = R.style.QiMingNoticeDialog;
    static final int noticeDialogAnimation = R.style.QiMingNoticeDialogAnimation;

    private DialogResources() {
    }
}
