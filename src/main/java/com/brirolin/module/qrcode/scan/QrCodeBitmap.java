package com.brirolin.module.qrcode.scan;

import android.graphics.Bitmap;

/**
 * Draws text as a QR code bitmap through the implementation the app registers.
 */
public class QrCodeBitmap {

    public interface Impl {
        Bitmap create(String content, int width, int height);
    }

    private static volatile Impl impl;

    public static void setQrCodeBitmapImpl(Impl qrCodeBitmapImpl) {
        impl = qrCodeBitmapImpl;
    }

    public static Bitmap create(String content, int width, int height) {
        Impl i = impl;
        if (i == null) {
            throw new IllegalStateException("No QrCodeBitmap implementation set");
        }
        return i.create(content, width, height);
    }
}
