/*
 * Shows a camera's battery state as a single image view, added in code, whose icon and background
 * depend on the level and the charging flag. updateBatteryStatus hides the view when both values
 * are -1. It skips redrawing when the pair matches the cached one. Otherwise it shows a static
 * level icon, or, while charging below 100, an animated GIF loaded with Glide.
 */
package com.tg.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.tg.app.R;

public class CameraBatteryStatusView extends LinearLayout {

    public Context context;
    public ImageView batteryImage;
    /**
     * Last drawn state, -1 before the first update, so the first call with any pair other than
     * (-1, -1) always redraws.
     */
    public int chargingState = -1;
    public int batteryLevel = -1;

    public CameraBatteryStatusView(Context context) {
        super(context);
        initView(context);
    }

    public CameraBatteryStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public CameraBatteryStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void updateBatteryStatus(int level, int charging) {
        if (level == -1 && charging == -1) {
            setVisibility(GONE);
            return;
        } else if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
        // Same pair as the last one drawn: the current image is kept as is.
        if (charging == chargingState && batteryLevel == level) {
            return;
        }
        chargingState = charging;
        batteryLevel = level;
        // Cancels any running GIF load so it cannot overwrite a static icon set below.
        Glide.with(context).clear(batteryImage);
        // Not charging: levels fall into buckets of 20, e.g. 85 shows the 90 icon and 15 shows the
        // 10 icon.
        if (charging == 0) {
            setBackgroundResource(R.drawable.camera_player_battery_bg);
            if (level == 100) {
                batteryImage.setImageResource(R.mipmap.icon_camera_player_battery_100);
            } else if (level >= 80) {
                batteryImage.setImageResource(R.mipmap.icon_camera_player_battery_90);
            } else if (level >= 60) {
                batteryImage.setImageResource(R.mipmap.icon_camera_player_battery_70);
            } else if (level >= 40) {
                batteryImage.setImageResource(R.mipmap.icon_camera_player_battery_50);
            } else if (level >= 20) {
                batteryImage.setImageResource(R.mipmap.icon_camera_player_battery_30);
            } else {
                batteryImage.setImageResource(R.mipmap.icon_camera_player_battery_10);
            }
        } else {
            // Any non-zero charging value counts as charging; a full battery uses a static
            // charging icon on the normal background.
            if (level == 100) {
                setBackgroundResource(R.drawable.camera_player_battery_bg);
                batteryImage.setImageResource(R.mipmap.icon_camera_player_battery_100_charging);
            } else {
                setBackgroundResource(R.drawable.camera_player_battery_charging_bg);
                int gif = R.mipmap.battery_charging_0;
                // GIF by range: 75 picks the 70 animation, 50 picks the 30 one, and anything below
                // 30 picks the 0 one.
                if (level >= 70) {
                    gif = R.mipmap.battery_charging_70;
                } else if (level >= 30) {
                    gif = R.mipmap.battery_charging_30;
                }
                Glide.with(context).asGif().load(gif).into(batteryImage);
            }
        }
    }

    public final void initView(Context context){
        this.context = context;
        // The only child of this layout; updateBatteryStatus changes its image and the layout's
        // background.
        batteryImage = new ImageView(context);
        addView(batteryImage);
    }
}
