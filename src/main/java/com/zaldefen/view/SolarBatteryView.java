/*
 * Shows a battery icon and a recording-mode caption. updateBatteryStatus stores the charging
 * state, the level and the recording status, then redraws; it hides the whole view when both
 * charging and level are -1. setRecordType stores the mode and redraws with the last stored
 * battery values. updateView draws the icon through BatteryHelper and picks the caption from
 * recordType and recordStatus.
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

import com.welveto.custom.R;
import com.zaldefen.helper.BatteryHelper;

public class SolarBatteryView extends LinearLayout {

    public SolarBatteryView(Context context) {
        super(context);
        initViews(context);
    }

    public SolarBatteryView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SolarBatteryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

   public TextView textView;
   public ImageView batteryView;
   public View lineView;
    /**
     * Stored values start at 0, so calling setRecordType before any status update draws level 0
     * with state 0.
     */
    public int batteryLevel = 0;
    public int batteryState = 0;
    public int recordType = 0;
    public int recordStatus = 0;

    public String getText() {
        return textView.getText().toString();
    }

    public void setImageResource(@DrawableRes int resId) {
        batteryView.setImageResource(resId);
    }

    public void setRecordType(int type){
        this.recordType = type;
        updateView();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void updateBatteryStatus(int charging, int batteryLevel, int status){
        // -1 for both charging and level hides the view and keeps the previously stored values; -1
        // for only one of them is stored and drawn.
        if (charging == -1 && batteryLevel == -1) {
            setVisibility(GONE);
        } else {
            if (getVisibility() == View.GONE) {
                setVisibility(View.VISIBLE);
            }
            this.batteryLevel = batteryLevel;
            this.batteryState = charging;
            this.recordStatus = status;
            updateView();
        }
    }

    public final void updateView(){
        BatteryHelper.setBattery(batteryView, batteryLevel, batteryState, false);
        // Type 3 shows the full recording caption when recordStatus is 0 and the event caption
        // otherwise; types 1 and 2 ignore recordStatus, and any other type leaves the current
        // text.
        if(recordType==3){
            if(recordStatus == 0){
                textView.setText(R.string.txt_recording_full);
            }else{
                textView.setText(R.string.txt_event_recording);
            }
        }else if(recordType==1){
            textView.setText(R.string.txt_event_recording);
        }else if(recordType==2){
            textView.setText(R.string.txt_recording_full);
        }
    }

    public final void initViews(Context context) {
        // The layout and view ids come from the common UI module, while the strings above come
        // from com.welveto.custom.R.
        View view = LayoutInflater.from(context).inflate(com.module.commonui.R.layout.solar_battery, this, true);
        batteryView = view.findViewById(com.module.commonui.R.id.iv_battery);
        textView = view.findViewById(com.module.commonui.R.id.tv_text);
        lineView = view.findViewById(com.module.commonui.R.id.view_line);

    }

}
