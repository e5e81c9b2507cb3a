/*
 * Shows the doorbell setup guide page, holds the next button back behind a checkbox, and reports
 * the user's progress to an OnApResetFinishListener. Every constructor runs initLayout, which
 * inflates the layout and then calls initView, so the child view fields are set once construction
 * finishes. The checkbox only changes the button's opacity, and onClick checks the box again
 * before calling onFinishSetting. The help link collapses the help text, retitles the page and
 * calls onHowToResetClick, while the back toolbar closes the hosting Activity.
 */
package com.brirolin.module.device.type.doorbell;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brirolin.module.add.guide.OnApResetFinishListener;

public class DoorbellGuideView extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "DoorbellGuideView";

    /**
     * Set through setOnApResetFinishListener and may stay null, so each use checks it first.
     */
    public OnApResetFinishListener resetFinishListener;

    public Button netLightResetBtn;
    public TextView apHelpBtn;
    public CheckBox listenerCheckBox;

    public TextView apTitle;
    public TextView wifiTitle;
    public TextView desc;

    public DoorbellGuideView(Context context) {
        super(context);
        initLayout();
    }

    public DoorbellGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public DoorbellGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }


    public final void initLayout() {
        // Passing this as the root attaches the inflated views to this FrameLayout, which is why
        // findViewById in initView can find them.
        inflate(getContext(), R.layout.brirolin_view_door_bell_guide, this);

        initView();
    }

    public void initView() {
        netLightResetBtn = (Button) findViewById(R.id.btn_before_add_next);
        apTitle = (TextView) findViewById(R.id.tv_device_ap_add_title);
        wifiTitle = (TextView) findViewById(R.id.tv_device_wifi_add_title);
        desc = (TextView) findViewById(R.id.tv_preparation_before_add_description);
        apHelpBtn = (TextView) findViewById(R.id.tv_device_ap_add_help);

        apHelpBtn.setOnClickListener(this);
        netLightResetBtn.setOnClickListener(this);

        // Starts dimmed at 0.4 to match the unchecked checkbox; the listener below switches
        // between 0.4 and 1.
        netLightResetBtn.setAlpha(0.4f);

        listenerCheckBox = (CheckBox) findViewById(R.id.cb_listener);
        listenerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    netLightResetBtn.setAlpha(1f);
                } else {
                    netLightResetBtn.setAlpha(0.4f);
                }
            }
        });

        findViewById(R.id.back_toolbar).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can be finished; with any other context the back button
                // does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_before_add_next) {

            // The button stays clickable while dimmed, so this check is what actually stops
            // progress while the box is unchecked.
            if (listenerCheckBox.isChecked()) {
                if (null != resetFinishListener) {
                    resetFinishListener.onFinishSetting();
                }
            }
        } else if (id == R.id.tv_device_ap_add_help) {
            showResetDeviceType();
        }
    }

    public void setOnApResetFinishListener(OnApResetFinishListener listener) {
        this.resetFinishListener = listener;
    }


    public void showResetDeviceType() {

        // Hides the help link and the description, and nothing here shows them again, so the page
        // stays in the reset state.
        apHelpBtn.setVisibility(View.GONE);
        desc.setVisibility(View.GONE);
        apTitle.setText(com.welveto.custom.R.string.device_reset);


        if (null != resetFinishListener) {
            resetFinishListener.onHowToResetClick();
        }
    }
}
