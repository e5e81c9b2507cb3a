package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.R;

/**
 * The resources of the install notice dialog.
 */
final class NoticeLayoutIds {
    static final int layout = R.layout.qiming_notice_dialog;
    static final int container = R.id.qiming_notice_container;
    static final int avatar = R.id.qiming_notice_avatar;
    static final int name = R.id.qiming_notice_name;
    static final int confirm = R.id.qiming_notice_confirm;
    static final int cancel = R.id.qiming_notice_cancel;
    static final int close = R.id.qiming_notice_close;

    private NoticeLayoutIds() {
    }
}
