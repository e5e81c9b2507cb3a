package com.brirolin.module.qrcode.scan;

/**
 * Where the app registers the scanner implementation that QrCodeRecognitionView uses.
 */
public class QrCodeRecognitionHub {

    public interface Factory {
        QrCodeRecognition create();
    }

    private static volatile Factory factory;

    public static void register(Factory f) {
        factory = f;
    }

    public static QrCodeRecognition create() {
        Factory f = factory;
        if (f == null) {
            throw new IllegalStateException("No QrCodeRecognition factory registered");
        }
        return f.create();
    }
}
