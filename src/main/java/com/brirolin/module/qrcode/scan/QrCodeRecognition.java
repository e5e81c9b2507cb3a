package com.brirolin.module.qrcode.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A camera QR code scanner that a view hosts: it creates its view, follows the host's lifecycle
 * and reports each recognised code.
 */
public abstract class QrCodeRecognition {
    public abstract View getView();

    public abstract void onCreateView(Context context, AttributeSet attrs);

    public abstract void onDestroy();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void setOnQrCodeScanListener(OnQrCodeScanListener listener);
}
