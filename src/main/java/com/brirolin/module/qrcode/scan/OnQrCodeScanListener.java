package com.brirolin.module.qrcode.scan;

/**
 * Receives the text of a recognised QR code.
 */
public interface OnQrCodeScanListener {
    void onSuccess(String result);
}
