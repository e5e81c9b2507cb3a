/*
 * Video decoder that builds its own Surface from a TextureView's SurfaceTexture, sized to the
 * view, and releases that Surface when stopping.
 */
package com.tg.data.media;

import android.view.Surface;
import android.view.TextureView;

public final class NewLinkCloudVideoDecoder extends DefaultVideoDecoder {
    private Surface ownedSurface;

    @Override
    public synchronized void initMediaSync(TextureView textureView, int videoCodeType) {
        // A second init first stops the decoder and releases the previous Surface, so at most one
        // owned Surface exists.
        if (ownedSurface != null) {
            stop();
        }
        ownedSurface = new Surface(textureView.getSurfaceTexture());
        super.initMediaSync(ownedSurface, textureView.getWidth(), textureView.getHeight(), videoCodeType);
    }

    @Override
    public synchronized void stop() {
        try {
            super.stop();
        } finally {
            // Runs in finally, so the Surface is released even if super.stop throws.
            if (ownedSurface != null) {
                ownedSurface.release();
                ownedSurface = null;
            }
        }
    }
}
