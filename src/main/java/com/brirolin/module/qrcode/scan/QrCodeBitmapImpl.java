package com.brirolin.module.qrcode.scan;

import android.graphics.Bitmap;

import com.tg.app.helper.QRCodeImageHelper;

/**
 * QR code bitmaps drawn with ZXing through QRCodeImageHelper.
 */
public class QrCodeBitmapImpl implements QrCodeBitmap.Impl {
    @Override
    public Bitmap create(String content, int width, int height) {
        return QRCodeImageHelper.generateBitmap(content, width, height);
    }
}
