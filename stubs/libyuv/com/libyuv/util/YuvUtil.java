// Stand-in for the libyuv JNI wrapper YuvUtil (com.libyuv.util, not on any registry), in plain Java:
// converts a frame from I420 (Y plane, then U, then V) to NV21 (Y plane, then interleaved V,U).
package com.libyuv.util;

public final class YuvUtil {
    private YuvUtil() {
    }

    public static void yuvI420ToNV21(byte[] i420, int width, int height, byte[] nv21) {
        int ySize = width * height;
        int chromaWidth = (width + 1) / 2;
        int chromaSize = chromaWidth * ((height + 1) / 2);
        System.arraycopy(i420, 0, nv21, 0, ySize);
        int uStart = ySize;
        int vStart = ySize + chromaSize;
        int out = ySize;
        for (int i = 0; i < chromaSize; i++) {
            nv21[out++] = i420[vStart + i];
            nv21[out++] = i420[uStart + i];
        }
    }
}
