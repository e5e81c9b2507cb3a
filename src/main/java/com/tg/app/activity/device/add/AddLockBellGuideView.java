/*
 * Embeddable view form of the lock-bell guide: it inflates the same layout, keeps the confirm
 * button disabled until the checkbox is ticked, and reports the confirm tap to an
 * OnApResetFinishListener instead of starting the next screen itself. The back and help taps act
 * on the hosting Activity, and only when the context is one.
 */
package com.tg.app.activity.device.add;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.add.guide.OnApResetFinishListener;
import com.tg.app.R;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.UriUtil;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;

import io.objectbox.Box;

public class AddLockBellGuideView extends FrameLayout {
    public AddLockBellGuideView(@NonNull Context context) {
        super(context);
        initView();
    }

    public AddLockBellGuideView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AddLockBellGuideView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private OnApResetFinishListener resetFinishListener;

    public void setOnApResetFinishListener(OnApResetFinishListener resetFinishListener) {
        this.resetFinishListener = resetFinishListener;
    }

    /**
     * All three constructors end here, so every instance inflates activity_add_lockbell into
     * itself, with this view as the parent.
     */
    private void initView() {
        inflate(getContext(),R.layout.activity_add_lockbell,this);
        Button button = findViewById(R.id.hear_tips_button);
        ActivityHelper.setLoginStyleButtonEnable(button,false);
        button.setOnClickListener(this::onConfirmClicked);
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClicked);
        findViewById(R.id.tv_preparation_before_add_description).setOnClickListener(this::onDescriptionClicked);
        CheckBox filterAllCheckBox = findViewById(R.id.cb_message_filter_device_all);
        // The button starts disabled above and follows the checkbox state from then on.
        filterAllCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> ActivityHelper.setLoginStyleButtonEnable(button, isChecked));

    }

    /**
     * When the context is not an Activity, the back tap does nothing.
     */
    private void onBackClicked(View view) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    private void onDescriptionClicked(View view) {
        // A new random id is made on each tap instead of being kept for the view, so the query
        // below uses a different uuid every time.
        String deviceUuid = String.format("and_%s", StringUtils.getRandomStr(5));
        Box<DeviceSettingsInfo> deviceSettingsInfoBox = ObjectBoxUtil.getDeviceSettingsInfo();
        Intent intent = new Intent();
        if (deviceSettingsInfoBox != null) {
            intent.putExtra("settings_ext_device_info",
                    deviceSettingsInfoBox.query(DeviceSettingsInfo_.uuid.equal(deviceUuid)).build().findFirst());
        }
        // The help page needs an Activity; with any other context the intent is built but never
        // used.
        if (getContext() instanceof Activity) {
            UriUtil.openServePlayImpl((Activity) getContext(), intent, "/webview/docs/door-lock-with-camera/how-to-enter-config-network-mode", "", 0);
        }
    }

    /**
     * Confirm only signals the listener, so the tap has no effect until setOnApResetFinishListener
     * has been called.
     */
    private void onConfirmClicked(View view) {
        if (resetFinishListener != null) {
            resetFinishListener.onFinishSetting();
        }
    }
}
