/*
 * Drives the live view of a camera that has a lamp. It builds the lamp controls and an optional
 * PTZ pad through one shared LampModuleHelper, shows them in a tab-switched pager, and sends light
 * commands to whichever connected Camera getActiveCamera finds. Clicks and brightness changes both
 * start from the current deviceFeature values, override the fields tied to the control, mark a
 * pending request and send everything through CameraHelper.setLightState. Only the click path
 * resets lampState to 0 and arms a 30-second timeout on the main thread, which shows a send-failed
 * toast unless setState has moved lampState off 0 first. Feature updates rerun the PTZ, pager,
 * light and voice setup.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.zaldefen.view.PtzControlView;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.adapter.TGViewPagerAdapter;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.util.UriUtil;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.listener.LampViewClickListener;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import com.tg.app.LampModuleHelper;
import java.util.ArrayList;
import java.util.List;

public class CameraLampFragment extends CameraLiveFragment {
    /**
     * Timeout from the latest click, kept so the next click can cancel it before posting a new
     * one; at most one is armed at a time.
     */
    public Runnable             timeoutRunnable;
    protected final             LampModuleHelper lampModuleHelper = new LampModuleHelper();
    /**
     * Set only when requestLightState actually sends its query and never cleared here, so the
     * query goes out at most once per fragment instance.
     */
    public boolean              lightStateRequested = false;
    /**
     * Set to 0 when a click sends a command and to 2 by the timeout; any other value comes from
     * setState.
     */
    public int lampState = 0;
    /**
     * Bound to the main looper so the timeout runs on the UI thread, where the toast can be shown.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set before every light command and cleared by consumeLightSettingResponse or by the click
     * timeout.
     */
    public boolean didLightSettingPending = false;
    protected final LampViewClickListener listener = new LampViewClickListener() {
        @Override
        public void onClick(View v) {
            // The click is ignored unless features are known and mCamera is connected; this test
            // reads mCamera, while isConnected below goes through getActiveCamera.
            if (deviceFeature == null ||
                    mCamera == null || !mCamera.isConnected()) return;
            // Reset before sending, so the timeout treats this click as unanswered until setState
            // stores a non-zero value.
            lampState = 0;
            CameraLampFragment.this.onLampViewClicked(v);
            if (timeoutRunnable != null) {
                mainHandler.removeCallbacks(timeoutRunnable);
            }
            timeoutRunnable = () -> {
                if (lampState == 0) {
                    lampState = 2;
                    didLightSettingPending = false;
                    TGToast.showToast(R.string.camera_send_failed);
                }
            };
            // Waits 30000 ms, that is 30 seconds, for an answer before the toast.
            mainHandler.postDelayed(timeoutRunnable, 30000L);
        }

        @Override
        public boolean isConnected() {
            // getActiveCamera may replace mCamera as a side effect of this check.
            return deviceFeature != null && getActiveCamera() != null;
        }

        @Override
        public void openService() {
            openLearningAssistance();
        }

    };
    public final LampModuleHelper.IRangeSeekBarListener progressListener = this::onLightProgressChanged;

    public static CameraLampFragment newInstance(DeviceFeature _deviceFeature, DeviceItem _itemInfo, boolean isPlaying, int mode) {
        CameraLampFragment fragment = new CameraLampFragment();
        Bundle bundle = CameraLiveViewFragment.newBundle(_deviceFeature, _itemInfo, isPlaying, mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated layout must contain every id looked up below, including a layout a subclass
        // picks in getLayoutResID.
        View view = inflater.inflate(getLayoutResID(), container, false);

        // 基础初始化
        layout_2 = view.findViewById(com.tg.app.R.id.cameraview);
        // Passes a null uuid when no device item is set yet.
        LampModuleHelper.initLampSoundData(getContext(), mDeviceItem == null ? null : mDeviceItem.uuid);
        lampModuleHelper.setContext(getContext());
        lampModuleHelper.setUuid(mDeviceItem == null ? null : mDeviceItem.uuid);

        // Tab切换
        mTabSwitchView = view.findViewById(com.tg.app.R.id.switchTab);
        mViewPager = view.findViewById(com.tg.app.R.id.viewPager);

        // LampModuleHelper 初始化
        lampModuleHelper.setLampServer(DeviceHelper.hasLampServer(mDeviceItem));
        // Hands this fragment, the click listener and the brightness listener to the helper, which
        // builds the lamp pages.
        lampModuleHelper.createLampView(
            getContext(),
            deviceFeature,
            DeviceHelper.isShare(mDeviceItem),
            this,
            listener,
            progressListener,
            false
        );
        // 获取LampModuleHelper提供的PtzView并赋值给ptzControlView
        ptzControlView = lampModuleHelper.getPtzView();

        // Needs mViewPager and mTabSwitchView from just above; the adapter is installed only while
        // the pager has none.
        setPagerAdapter();

        mTabSwitchView.setViewPager(mViewPager);
        mTabSwitchView.setTabEventListener(tabEventListener);

        btnSpeakingLand = view.findViewById(com.tg.app.R.id.btn_camera_live_speaking_land);
        // Must follow the btnSpeakingLand lookup, since setView registers the record listener on
        // it.
        setView();

        // 获取布局组件
        mMicPhoneLayout = view.findViewById(com.tg.app.R.id.camera_live_speaking_land_layout);
        mPlayerResolutionLayout = view.findViewById(com.tg.app.R.id.camera_live_player_resolution_land_layout);
        setClicked(false);
        // The sitting switch shows only when both alarm tone and buzzer are supported.
        lampModuleHelper.showLampSittingViewSwitchView(deviceFeature != null && deviceFeature.supportAlarmTone && deviceFeature.supportBuzzer);

        // Binds the bottom controls last; configurationView null-checks bottomControlView in case
        // it runs without them.
        bindBottomControls(view);
        return view;
    }

    /**
     * 获取子类的布局资源ID，子类可重写以使用不同布局
     * @return 布局资源ID
     */
    public int getLayoutResID() {
        // Subclasses override this to supply another layout, which must still contain the ids
        // onCreateView looks up.
        return LanguageUtils.isSimChinese(getContext()) ? com.tg.app.R.layout.camera_lamp_fragment : com.tg.app.R.layout.camera_lamp_fragment_chinese;
    }

    @Override
    public void setDeviceItem(DeviceItem _itemInfo) {
        super.setDeviceItem(_itemInfo);
        // Keeps the helper's lamp-server flag in step with the newly set device item.
        lampModuleHelper.setLampServer(DeviceHelper.hasLampServer(mDeviceItem));
    }

    /**
     * 处理灯光设置视图的点击，向设备发送灯光状态
     * @param v 被点击的视图
     */
    public final void onLampViewClicked(View v) {
        // getActiveCamera may switch mCamera to a different connected camera here.
        if (deviceFeature == null || getActiveCamera() == null) return;

        int id = v.getId();
        boolean isCheck = lampModuleHelper.isLampWifiViewCheck(id);
        // Every field starts from deviceFeature, so only the one tied to the clicked control
        // changes.
        short lightId = (short) deviceFeature.lightId;
        short lightFMask = (short) deviceFeature.lightFMask;
        byte lightOn = (byte) (deviceFeature.lightOn ? 1 : 0);
        byte lightMode = (byte) (deviceFeature.lightMode ? 1 : 0);
        byte lightDelayShutdown = (byte) (deviceFeature.lightDelayShutdown ? 1 : 0);
        byte lightIntensity = (byte) deviceFeature.lightIntensity;
        // Example: clicking the delay-close view while checked sends mask 8 and lightDelayShutdown
        // 1, with on, mode and intensity copied unchanged. An unrecognised id keeps the stored
        // mask and every value.
        if (lampModuleHelper.isLightStateView(id)) {
            lightFMask = (short) 5;
            lightOn = (byte) (isCheck ? 1 : 0);
        } else if (lampModuleHelper.isDelayCloseView(id)) {
            lightFMask = (short) 8;
            lightDelayShutdown = (byte) (isCheck ? 1 : 0);
        } else if (lampModuleHelper.isAiAutoCloseView(id)) {
            lightFMask = (short) 2;
            lightMode = (byte) (isCheck ? 1 : 0);
        }
        // The chosen mask is written back into deviceFeature before sending.
        deviceFeature.lightFMask = lightFMask;
        Camera camera = getActiveCamera();
        // The request is marked before the send, so a fast reply already finds the flag set.
        markLightSettingRequest();
        CameraHelper.setLightState(camera, lightId, lightFMask, lightOn, lightMode, lightDelayShutdown, lightIntensity);
    }

    /**
     * 处理亮度进度变化，向设备发送灯光亮度
     *
     * @param progressValue 进度值
     */
    public final void onLightProgressChanged(int progressValue) {
        TGLog.d("progress val = " + progressValue);

        // 检查 deviceFeature 和 Camera 是否可用
        if (deviceFeature == null || getActiveCamera() == null) {
            // 如果设备特性或Camera不可用，尝试使用lampModuleHelper直接更新UI
            if (deviceFeature != null) {
                lampModuleHelper.setProgress(deviceFeature.lightIntensity);
            }
            return;
        }

        // Brightness uses mask 5, the same as the light-state view, and does not arm the timeout
        // or reset lampState. The progress is cast straight to a byte, so 200 becomes -56 as a
        // Java byte while keeping its low eight bits.
        deviceFeature.lightFMask = (short) 5;
        Camera camera = getActiveCamera();
        markLightSettingRequest();
        CameraHelper.setLightState(camera, (short) deviceFeature.lightId, (short) deviceFeature.lightFMask, (byte) (deviceFeature.lightOn ? 1 : 0), (byte) (deviceFeature.lightMode ? 1 : 0), (byte) (deviceFeature.lightDelayShutdown ? 1 : 0), (byte) progressValue);
    }

    @Override
    public void updateDeviceFeature(DeviceFeature _deviceFeature) {
        // True only for dual-lens devices without multiple channels; that branch skips
        // super.updateDeviceFeature.
        boolean temp = _deviceFeature != null && _deviceFeature.support2Lenses && !_deviceFeature.supportMultiChannels;
        if (temp) {
            // 双镜头设备，使用LampModuleHelper创建PtzView
            boolean success = lampModuleHelper.createPtzView(getContext(), _deviceFeature, this);
            if (success) {
                ptzControlView = lampModuleHelper.getPtzView();
                TGLog.d("CameraLampFragment", "PtzView created successfully for dual lens device");
            } else {
                ptzControlView = null;
                TGLog.d("CameraLampFragment", "Failed to create PtzView for dual lens device");
            }
            setView();
        } else {
            // 其他设备，使用LampModuleHelper创建PtzView
            if (hasPtzCapability(_deviceFeature)) {
                // A single-lens pad is built only when none exists yet, so repeated updates reuse
                // it.
                if (ptzControlView == null) {
                    boolean success = lampModuleHelper.createPtzView(getContext(), _deviceFeature, this);
                    if (success) {
                        ptzControlView = lampModuleHelper.getPtzView();
                        TGLog.d("CameraLampFragment", "PtzView created successfully for single lens device");
                    }
                }
                if (ptzControlView != null) {
                    mViewPager.setVisibility(View.VISIBLE);
                    if (ptzControlView != null) {
                        ptzControlView.setVisibility(View.VISIBLE);
                    }
                }
                setView();
            } else {
                // Without PTZ capability the pager is still shown, and any existing ptzControlView
                // is left untouched.
                mViewPager.setVisibility(View.VISIBLE);
            }
            super.updateDeviceFeature(_deviceFeature);

        }
        if (ptzControlView != null) {
            // Posted so the relayout runs after the current UI pass; the null check guards
            // requestPtzLayout, which has none of its own.
            ptzControlView.post(this::requestPtzLayout);
        }

        TGLog.d("updateDeviceFeature" + DeviceFeatureHelper.supportPTZ(_deviceFeature) + ", " + DeviceFeatureHelper.supportMultiChannels(_deviceFeature));
        // 强制更新显示状态
        showPtzView(0, "updateDeviceFeature");
        // 再次更新UI以确保状态正确
        setSpeakingShow();
        setPagerAdapter();
        updateLightUI();
        showVoiceView();
        lampModuleHelper.showLampSittingViewSwitchView(_deviceFeature != null && _deviceFeature.supportAlarmTone && _deviceFeature.supportBuzzer);
    }

    /**
     * 更新灯光UI状态
     */
    public void updateLightUI() {
        lampModuleHelper.updateLightUI(deviceFeature);
    }

    @Override
    public void setPagerAdapter() {
        TGLog.d("setPagerAdapter");
        if (mViewPager.getAdapter() == null) {
            // isHideLamp is true when dimming is supported or the device is a lamp, which gives
            // getListView(false). Otherwise getListView(true) is called and the tab gets the
            // lamp-sitting label.
            boolean isHideLamp = DeviceFeatureHelper.supportLightDim(deviceFeature);
            if (DeviceHelper.isLamp(mDeviceItem)) {
                isHideLamp = true;
            }
            ArrayList<View> viewList = lampModuleHelper.getListView(isHideLamp ? false : true);
            mTabSwitchView.setVisibility(View.VISIBLE);
            if (viewList != null && viewList.size() > 0) {
                TGViewPagerAdapter viewPagerAdapter = new TGViewPagerAdapter(viewList);
                mViewPager.setAdapter(viewPagerAdapter);
            }
            // The label is added only when the tab does not already report two views.
            if (!isHideLamp && mTabSwitchView.getViewNum() != 2) {
                mTabSwitchView.setText(ResourcesUtil.getString(R.string.txt_lamp_sitting), getContext());
                if (!LanguageUtils.isSimChinese(getContext())) {
                    // Outside Simplified Chinese the tab icons are set in order: live first,
                    // sitting second.
                    List<Integer> imageResIds = new ArrayList<>();
                    imageResIds.add(R.drawable.ic_brirolin_global_icon_live_main_color);
                    imageResIds.add(R.drawable.ic_brirolin_sitting);
                    mTabSwitchView.setImages(getContext(), imageResIds);
                }
            }
        }
    }

    /**
     * 切换Fragment配置，以适应横竖屏切换
     *
     * @param newConfig 屏幕方向
     */
    @Override
    public void configurationView(int newConfig) {
        // isLandscape is shared with the base class and is set before anything below reads it.
        isLandscape = (newConfig == Configuration.ORIENTATION_LANDSCAPE);

        // 更新背景
        if (isLandscape) {
            layout_2.setBackgroundResource(R.color.transparent);
        } else {
            layout_2.setBackgroundResource(R.color.global_customize_fixed_color_light_gray);
        }

        // 更新按钮样式
        refreshBottomControlButtonStyle();

        // 更新底部布局的可见性
        if (bottomControlView != null) {
            bottomControlView.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        }

        // Passes the orientation to the helper.
        lampModuleHelper.setLandscape(isLandscape);
        boolean temp = newConfig == Configuration.ORIENTATION_LANDSCAPE;
        if (temp) {
            //横屏情况
            if (ptzControlView instanceof PtzControlView) {
                ((PtzControlView) ptzControlView).setImageView(R.mipmap.ptz_control_bg_land);
                boolean temp2 = DeviceFeatureHelper.supportPTZ(deviceFeature);
                if (temp2) {
                    mViewPager.setVisibility(View.VISIBLE);
                    if(ptzControlView !=null){
                        ptzControlView.setVisibility(View.VISIBLE);
                    }

                    adjustInfoView(false, true, false);
                }
            }
        } else {//竖屏情况
            if (ptzControlView instanceof PtzControlView) {
                ((PtzControlView) ptzControlView).setImageView(R.mipmap.ptz_control_bg_new);
                setSpeakingShow();
            }
        }
    }

    // Lifecycle callbacks
    @Override
    public void onResume() {
        super.onResume();
        // Lamp voice data is reloaded on every resume.
        lampModuleHelper.initLampVoiceData();
    }

    @Override
    public void pageSelected(int position) {
        super.pageSelected(position);
        TGLog.d("TGTabSwitchView onPageSelected position = " + position);
    }

    /**
     * 点击第二个页面时获取灯的当前状态
     */
    @Override
    public void pageClick(int position) {
        super.pageClick(position);
        TGLog.d("TGTabSwitchView onPageClick position = " + position);
        // Position 1 is the second tab; opening it asks the active camera for the current light
        // state.
        if (position == 1) {
            Camera camera = getActiveCamera();
            if (camera != null) {
                CameraHelper.getLightState(camera);
            }
        }
    }

    @Override
    public void receiveIOCtrlData(int sessionChannel, @NonNull byte[] data) {
        super.receiveIOCtrlData(sessionChannel, data);
        // The base class handles the data first, then the helper.
        lampModuleHelper.receiveIOCtrlData(sessionChannel, data);
    }

    public void setView(){
        // relMicPhone comes from the helper's lamp views, not from the inflated layout.
        relMicPhone = lampModuleHelper.getMicPhone();
        btnSpeakingLand.setRecordAudioListener(this);
    }

    public final void requestPtzLayout() {
        // Does no null check, so callers must make sure ptzControlView exists.
        ptzControlView.requestLayout();
    }

    public void setState(int state) {
        // Any non-zero state stored before the 30-second timeout fires stops the failure toast.
        this.lampState = state;
    }

    /**
     * Returns true once per marked request; further calls return false until
     * markLightSettingRequest runs again.
     */
    public boolean consumeLightSettingResponse() {
        if (!didLightSettingPending) {
            return false;
        }
        didLightSettingPending = false;
        return true;
    }

    public void markLightSettingRequest() {
        didLightSettingPending = true;
    }

    public final boolean hasPtzCapability(DeviceFeature feature) {
        // True for vertical-only, horizontal-only or full PTZ support.
        return DeviceFeatureHelper.vertOnly(feature)
                || DeviceFeatureHelper.horZOnly(feature)
                || DeviceFeatureHelper.supportPTZ(feature);
    }

    public final Camera getActiveCamera() {
        // Checks the facade camera first, then the cached mCamera, then CameraHub by uuid. The
        // first connected one wins and becomes mCamera, and the result is null when none is
        // connected.
        Camera deviceCamera = deviceFacade == null ? null : deviceFacade.getCameraDoNotUseMe();
        if (deviceCamera != null && deviceCamera.isConnected()) {
            mCamera = deviceCamera;
            return mCamera;
        }
        if (mCamera != null && mCamera.isConnected()) {
            return mCamera;
        }
        if (mDeviceItem != null) {
            Camera hubCamera = CameraHub.getInstance().getCamera(mDeviceItem.uuid);
            if (hubCamera != null && hubCamera.isConnected()) {
                mCamera = hubCamera;
                return mCamera;
            }
        }
        return null;
    }

    public final void openLearningAssistance() {
        Intent intent = new Intent();
        DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
        deviceSettingsInfo.deviceID = mDeviceItem.id;
        deviceSettingsInfo.uuid = mDeviceItem.uuid;
        // The device id and uuid travel to the opened page in the settings_ext_device_info extra.
        intent.putExtra("settings_ext_device_info", deviceSettingsInfo);

        String url = TGGlobalConfigHelper.getInstance().getLearning_assistance_service();
        // Falls back to a built-in path when the global config gives no service URL; the extra
        // param stays empty.
        if (StringUtils.isEmpty(url)) url = "/webview/services/ai/learning-assistant";
        String param = "";
        UriUtil.openServePlayImpl(getActivity(), intent, url, param, 0);
    }

    /**
     * 未启用本地AP直连且设备支持蜂鸣器时才显示voiceview
     */
    public final boolean shouldShowVoiceView() {
        // With local AP connect enabled the view stays hidden; otherwise it needs buzzer support
        // and then a Simplified Chinese locale. Example: AP off, buzzer on, English gives false.
        boolean enableLocalApConnect = CameraHub.getInstance().isEnableLocalApConnect();
        boolean showVoiceView = !enableLocalApConnect;
        if (!enableLocalApConnect) {
            showVoiceView = deviceFeature != null && deviceFeature.supportBuzzer;
        }

        // 只在中文语言环境下显示voiceview
        if (showVoiceView) {
            showVoiceView = LanguageUtils.isSimChinese(getContext());
        }
        return showVoiceView;
    }

    public void showVoiceView() {
        boolean showVoiceView = shouldShowVoiceView();
        TGLog.d("showVoiceView2 = " + showVoiceView);

        lampModuleHelper.showVoiceView(showVoiceView);

        // The light-state query runs only when the voice view is shown, and it is one-shot.
        if(showVoiceView){
            requestLightState();
        }

        // 有灯服务的设备获取提示音
        if (DeviceHelper.hasLampServer(mDeviceItem)) {
            // Uses mCamera directly, so the hint tone is skipped when mCamera is null or
            // disconnected, even if getActiveCamera could find another connected camera.
            if (mCamera != null && mCamera.isConnected()) {
                CameraHelper.getHintTone(mCamera, 3);
            }
        }
    }

    /**
     * 使用LampModuleHelper更新设备信息
     */
    public void updateDeviceFeatureFromUI(DeviceFeature deviceFeature) {
        // Passes both the incoming and the current feature to the helper.
        lampModuleHelper.updateDeviceFeatureFromUI(deviceFeature, this.deviceFeature);
    }

    private void bindBottomControls(@Nullable View rootView) {
        // With no root view every bottom-control field keeps its previous value.
        if (rootView == null) {
            return;
        }
        // Every control below is looked up inside bottom_control_view.
        bottomControlView = rootView.findViewById(com.tg.app.R.id.bottom_control_view);
        screenshotGroup = bottomControlView.findViewById(com.tg.app.R.id.screenshotGroup);
        screenCapGroup = bottomControlView.findViewById(com.tg.app.R.id.screencapGroup);
        microphoneGroup = bottomControlView.findViewById(com.tg.app.R.id.microphoneGroup);
        microphone = bottomControlView.findViewById(com.tg.app.R.id.microphone);
        microphoneBackground = bottomControlView.findViewById(com.tg.app.R.id.microphoneBackground);
        pressMicrophoneGroup = bottomControlView.findViewById(com.tg.app.R.id.pressMicrophoneGroup);
        pressMicrophoneClose = bottomControlView.findViewById(com.tg.app.R.id.pressMicrophoneClose);
        pressMicrophone = bottomControlView.findViewById(com.tg.app.R.id.pressMicrophone);
        qualityGroup = bottomControlView.findViewById(com.tg.app.R.id.qualityGroup);
        qualityText = bottomControlView.findViewById(com.tg.app.R.id.qualityText);
        callGroup = bottomControlView.findViewById(com.tg.app.R.id.callGroup);
        eagleCallGroup = bottomControlView.findViewById(com.tg.app.R.id.eagleCallGroup);
        closeCameraGroup = bottomControlView.findViewById(com.tg.app.R.id.closeCameraGroup);
    }

    public final void requestLightState() {
        // The flag is set only when the send happens, so an attempt made while disconnected can be
        // retried later.
        if (lightStateRequested) return;
        if (mCamera != null && mCamera.isConnected()) {
            lightStateRequested = true;
            // Sends IO command 1052 with a four-byte payload.
            mCamera.sendIOCtrl(1052, new byte[4]);
        }
    }
}
