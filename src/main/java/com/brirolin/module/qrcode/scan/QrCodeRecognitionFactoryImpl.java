package com.brirolin.module.qrcode.scan;

/**
 * Scanners built on QRCodeView (QrCodeRecognitionImpl).
 */
public class QrCodeRecognitionFactoryImpl implements QrCodeRecognitionHub.Factory {
    @Override
    public QrCodeRecognition create() {
        return new QrCodeRecognitionImpl();
    }
}
