/*
 * Hosts a scanner inside a FrameLayout so that layouts can place it like any other view. Each
 * constructor runs init, which gets a QrCodeRecognition from QrCodeRecognitionHub, builds its
 * view, adds it at full size, and relays each scan through notifySuccess to the listener set here.
 * The view does not follow the lifecycle by itself: its owner must call onStart, onStop and
 * onDestroy, which pass straight to the recognition.
 */
package com.brirolin.module.qrcode.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class QrCodeRecognitionView extends FrameLayout {

    public com.brirolin.module.qrcode.scan.QrCodeRecognition recognition;
    public com.brirolin.module.qrcode.scan.OnQrCodeScanListener scanListener;

    public QrCodeRecognitionView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public QrCodeRecognitionView(@NonNull Context context,
                                 @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public QrCodeRecognitionView(@NonNull Context context,
                                 @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, @Nullable AttributeSet attrs) {
        recognition = QrCodeRecognitionHub.create();
        recognition.onCreateView(context, attrs);
        // The relay reads scanListener when a scan arrives, so a listener set after inflation
        // still gets results; with none set, results are dropped.
        recognition.setOnQrCodeScanListener((val) -> {
            notifySuccess(val);
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(recognition.getView(), params);
    }

    public void onDestroy() {
        recognition.onDestroy();
    }

    public void onStart() {
        recognition.onStart();
    }

    public void onStop() {
        recognition.onStop();
    }

    public void setOnQrCodeScanListener(com.brirolin.module.qrcode.scan.OnQrCodeScanListener listener) {
        this.scanListener = listener;
    }

    public final void notifySuccess(String result) {
        if (null != scanListener) {
            scanListener.onSuccess(result);
        }
    }
}
