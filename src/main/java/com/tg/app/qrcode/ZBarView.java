package com.tg.app.qrcode;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The scanner view placed in the add-device layouts (id zxingview). It is a {@link QRCodeView}:
 * the host starts the camera and spotting itself (startCamera / startSpotAndShowRect in onStart,
 * stopCamera in onStop, onDestroy when leaving).
 */
public class ZBarView extends QRCodeView {

    public ZBarView(@NonNull Context context) {
        super(context);
    }

    public ZBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
