package com.tg.app.sdk;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.tg.app.view.TGZoomPanTextureView;

/**
 * The zoomable picture tile of the device players (DevicePlayer*View): the four-picture player
 * resizes its texture when a tile is shown alone.
 */
public class TGZoomPanPlayerTextureView extends TGZoomPanTextureView {
    public TGZoomPanPlayerTextureView(Context context) {
        super(context);
    }

    public TGZoomPanPlayerTextureView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TGZoomPanPlayerTextureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
