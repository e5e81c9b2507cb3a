/*
 * Contract for a handler that takes a byte array and returns an int result.
 */
package com.brirolin.module.camera.webrtc;

public interface ByteArrayProcessor {
    int processBytes(byte[] bytes);
}
