/*
 * Shows a row of status labels over a player: recording, battery, speed, signal and frame rate.
 * Each constructor inflates the layout into this view and caches the five TextViews, which the
 * setters and getters then use directly. showView sets visibility from flags stored per device and
 * per user, and the battery label is drawn through BatteryHelper.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaldefen.helper.BatteryHelper;
import com.module.commonui.R;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;

public class PlayerTopInfoView extends LinearLayout {

    public TextView recordingView;
    public TextView signalView;
    public TextView speedView;

    public TextView frameRateView;

    public TextView batteryView;//电量

    public TextView getSpeedView() {
        return speedView;
    }

    public void showSpeed() {

        // Fixed values: speed shows "64KB", and frame rate shows the localized setting name
        // followed by ":12".
        speedView.setText("64KB");

        String strFrameRate = ResourcesUtil.getString(com.welveto.custom.R.string.setting_frame_rate) + ":12";
        frameRateView.setText(strFrameRate);

    }

    public PlayerTopInfoView(Context context) {
        super(context);
        initContentView(context);
    }

    public PlayerTopInfoView(Context context, @Nullable AttributeSet attrs) {
        // Delegates with defStyleAttr 0, so the layout is inflated only once, in the
        // three-argument constructor.
        this(context, attrs,0);
    }

    public PlayerTopInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContentView(context);
    }

    public void initContentView(Context context) {

        // Passing this as the root attaches the inflated layout to this LinearLayout, so v is this
        // view and the lookups below search its new children. A field stays null if its id is
        // absent from the layout.
        View v = LayoutInflater.from(context).inflate(R.layout.player_top_show_info, this);

        this.batteryView = v.findViewById(R.id.tv_battery);
        this.recordingView = v.findViewById(R.id.tv_recording);
        this.speedView = v.findViewById(R.id.tv_speed);
        this.signalView = v.findViewById(R.id.tv_signal);
        this.frameRateView = v.findViewById(R.id.tv_rate);

    }



    public void showSignalView(boolean visibility) {
        signalView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    public void setFrameRate(String frameRate){
        frameRateView.setText(frameRate);
    }

    public TextView getFrameRateView() {
        return frameRateView;
    }

    public void setBattery(boolean charging,int level,int distribution) {
        // BatteryHelper receives distribution before level, the reverse of this method's parameter
        // order.
        BatteryHelper.setBattery(charging,batteryView,distribution,level,false);
    }


    public TextView getRecording() {
        return recordingView;
    }

    public TextView getBattery() {
        return batteryView;
    }


    public void setBattery(int level, int distribution) {
        // Behaves like the three-argument setBattery with charging fixed to true.
        BatteryHelper.setBattery(true,batteryView,distribution,level,false);
    }

    public TextView getSignalView() {
        return signalView;
    }


    public void showView(String strUUID,boolean isShow) {
        if(isShow) {
            // With an empty UUID nothing changes, even though isShow is true.
            if(!StringUtils.isEmpty(strUUID)) {
                int userId = PreferenceUtil.getInt(getContext(), "pre_user_id");
                // Keys join prefix, UUID and user id with no separator. For example, UUID "cam1"
                // and user 7 give "pre_settings_bitrate_uuid_cam17".
                boolean isS = PreferenceUtil.getBoolean(getContext(), "pre_settings_bitrate_uuid_" + strUUID + userId);
                boolean isSignal = PreferenceUtil.getBoolean(getContext(), "pre_settings_signal_uuid_" + strUUID+ userId);
                boolean isF = PreferenceUtil.getBoolean(getContext(), "pre_settings_frame_rate_uuid_" + strUUID+ userId);
                TGLog.d("PlayerTopInfoView2",isS+" "+isSignal+" "+isF);
                // Only these three labels follow the stored flags; recording and battery keep
                // whatever visibility they already had.
                speedView.setVisibility(isS ? View.VISIBLE : View.GONE);
                signalView.setVisibility(isSignal ? View.VISIBLE : View.GONE);
                frameRateView.setVisibility(isF ? View.VISIBLE : View.GONE);
            }
        } else {
            // Hiding covers all five labels, including recording and battery, which the show
            // branch never turns back on.
            recordingView.setVisibility(View.GONE);
            batteryView.setVisibility(View.GONE);
            speedView.setVisibility(View.GONE);
            signalView.setVisibility(View.GONE);
            frameRateView.setVisibility(View.GONE);
        }
    }

    public void showBattery(boolean show) {
        batteryView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
