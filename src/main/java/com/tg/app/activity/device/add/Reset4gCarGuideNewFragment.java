/*
 * Shows a reset guide step for adding a device inside ScanQrcodeEntryActivity, and moves forward
 * only once the user ticks a confirmation checkbox. The device UUID arrives in the arguments under
 * "param1" and is used to look up that device's stored settings for the reset help page. Clicking
 * Next calls back through the registered OnAddDeviceListener, so the host must call
 * setOnAddDeviceListener before the user can advance. The layout is tightened on short screens,
 * and the toolbar is reset on create and again on every resume.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.UriUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;

public class Reset4gCarGuideNewFragment extends Fragment {

    // Screens shorter than this (in dp) get a compact layout
    public static final int SMALL_SCREEN_HEIGHT_DP = 700;

    public static final String TAG = "Reset4gCarGuideNewFragment";

    /**
     * Read from the arguments key "ext_add_device_type"; newInstance never sets that key, so it
     * stays 0 unless the caller adds it.
     */
    public int deviceType;
    public OnAddDeviceListener addDeviceListener;
    public String deviceUuid;

    /**
     * Set in onCreateView; onNextClick reads it, so it must not run before the view exists.
     */
    public CheckBox listenerCheckBox;

    public Reset4gCarGuideNewFragment() {
    }

    /**
     * Only the UUID is stored, under "param1", which onCreate reads back into deviceUuid.
     */
    public static Reset4gCarGuideNewFragment newInstance(String uuid) {
        Reset4gCarGuideNewFragment fragment = new Reset4gCarGuideNewFragment();
        Bundle args = new Bundle();
        args.putString("param1", uuid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The dimmed button still takes clicks, so the checkbox state is checked here and a toast is
     * shown instead of advancing.
     */
    private void onNextClick(View view) {
        if (!listenerCheckBox.isChecked()) {
            TGToast.showToast(R.string.toolbar_scan_device_submit);
            return;
        }
        if (null != addDeviceListener) {
            addDeviceListener.onClickTimeout();
        }
    }

    private void configureToolbar() {
        // The cast throws if the fragment is hosted by any other activity; a null activity
        // (detached fragment) just skips the toolbar setup.
        ScanQrcodeEntryActivity activity = (ScanQrcodeEntryActivity) getActivity();
        if (activity != null) {
            activity.showRightOfToolbar(false);
            if (activity.getBackButton() != null) {
                activity.getBackButton().setVisibility(View.VISIBLE);
                activity.getBackButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back leaves the whole add flow for the device list rather than popping
                        // one step.
                        ActivityHelper.gotoDeviceListPage(getActivity());
                    }
                });
            }
        }
    }

    private void openResetHelp(View view) {
        // findFirst gives null when no stored settings match deviceUuid, and that null is still
        // put into the intent.
        DeviceSettingsInfo info = ObjectBoxUtil.getDeviceSettingsInfo().query(DeviceSettingsInfo_.uuid.equal(deviceUuid)).build().findFirst();
        Intent intent = new Intent();
        intent.putExtra("settings_ext_device_info", info);

        String url = TGGlobalConfigHelper.getInstance().getHowToResetDevice();
        // A built-in help route is used when the global config has no reset URL.
        if (StringUtils.isEmpty(url)) {
            url = "#/pages/help/how-to-reset-device";
        }
        UriUtil.openServePlayImpl(getActivity(), intent, url, "", 0);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            deviceType = getArguments().getInt("ext_add_device_type");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceType = getArguments().getInt("ext_add_device_type");
            deviceUuid = getArguments().getString("param1");
        }

        configureToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(com.tg.app.R.layout.fragment_reset_4g_car_guide_new, container, false);
        TextView tv_guide_reset_dev_title = rootView.findViewById(com.tg.app.R.id.tv_device_wifi_add_title);
        // Only device type 5 gets a different title; every other type keeps the layout's text.
        if (deviceType == 5) {
            tv_guide_reset_dev_title.setText(R.string.wifi_4g_device_add);
        }
        listenerCheckBox = rootView.findViewById(com.tg.app.R.id.cb_listener);


        Button btnNext = rootView.findViewById(com.tg.app.R.id.btn_before_add_next);
        // Only the look is dimmed, not the enabled state; the checkbox listener below switches it
        // between 0.4 and full opacity.
        btnNext.setAlpha(0.4f);

        btnNext.setOnClickListener(this::onNextClick);
        rootView.findViewById(com.tg.app.R.id.app_icon3).setOnClickListener(this::openResetHelp);
        listenerCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            btnNext.setAlpha(isChecked ? 1f : 0.4f);
        });

        int displayHeight = getResources().getDisplayMetrics().heightPixels;
        float dpHeight = DimenUtil.px2dp(TGApplicationBase.getApplicationContext(), displayHeight);
        TGLog.d(TAG + "height = " + dpHeight);
        // For example, a height that converts to 640 dp is under 700, so both titles shrink and
        // Next sits 15 dp from the bottom.
        if (dpHeight < SMALL_SCREEN_HEIGHT_DP) {
            TextView tv_device_ap_add_title = rootView.findViewById(com.tg.app.R.id.tv_device_ap_add_title);
            tv_device_ap_add_title.setTextSize(18);
            tv_guide_reset_dev_title.setTextSize(14);
            RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) btnNext.getLayoutParams();
            relParams.bottomMargin = DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), 15);
            btnNext.setLayoutParams(relParams);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs again on return so the toolbar and back action are restored after another screen
        // has changed them.
        configureToolbar();
    }

    public void setOnAddDeviceListener(OnAddDeviceListener addDeviceListener) {
        this.addDeviceListener = addDeviceListener;
    }
}
