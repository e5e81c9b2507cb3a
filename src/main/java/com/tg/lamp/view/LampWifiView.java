/*
 * Light controls for a Wi-Fi lamp: a switch row for the light with a brightness seek bar, a
 * delayed-close switch and an AI auto-close switch. Each row reacts both to a tap on its switch
 * and to a tap on the row; a row tap first flips the switch, then both paths meet in one handle
 * method. That method forwards the row view to the LampViewClickListener when it reports a
 * connection, and otherwise flips the switch back. The light row's label shows the brightness
 * percentage or the closed-mode text and is rebuilt by setLightText whenever the state or progress
 * changes.
 */
package com.tg.lamp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.zaldefen.view.SettingItemSwitchView;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.listener.LampViewClickListener;
import com.widget.OnRangeChangedListener;
import com.widget.RangeSeekBar;

import java.math.BigDecimal;

public class LampWifiView extends LinearLayout {

    public SettingItemSwitchView lightStateView;
    public SettingItemSwitchView delayCloseView;
    public SettingItemSwitchView aiAutoCloseView;
    public RelativeLayout seekBarLayout;
    public RangeSeekBar seekBar;
    /**
     * Set through setOnClickListener, an overload taking a LampViewClickListener rather than
     * View's own; while null, the handle methods return at once, so a row tap's flip is kept.
     */
    public LampViewClickListener listener;


    public LampWifiView(Context context) {
        super(context);

        initView(context);
    }

    public LampWifiView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LampWifiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    public int getProgress() {
        // Rounds to one decimal place, half up, then intValue drops the fraction: 49.96 becomes
        // 50.0 and reads 50, while 49.94 becomes 49.9 and reads 49.
        return  new BigDecimal(seekBar.getLeftSeekBar().getProgress()).setScale(1,BigDecimal.ROUND_HALF_UP).intValue();
    }

    public boolean iisDelayCloseViewCheck() {
        return delayCloseView.isChecked();
    }

    public boolean isAiAutoCloseView(int viewId) {
        return viewId == aiAutoCloseView.getId();
    }

    public boolean isAiAutoCloseViewCheck() {
        return aiAutoCloseView.isChecked();
    }

    public boolean isCheck(int viewId) {
        // An id matching none of the three rows yields false.
        boolean isCheck = false;
        if (viewId == lightStateView.getId()) {
            isCheck = lightStateView.isChecked();
        } else if (viewId == delayCloseView.getId()) {
            isCheck = delayCloseView.isChecked();
        } else if (viewId == aiAutoCloseView.getId()) {
            isCheck = aiAutoCloseView.isChecked();
        }
        return isCheck;
    }

    public boolean isDelayCloseView(int viewId) {
        return viewId == delayCloseView.getId();
    }

    public boolean isLightStateView(int viewId) {
        return viewId == lightStateView.getId();
    }

    public boolean isLightStateViewCheck() {
        return lightStateView.isChecked();
    }

    public void setLightText() {
        // Example: with the light on and progress 60 the label is the txt_light string followed by
        // "(60%)"; with it off, the text_mode_close string goes inside the brackets.
        StringBuilder builder = new StringBuilder(ResourcesUtil.getString(R.string.txt_light) + "(");
        if (lightStateView.isChecked()) {
            builder.append(getProgress());
            builder.append("%");
        } else {
            builder.append(ResourcesUtil.getString(R.string.text_mode_close));
        }
        builder.append(")");
        lightStateView.setText(builder.toString());
    }

    public void setOnClickListener(LampViewClickListener listener) {
        this.listener = listener;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.seekBar.setOnRangeChangedListener(listener);
    }

    public void setProgress(int progress) {
        // The label reads the bar back through getProgress, so the bar is set first.
        this.seekBar.setProgress(progress);
        setLightText();
    }

    public void updateUI(boolean enable, boolean isAiAutoClose, boolean isDelayClose, int progress, boolean isAlgo) {
        lightStateView.setChecked(enable);
        delayCloseView.setChecked(isDelayClose);
        aiAutoCloseView.setChecked(isAiAutoClose);
        seekBar.setProgress(progress);
        // Brightness shows only while the light is enabled, and the AI row is hidden when isAlgo
        // is true.
        seekBarLayout.setVisibility(enable ? VISIBLE : GONE);
        if (isAlgo) {
            aiAutoCloseView.setVisibility(GONE);
        } else {
            aiAutoCloseView.setVisibility(VISIBLE);
        }
        // Called last so the label uses the new checked state and progress.
        setLightText();
    }

    public final void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(com.tg.lamp.R.layout.lamp_wifi_light, this, true);
        lightStateView = view.findViewById(com.tg.lamp.R.id.lamp_wifi_light_state);
        seekBar = view.findViewById(com.tg.lamp.R.id.sb_single);
        delayCloseView = view.findViewById(com.tg.lamp.R.id.lamp_wifi_light_delay_close);
        aiAutoCloseView = view.findViewById(com.tg.lamp.R.id.lamp_wifi_light_ai);
        seekBarLayout = view.findViewById(com.tg.lamp.R.id.rl_sb_single_bkg);
        // Switch taps and row taps get separate handlers because only the row tap flips the switch
        // itself before handling.
        lightStateView.setSwitchOnClickListener(this::onLightStateClick);
        lightStateView.setOnItemClickListener(this::onLightStateItemClick);
        delayCloseView.setSwitchOnClickListener(this::onDelayCloseClick);
        delayCloseView.setOnItemClickListener(this::onDelayCloseItemClick);
        aiAutoCloseView.setSwitchOnClickListener(this::onAiAutoCloseClick);
        aiAutoCloseView.setOnItemClickListener(this::onAiAutoCloseItemClick);
    }

    public final void onDelayCloseClick(View view) {
        handleDelayClose();
    }

    public final void onDelayCloseItemClick(View view) {
        // Flipped before handling so the listener sees the new state; handleDelayClose may flip it
        // back.
        delayCloseView.setChecked(!delayCloseView.isChecked());
        handleDelayClose();
    }

    public final void handleDelayClose() {
        if (listener == null) {
            return;
        }
        // When not connected, one flip is undone at once, so the switch does not stay in a state
        // that was never sent.
        if (listener.isConnected()) {
            listener.onClick(delayCloseView);
        } else {
            delayCloseView.setChecked(!delayCloseView.isChecked());
        }
    }

    public final void onLightStateClick(View view) {
        handleLightState();
    }

    public final void onLightStateItemClick(View view) {
        lightStateView.setChecked(!lightStateView.isChecked());
        handleLightState();
    }

    public final void onAiAutoCloseClick(View view) {
        handleAiAutoClose();
    }

    public final void onAiAutoCloseItemClick(View view) {
        aiAutoCloseView.setChecked(!aiAutoCloseView.isChecked());
        handleAiAutoClose();
    }

    public final void handleAiAutoClose() {
        if (listener == null) {
            return;
        }
        if (listener.isConnected()) {
            listener.onClick(aiAutoCloseView);
        } else {
            aiAutoCloseView.setChecked(!aiAutoCloseView.isChecked());
        }
    }

    public final void handleLightState() {
        if (listener == null) {
            return;
        }
        if (listener.isConnected()) {
            listener.onClick(lightStateView);
            // Read after the listener has run, so the seek bar and label follow whatever checked
            // state the row holds at that point.
            seekBarLayout.setVisibility(lightStateView.isChecked() ? VISIBLE : GONE);
            setLightText();
        } else {
            lightStateView.setChecked(!lightStateView.isChecked());
        }
    }
}
