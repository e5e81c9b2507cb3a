package com.ja.adx.qiming.internal;

/**
 * The SDK's image loading: where a loaded image came from.
 */
public final class ImageLoader {

    public enum LoadedFrom {
        MEMORY,
        DISK,
        NETWORK
    }

    private ImageLoader() {
    }
}
