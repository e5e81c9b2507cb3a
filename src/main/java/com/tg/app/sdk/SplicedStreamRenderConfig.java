/*
 * Builds the spliced preview view from a static mode flag. BITMAP gives the snapshot-based view;
 * GPU, the default, gives the stream texture view.
 */
package com.tg.app.sdk;

import android.content.Context;

/**
 * 裂开预览渲染方式：GPU（默认）或位图模式。
 */
public final class SplicedStreamRenderConfig {
    public enum FakeMode {
        GPU,
        BITMAP
    }

    /**
     * Changing this flag affects only views created afterwards.
     */
    public static volatile FakeMode fakeMode = FakeMode.GPU;

    public static SplicedVideoTextureView create(Context context) {
        if (fakeMode == FakeMode.BITMAP) {
            return new SplicedBitmapTextureView(context);
        }
        return new SplicedStreamTextureView(context);
    }
}
