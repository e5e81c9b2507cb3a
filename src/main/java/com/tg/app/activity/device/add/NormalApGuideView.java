/*
 * Shows a setup guide panel whose Next button reports completion only after the user ticks a
 * confirmation checkbox. Every constructor inflates the layout and wires the listeners at once, so
 * the public view fields are ready right after construction. Ticking the checkbox raises Next from
 * 0.4 to full alpha. Next clicks go to onFinishSetting on the registered listener. The help link
 * swaps in reset instructions, and the toolbar back view finishes the host Activity.
 */
package com.tg.app.activity.device.add;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.module.add.guide.OnApResetFinishListener;
import com.tg.app.R;
import com.tg.app.helper.AppHelper;

public class NormalApGuideView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "NormalApGuideView";
    public Button nextButton;
    public TextView apTitle;
    public TextView wifiTitle;
    public TextView descriptionText;
    public TextView helpText;
    public CheckBox listenerCheckBox;

    /**
     * Set through setOnApResetFinishListener and may be null; each callback is skipped while it
     * is.
     */
    public OnApResetFinishListener resetFinishListener;

    public NormalApGuideView(@NonNull Context context) {
        super(context);
        inflateLayout();
    }

    public NormalApGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public NormalApGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    /**
     * Repeats the lookups and wiring done by inflateLayout, but sends checkbox and back events
     * through updateButtonAlpha and onBackClick; a view holds one click or check listener at a
     * time, so calling this replaces the earlier ones.
     */
    public void initView() {
        nextButton = findViewById(R.id.btn_before_add_next);
        apTitle = findViewById(R.id.tv_device_ap_add_title);
        wifiTitle = findViewById(R.id.tv_device_wifi_add_title);
        descriptionText = findViewById(R.id.tv_preparation_before_add_description);
        helpText = findViewById(R.id.tv_device_ap_add_help);
        helpText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Dimmed at start; the button stays clickable, and onClick alone decides whether a press
        // does anything.
        nextButton.setAlpha(0.4f);
        listenerCheckBox = findViewById(R.id.cb_listener);
        listenerCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateButtonAlpha(buttonView, isChecked));
        View backButton = findViewById(R.id.back_toolbar);
        backButton.setOnClickListener((v) -> onBackClick(v));
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_before_add_next) {
            // A press while unticked or with no listener does nothing, so the dim alpha is the
            // only sign that the button is inactive.
            if (listenerCheckBox.isChecked() && resetFinishListener != null) {
                resetFinishListener.onFinishSetting();
            }
        }else if (id == R.id.tv_device_ap_add_help) {
            showResetDeviceType();
        }
    }

    public void setOnApResetFinishListener(OnApResetFinishListener resetFinishListener) {
        this.resetFinishListener = resetFinishListener;
    }

    /**
     * One-way switch: nothing in this class shows the help and description again or restores the
     * title; the listener is told through onHowToResetClick after the views change.
     */
    public void showResetDeviceType() {
        helpText.setVisibility(GONE);
        descriptionText.setVisibility(GONE);
        apTitle.setText(com.welveto.custom.R.string.device_reset);
        if (resetFinishListener != null) {
            resetFinishListener.onHowToResetClick();
        }
    }

    public final void updateButtonAlpha(CompoundButton buttonView, boolean isChecked){
        if (isChecked) {
            nextButton.setAlpha(1.0f);
        }else {
            nextButton.setAlpha(0.4f);
        }
    }

    public final void onBackClick(View v){
        // Only an Activity context can be finished; with any other context the back view has no
        // effect.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    public final void inflateLayout(){
        // The third argument attaches the layout's children to this FrameLayout, so the
        // findViewById calls below search them.
        inflate(getContext(), R.layout.view_ap_guide, this);

        nextButton = findViewById(R.id.btn_before_add_next);
        apTitle = findViewById(R.id.tv_device_ap_add_title);
        wifiTitle = findViewById(R.id.tv_device_wifi_add_title);
        descriptionText = findViewById(R.id.tv_preparation_before_add_description);
        helpText = findViewById(R.id.tv_device_ap_add_help);
        helpText.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        nextButton.setAlpha(0.4f);

        listenerCheckBox = findViewById(R.id.cb_listener);
        listenerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nextButton.setAlpha(1.0f);
                }else {
                    nextButton.setAlpha(0.4f);
                }
            }
        });

        View backButton = findViewById(R.id.back_toolbar);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        // Only when AppHelper.isDuomigeApp() holds are the wifi title, checkbox and help text
        // handed to AppHelper.setDuoigeText, after all default wiring is done.
        if( AppHelper.isDuomigeApp()){
            AppHelper.setDuoigeText(wifiTitle,listenerCheckBox,helpText);
        }
    }
}
