package com.ja.adx.qiming.internal;

/**
 * 通知栏式广告提示的事件。
 */
public interface NoticeListener {
    void onCancel();

    void onAdClick();

    void onClose();
}
