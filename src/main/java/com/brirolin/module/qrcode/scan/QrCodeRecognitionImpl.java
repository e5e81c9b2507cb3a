/*
 * Adapts a camera-backed QRCodeView to the QrCodeRecognition interface. onCreateView builds and
 * wires the view, getView hands it to a container, and the lifecycle methods pass straight through
 * to it. A decoded result reaches whatever listener was set through setOnQrCodeScanListener, while
 * brightness changes and camera open errors are ignored.
 */
package com.brirolin.module.qrcode.scan;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;

import com.tg.app.qrcode.QRCodeView;
import com.tg.appcommon.android.TGLog;

public class QrCodeRecognitionImpl extends QrCodeRecognition {

    public static final String TAG = "QrCodeRecognitionImpl_Mainland";

    public QRCodeView qrCodeView;
    public com.brirolin.module.qrcode.scan.OnQrCodeScanListener listener;

    @Override
    public View getView() {
        // This is null until onCreateView has run, so a container must call that first.
        return qrCodeView;
    }

    @Override
    public void onCreateView(Context context, AttributeSet attrs) {
        TGLog.i(TAG, "[onCreateView] ");
        qrCodeView = new QRCodeView(context, attrs);
        // A dialog's view gets a ContextThemeWrapper: the activity is found beneath its wrappers.
        Context base = context;
        // Some Activity must lie in the wrapper chain; if the loop stops on a non-Activity
        // context, the cast below throws ClassCastException.
        while (!(base instanceof Activity) && base instanceof ContextWrapper) {
            base = ((ContextWrapper) base).getBaseContext();
        }
        qrCodeView.create((Activity) base, null);
        qrCodeView.setDelegate(new QRCodeView.Delegate() {

            @Override
            public void onCameraAmbientBrightnessChanged(boolean isDark) {

            }

            @Override
            public void onScanQRCodeOpenCameraError() {

            }

            @Override
            public void onScanQRCodeSuccess(String result) {
                TGLog.i(TAG, "[onScanQRCodeSuccess] " + result);
                // The listener is read at scan time, so it may be set before or after
                // onCreateView; with none set, the result is only logged.
                if (null != listener) {
                    listener.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        qrCodeView.onDestroy();
    }

    @Override
    public void onStart() {
        // Start then resume here, and pause then stop in onStop, so the calls unwind in reverse
        // order.
        qrCodeView.onStart();
        qrCodeView.onResume();
    }

    @Override
    public void onStop() {
        qrCodeView.onPause();
        qrCodeView.onStop();
    }

    @Override
    public void setOnQrCodeScanListener(com.brirolin.module.qrcode.scan.OnQrCodeScanListener listener) {
        this.listener = listener;
    }
}
