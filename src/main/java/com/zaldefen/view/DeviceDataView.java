/*
 * Compound view showing a battery icon beside four text fields for recording, bitrate, signal and
 * frame-rate data. Battery values are cached in fields. Each call to updateBatteryStatus or
 * setRecordType redraws the icon through BatteryHelper, using the cached level and status.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.zaldefen.helper.BatteryHelper;
import com.module.commonui.R;

public class DeviceDataView extends LinearLayout {
    public DeviceDataView(Context context) {
        super(context);
        initView(context);
    }

    public DeviceDataView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TextView tvRecordVideo;
    public TextView tvPlayerBitrate;
    public TextView tvPlayerSignal;
    public TextView tvFrameRate;

    public ImageView ivBattery;
    /**
     * Cached values start at 0 until updateBatteryStatus runs. refreshBattery reads the level and
     * status from here.
     */
    public int batteryLevel = 0;
    public int batteryStatus = 0;
    public int recordType = 0;
    public int batteryExtra = 0;

    public final void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.device_data_info, this, true);
        ivBattery = view.findViewById(R.id.iv_battery);
        tvRecordVideo = view.findViewById(R.id.tv_record_video);
        tvPlayerBitrate = view.findViewById(R.id.tv_player_bitrate);
        tvPlayerSignal = view.findViewById(R.id.tv_player_signal);
        tvFrameRate = view.findViewById(R.id.tv_frame_rate);
    }

    public TextView getTvRecordVideo() {
        return tvRecordVideo;
    }

    /**
     * Only the field reference is reassigned. The inflated child stays in the layout, but the
     * getter returns the passed view from then on.
     */
    public void setTvRecordVideo(TextView tvRecordVideo) {
        this.tvRecordVideo = tvRecordVideo;
    }

    public TextView getTvPlayerBitrate() {
        return tvPlayerBitrate;
    }

    public void setTvPlayerBitrate(TextView tvPlayerBitrate) {
        this.tvPlayerBitrate = tvPlayerBitrate;
    }

    public TextView getTvPlayerSignal() {
        return tvPlayerSignal;
    }

    public void setTvPlayerSignal(TextView tvPlayerSignal) {
        this.tvPlayerSignal = tvPlayerSignal;
    }

    public TextView getTvFrameRate() {
        return tvFrameRate;
    }

    public void setTvFrameRate(TextView tvFrameRate) {
        this.tvFrameRate = tvFrameRate;
    }

    /**
     * Stores the type, then redraws the icon from the currently cached battery values.
     */
    public void setRecordType(int recordType) {
        this.recordType = recordType;
        refreshBattery();
    }

    public void updateBatteryStatus(int status, int level,int extra){
        this.batteryLevel = level;
        this.batteryStatus = status;
        this.batteryExtra = extra;
        refreshBattery();
    }

    /**
     * Hands the icon, the cached level and status, and a false flag to BatteryHelper, which sets
     * the icon's image.
     */
    public final void refreshBattery() {
        BatteryHelper.setBattery(ivBattery,batteryLevel,batteryStatus,false);
    }

    /**
     * Sets the icon directly without BatteryHelper. The next refreshBattery call replaces this
     * image.
     */
    public void setImageResource(@DrawableRes int resId){
        ivBattery.setImageResource(resId);
    }
}
