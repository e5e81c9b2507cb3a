/*
 * The same error view as its parent, but inflated from the Wi-Fi error layout by overriding
 * getLayoutResID, which the parent constructor calls through initView.
 */
package com.tg.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tg.app.R;

public class ACCameraShowWiFiErrorView extends ACCameraShowErrorView {
    public ACCameraShowWiFiErrorView(Context context) {
        super(context);
    }

    public ACCameraShowWiFiErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ACCameraShowWiFiErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This runs inside the parent constructor, before this class's fields are set, so it must read
     * no instance state.
     */
    @Override
    public int getLayoutResID() {
        return R.layout.layout_camera_show_error_wifi_view;
    }
}
