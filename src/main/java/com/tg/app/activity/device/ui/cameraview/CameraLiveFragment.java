/*
 * Runs the live-view control area under a camera stream: a direction (PTZ) pad, a tab pager that
 * can add cruise, preset and light pages, a bottom row of action buttons, and, for feeder, C19 and
 * courtyard-light devices, an embedded child fragment. Creating the view inflates the layout,
 * builds the PTZ pad, fills the pager and then calls setupMasterControl, which sets feedDevice;
 * the first setPagerAdapter call therefore always sees feedDevice as false. PTZ interactivity is
 * kept in one place, applyPtzInteractiveState, which combines baseClickable, tempClickable,
 * permission and feature checks and is called again after each change to any of them. Device
 * replies come in through receiveIOCtrlData and update the preset, cruise and light views and the
 * persisted settings. Orientation changes go through configurationView and adjustInfoView, which
 * re-run the visibility rules and rebuild the pager.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zaldefen.view.FeedControlView;
import com.zaldefen.view.PtzControlView;
import com.zaldefen.view.PtzView;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.TGTabSwitchView;
import com.ixdevex.icam.feat.device_feed.control.FeederC19ControlFragment;
import com.ixdevex.icam.feat.device_feed.control.FeederControlFragment;
import com.ixdevex.icam.feat.deviceyardlamp.LampSettingActivity;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.buffering.VideoBufferingConfigure;
import com.brirolin.core.device.facade.DeviceFacade;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.brirolin.feature.video.call.CallAbilityFactory;
import com.tg.app.R;
import com.tg.app.activity.base.CameraBaseActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.activity.device.settings.courtyardlight.CourtyardLightSettingsRealTimeFragment;
import com.tg.app.adapter.PrePositionFragmentAdapter;
import com.tg.app.adapter.TGViewPagerAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.sdk.DeviceViewActivity;
import com.tg.app.util.AppUtils;
import com.tg.app.view.CameraPlayerThreeConfig;
import com.tg.app.widget.CruiseControlView;
import com.tg.app.widget.PrePositionControlView;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.ObjectBoxHelper;
import com.tg.lamp.view.PtzDirectionView;
import com.widget.OnRangeChangedListener;
import com.widget.RangeSeekBar;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the pad's listener in createPtzView, but applyPtzInteractiveState then puts
 * onPtzControlTouchListener (or null) directly on the pad. The three callbacks below only matter
 * if something still calls this object as a listener, and they forward to the same outer listener.
 */
public class CameraLiveFragment extends CameraLiveViewFragment implements PtzView.OnPtzControlTouchListener {
    public static final String LOG_TAG = "CameraPlayerView";

    /**
     * Outer PTZ listener. Feeder child fragments copy the value held when they are created, so a
     * later setOnPtzControlTouchListener call reaches only the pad in this fragment, not those
     * children.
     */
    protected PtzView.OnPtzControlTouchListener onPtzControlTouchListener;
    /**
     * Only passed to feeder child fragments at creation. It is never applied to this fragment's
     * own pad.
     */
    protected PtzView.OnPtzControlTouchListener onTeasePtzControlTouchListener;
    /**
     * Set by setClicked from connection state. It starts false, so the pad stays greyed until
     * setClicked(true) runs on a reachable device.
     */
    public boolean baseClickable = false;
    /**
     * Set by setPtzControlViewClickable. It must be true together with baseClickable for the pad
     * to accept touches.
     */
    public boolean tempClickable = true;

    /**
     * Both tab events only refresh the bottom bar, which is shown only while the first page is
     * selected.
     */
    protected final TGTabSwitchView.TabEventListener tabEventListener = new TGTabSwitchView.TabEventListener() {
        @Override
        public void onPageClick(int position) {
            pageClick(position);
        }

        @Override
        public void onPageSelected(int position) {
            pageSelected(position);
        }
    };

    protected TGTabSwitchView mTabSwitchView;
    protected ViewPager mViewPager;

    protected View mMicPhoneLayout;
    /**
     * Stays null until setCamera runs. Views built earlier get the camera from setCamera, and
     * views built later get it in setPagerAdapter or the add*Fragment methods if it is already
     * set.
     */
    protected Camera mCamera;
    protected PtzView ptzControlView;
    public CruiseControlView cruiseControlView;
    public View lightSettingPanel;

    public PrePositionControlView prePositionControlView;
    public FeederControlFragment feederControlFragment;
    public FeederC19ControlFragment feederC19ControlFragment;
    /**
     * Assigned in setupMasterControl. When true, setPagerAdapter returns at once and
     * updateDeviceFeature only forwards the feature to feederControlFragment.
     */
    public boolean feedDevice = false;
    public TextView progressText;
    public FrameLayout feedMasterControlContainer;
    public FrameLayout courtyardLightSettingsContainer;
    /**
     * Never null after onCreate: loadDeviceSettingsInfo falls back to a new instance when nothing
     * is stored.
     */
    public DeviceSettingsInfo deviceSettingsInfo;
    public SettingItemSwitchView doubleLightSwitch;
    public RangeSeekBar luminanceSeekBar;

    public static CameraLiveFragment newInstance(DeviceFeature deviceFeature, DeviceItem deviceItem,boolean adjustScaleType,int playerMode) {
        CameraLiveFragment fragment = new CameraLiveFragment();
        fragment.setArguments(CameraLiveViewFragment.newBundle(deviceFeature, deviceItem,adjustScaleType,playerMode));
        return fragment;
    }

    /**
     * Pushes the camera into whichever preset, cruise and feeder views already exist.
     * currentPlayer is used only by the preset view.
     */
    public void setCamera(@NonNull Camera camera, DeviceFacade deviceFacade, short currentPlayer) {
        mCamera = camera;
        this.deviceFacade = deviceFacade;
        if (prePositionControlView != null) {
            prePositionControlView.setCamera(mCamera, currentPlayer);
        }
        if (cruiseControlView != null) {
            cruiseControlView.setCamera(mCamera,getActivity(),mDeviceItem);
        }
        if (feederControlFragment != null) {
            feederControlFragment.bindCamera(camera);
        }
        if (feederC19ControlFragment != null) {
            feederC19ControlFragment.bindCamera(camera);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mDeviceItem must already be non-null here, because the settings query dereferences its
        // uuid.
        loadDeviceSettingsInfo();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                LanguageUtils.isSimChinese(getContext()) ? R.layout.camera_live_fragment : R.layout.camera_live_fragment_chinese,
                container,
                false
        );
        feedMasterControlContainer = rootView.findViewById(R.id.feedMasterControlContainer);
        courtyardLightSettingsContainer = rootView.findViewById(R.id.courtyardLightSettingsContainer);
        layout_2 = rootView.findViewById(R.id.cameraview);
        mTabSwitchView = rootView.findViewById(R.id.switchTab);
        mViewPager = rootView.findViewById(R.id.viewPager);
        // Must run before setPagerAdapter, which adds ptzControlView as the first pager page for
        // devices that are not vertical.
        createPtzView(deviceFeature, this);

        mTabSwitchView.setTabEventListener(tabEventListener);
        // Adapter is set before setViewPager so the tab view binds to a pager that already has
        // pages.
        setPagerAdapter();
        mTabSwitchView.setViewPager(mViewPager);


        setBtnSpeakingOnTouchListener();

        //横屏开关麦克风
        btnSpeakingLand = rootView.findViewById(R.id.btn_camera_live_speaking_land);
        btnSpeakingLand.setRecordAudioListener(this);
        mMicPhoneLayout = rootView.findViewById(R.id.camera_live_speaking_land_layout);
        mPlayerResolutionLayout = rootView.findViewById(R.id.camera_live_player_resolution_land_layout);
        // Starts disabled. The override below also stores false in baseClickable and greys the PTZ
        // pad.
        setClicked(false);

        setBirdViewShadowLayout();
        // Decides feedDevice and which child fragment, if any, is embedded. This runs after the
        // first setPagerAdapter, so that call built pages even for feeder devices.
        setupMasterControl();

        initWebView(rootView);
        // Bound last. onViewCreated uses screenshotGroup and screenCapGroup without null checks,
        // so the layout must contain bottom_control_view and both groups.
        bindBottomControls(rootView);
        return rootView;
    }

    @Override
    public void adjustInfoView(boolean showRecord, boolean showPTZ, boolean showResolution) {
        super.adjustInfoView(showRecord, showPTZ, showResolution);

        // Devices without a speaker never show the landscape microphone layout, whatever the
        // caller passed.
        if (!DeviceFeatureHelper.supportSpeaker(deviceFeature)) {
            showRecord = false;
        }

        if (isLandscape) {
            mMicPhoneLayout.setVisibility(showRecord ? View.VISIBLE : View.GONE);
            // showAudioPermissionDialog hides the pad for this one pass only and is cleared right
            // after. Portrait rules inside showPtzView can still override the result.
            showPtzView((showAudioPermissionDialog || !showPTZ) ? View.GONE : View.VISIBLE,"CameraLiveFragment adjustInfoView");
            showAudioPermissionDialog = false;
            //隐藏公版本镜头分辨率
            mPlayerResolutionLayout.setVisibility(showResolution && !shouldHideQualityForCarRemote() ? View.VISIBLE : View.GONE);
            // Feeder and C19 controls are portrait-only. Landscape hides their container, and
            // portrait shows it again.
            if(feedDevice||DeviceItemHelper.isSupportC19PtzDevice(mDeviceItem)) {
                feedMasterControlContainer.setVisibility(View.GONE);
            }
        }else{
            if(feedDevice||DeviceItemHelper.isSupportC19PtzDevice(mDeviceItem)) {
                feedMasterControlContainer.setVisibility(View.VISIBLE);
            }
        }

        mTabSwitchView.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        // Rebuilds the pager on every call; see setPagerAdapter for the views it recreates.
        setPagerAdapter();
        if (mDeviceItem != null && DeviceItemHelper.isSupportCourtyardLight(mDeviceItem)) {
            if (courtyardLightSettingsContainer != null) {
                courtyardLightSettingsContainer.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public boolean canHandlePtzInBottom() {
        return canHandlePtzInBottom(deviceFeature, mDeviceItem, isLandscape);
    }

    @Override
    public void closeDevice() {
        // Only enable states are refreshed here. Each group compares isCameraNormalStatus and
        // isDeviceOpened after super.closeDevice has changed the device state.
        super.closeDevice();
        //关闭设备时，将其它按钮置灰
        updateScreenshotGroupEnable();
        updateScreenCapGroupEnable();
        updateMicrophoneGroupEnable();
        updateQualityGroupEnable();
        updateCallGroupEnable();
        updateEagleCallGroupEnable();
        updateCloseCameraGroupEnable();
    }

    @Override
    public void setCameraPlayerStatus(int status) {
        // Same seven refreshes as closeDevice, so button enable states follow every player status
        // change.
        super.setCameraPlayerStatus(status);
        updateScreenshotGroupEnable();
        updateScreenCapGroupEnable();
        updateMicrophoneGroupEnable();
        updateQualityGroupEnable();
        updateCallGroupEnable();
        updateEagleCallGroupEnable();
        updateCloseCameraGroupEnable();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reapplies the feature once the host activity exists. For feeder devices this only
        // forwards it to the feeder fragment.
        updateDeviceFeature(deviceFeature);
        TGLog.i(LOG_TAG, "onActivityCreated");
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TGLog.i(LOG_TAG, "Orientation");
    }

    /**
     * Fields assigned here are declared in the superclass. The inner lookups assume
     * bottom_control_view exists once rootView is non-null.
     */
    private void bindBottomControls(View rootView) {
        if (rootView == null) {
            return;
        }
        bottomControlView = rootView.findViewById(R.id.bottom_control_view);
        screenshotGroup = bottomControlView.findViewById(R.id.screenshotGroup);
        screenCapGroup = bottomControlView.findViewById(R.id.screencapGroup);
        microphoneGroup = bottomControlView.findViewById(R.id.microphoneGroup);
        microphone = bottomControlView.findViewById(R.id.microphone);
        microphoneBackground = bottomControlView.findViewById(R.id.microphoneBackground);
        pressMicrophoneGroup = bottomControlView.findViewById(R.id.pressMicrophoneGroup);
        pressMicrophoneClose = bottomControlView.findViewById(R.id.pressMicrophoneClose);
        pressMicrophone = bottomControlView.findViewById(R.id.pressMicrophone);
        qualityGroup = bottomControlView.findViewById(R.id.qualityGroup);
        qualityText = bottomControlView.findViewById(R.id.qualityText);
        callGroup = bottomControlView.findViewById(R.id.callGroup);
        eagleCallGroup = bottomControlView.findViewById(R.id.eagleCallGroup);
        closeCameraGroup = bottomControlView.findViewById(R.id.closeCameraGroup);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs first so the bottom bar follows orientation and the selected tab before the
        // individual groups are set up.
        updateBottomControlVisibility();
        // Screenshot and screen capture are always shown. The other groups decide their own
        // visibility from the device feature.
        screenshotGroup.setVisibility(View.VISIBLE);
        screenCapGroup.setVisibility(View.VISIBLE);
        updateMicrophoneGroupVisibility();
        updateQualityGroupVisibility();
        updateCallGroupVisibility();
        updateEagleCallGroupVisibility();
        updateCloseCameraGroupVisibility();
        updateScreenshotGroupEnable();
        updateScreenCapGroupEnable();
        updateQualityGroupEnable();
        updateCallGroupEnable();
        // Called after updateMicrophoneGroupVisibility so the enable state based on connection
        // overrides the enabled and alpha values that the visibility pass also set.
        updateMicrophoneGroupEnable();
    }
    /**
     * Chooses the pad type from the device. Universal-PTZ devices that are not C19 get a feed pad.
     * Vertical-only or horizontal-only features get a PtzDirectionView. Everything else gets the
     * full PtzControlView. Inflated views are not attached here; they reach the screen as a pager
     * page in setPagerAdapter.
     */
    public void createPtzView(DeviceFeature feature, PtzView.OnPtzControlTouchListener listener) {
        if (DeviceItemHelper.isSupportUniversalPtz(mDeviceItem) && !DeviceItemHelper.isC19Device(mDeviceItem)) {
            if (ptzControlView == null) {
                // In this branch an existing pad of any type is kept, so only the first call
                // inflates.
                ptzControlView = (FeedControlView) View.inflate(getContext(), R.layout.layout_feed_ptz_view, null);
            }
            ptzControlView.setOnPtzControlTouchListener(listener);
        } else {
            if (DeviceFeatureHelper.vertOnly(feature)) { // 支持上下
                // An existing direction view is reused unless its getOrientation() returns 0, or
                // the current pad is missing or of another type.
                if(ptzControlView==null||!(ptzControlView instanceof PtzDirectionView)||((PtzDirectionView)ptzControlView).getOrientation()==0){
                    ptzControlView = (PtzDirectionView) View.inflate(getContext(), R.layout.layout_ver_ptz_view, null);
                }
            } else if (DeviceFeatureHelper.horZOnly(feature)) { // 支持左右
                // Mirror of the vertical case: an existing direction view is reused unless
                // getOrientation() returns 1.
                if(ptzControlView==null||!(ptzControlView instanceof PtzDirectionView)||((PtzDirectionView)ptzControlView).getOrientation()==1){
                    ptzControlView = (PtzDirectionView) View.inflate(getContext(), R.layout.layout_hor_ptz_view, null);
                }
            } else { // 支持上下左右 (只在一种view下，默认实现上下左右cmd)
                if(ptzControlView==null||!(ptzControlView instanceof PtzControlView)){
                    View ptzView = View.inflate(getContext(), R.layout.layout_ptz_view, null);
                    // The full pad is a child inside its layout, so the field holds that child,
                    // not the inflated root.
                    ptzControlView = ptzView.findViewById(R.id.ptzControlView);
                }
            }
            ptzControlView.setOnPtzControlTouchListener(listener);
        }
        if (ptzControlView instanceof PtzControlView) {
            ((PtzControlView) ptzControlView).setFitAvailableSpace(isDoublePtzSupported());
        }
        // Re-evaluates interactivity; this replaces the listener set above with
        // onPtzControlTouchListener, or null when disabled.
        applyPtzInteractiveState("createPtzView");
    }

    @Override
    public int getPtzControlViewVisible() {
        // Reports GONE when no pad has been built, so callers treat a missing pad as hidden.
        return ptzControlView == null ? View.GONE : ptzControlView.getVisibility();
    }

    @Override
    public void setPtzControlViewVisible(boolean show) {
        // Feeder fragments carry their own embedded pad and take priority; when one exists, this
        // fragment's own pad is left untouched.
        if (feederControlFragment != null) {
            feederControlFragment.showEmbeddedPtz(show);
            return;
        }
        if (feederC19ControlFragment != null) {
            feederC19ControlFragment.showEmbeddedPtz(show);
            return;
        }
        if (ptzControlView != null) {
            TGLog.d("setPtzControlViewVisible show = "+show);
            showPtzView(show ? View.VISIBLE : View.GONE,"setPtzControlViewVisible");
        }
    }

    public void setPtzControlViewClickable(boolean enable){
        tempClickable = enable;
        // Re-evaluates at once so the pad greys out or comes back immediately.
        applyPtzInteractiveState("setPtzControlViewClickable");
    }

    @Override
    public void setSpeakingShow() {
        super.setSpeakingShow();
    }
    /**
     * Applies portrait overrides to the requested visibility, and the later rule wins. A three-way
     * device in display mode 0 is hidden, a four-way device is hidden, and a multi-channel device
     * with a PTZ channel is forced visible. For example, portrait plus four-way plus double PTZ
     * gives VISIBLE. In landscape the caller's value passes through unchanged.
     */
    public void showPtzView(int visible,String from) {
        int threePlayerDisplayMode = CameraPlayerThreeConfig.getPlayerDisplayMode();
        if(getActivity() instanceof CameraViewActivity) {
            // When hosted by CameraViewActivity, that activity's current mode replaces the value
            // from CameraPlayerThreeConfig.
            threePlayerDisplayMode = ((CameraViewActivity)getActivity()).getCurrentThreePlayerDisplayMode();
        }
        TGLog.d(LOG_TAG,"DeviceFeatureHelper.supportThreeWayChannels(deviceFeature)"+DeviceFeatureHelper.supportThreeWayChannels(deviceFeature)+",isLandscape ="+isLandscape
        +" ,threePlayerDisplayMode ="+threePlayerDisplayMode+",i ="+visible+",from ="+from);
        if(DeviceFeatureHelper.supportThreeWayChannels(deviceFeature) && !isLandscape && threePlayerDisplayMode == 0) {
            visible = View.GONE;
        }
        if (!isLandscape && DeviceFeatureHelper.supportFourWayChannels(deviceFeature)) {
            //4通道
            visible = View.GONE;
        }
        // 竖屏下多通道双 PTZ 设备始终显示方向控制
        if (!isLandscape && isDoublePtzSupported()) {
            visible = View.VISIBLE;
        }
        // Checked after the overrides so the log above always records the request, even with no
        // pad.
        if (ptzControlView == null) {
            return;
        }
        ptzControlView.setVisibility(visible);
        // Visibility changes can come with a new background image, so the enabled or disabled
        // image is set again.
        applyPtzInteractiveState("showPtzView:" + from);
    }

    @Override
    public void configurationView(int orientation) {
        // The isLandscape checks below use whatever value super.configurationView leaves in place.
        super.configurationView(orientation);
        TGLog.d("configurationView"+DeviceFeatureHelper.supportPTZ(deviceFeature));
        TGLog.trace();

        if (ptzControlView != null) {
            ptzControlView.setLandscape(isLandscape);
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (ptzControlView != null) {
                ptzControlView.setImageView(com.welveto.custom.R.mipmap.ptz_control_bg_land);
            }
            if (DeviceFeatureHelper.supportPTZ(deviceFeature)) {
                mViewPager.setVisibility(View.VISIBLE);
                if (ptzControlView != null) {
                    ptzControlView.setVisibility(View.VISIBLE);
                }
                // With showPTZ false, adjustInfoView passes GONE to showPtzView when isLandscape
                // is already true, so the VISIBLE just set can be reverted in the same call.
                adjustInfoView(false, false, false);
            }
        } else {
            if (ptzControlView != null) {
                ptzControlView.setImageView(com.welveto.custom.R.mipmap.ptz_control_bg_new);
            }
            setSpeakingShow();
        }
        // Must follow the setImageView calls above: when the pad is not interactive, this swaps in
        // the disabled background that they would otherwise overwrite.
        applyPtzInteractiveState("configurationView");
        updateBottomControlVisibility();

        if (mDeviceItem != null && DeviceItemHelper.isSupportCourtyardLight(mDeviceItem)) {
            if (courtyardLightSettingsContainer != null) {
                courtyardLightSettingsContainer.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be a CameraBaseActivity; this cast and the calls after it have no null or
        // type check.
        CameraBaseActivity activity = (CameraBaseActivity) getActivity();
        if (activity.isSupportPresetPointNotMultiChannels() && StringUtils.equalsIgnoreCase("6527213", "HSAB")) {
            if (prePositionControlView != null) {
                prePositionControlView.init();
                prePositionControlView.setSupportPTZReset(activity.isSupportPTZReset());
            }
        }
        hideMic();

        // Buffer thresholds depend on play mode. SD-card playback uses 800/1200, a
        // non-multi-channel view uses 500/500, and a multi-channel DeviceViewActivity keeps its
        // current values.
        if (activity.isSinglePlayModeForSDCard()){
            //SD卡
            VideoBufferingConfigure.setMinAdaptiveThreshold(800);
            VideoBufferingConfigure.setMaxAdaptiveThreshold(1200);
        }else if (!isMultiChannelDeviceView()) {
            //非多通道 DeviceViewActivity
            VideoBufferingConfigure.setMinAdaptiveThreshold(500);
            VideoBufferingConfigure.setMaxAdaptiveThreshold(500);
            TGLog.i(LOG_TAG,"VideoBuffering [setMaxAdaptiveThreshold ] 500");
        }else {
            TGLog.i(LOG_TAG,"VideoBuffering [keep DeviceView high adaptive threshold]");
        }

        // car devices use larger buffer thresholds
        if (DeviceItemHelper.isCar(mDeviceItem)) {
            VideoBufferingConfigure.setMinAdaptiveThreshold(800);
            VideoBufferingConfigure.setMaxAdaptiveThreshold(5000);
            TGLog.i(LOG_TAG,"VideoBuffering car [setMaxAdaptiveThreshold ] 5000");
        }
    }

    public void setOnPtzControlTouchListener(PtzView.OnPtzControlTouchListener listener) {
        this.onPtzControlTouchListener = listener;
        // Re-applies so the pad picks up the new listener now, if it is currently interactive.
        applyPtzInteractiveState("setOnPtzControlTouchListener");
    }

    public void setOnTeasePtzControlTouchListener(PtzView.OnPtzControlTouchListener listener) {
        // Stored only. It reaches feeder fragments only if it is set before setupMasterControl
        // adds them.
        this.onTeasePtzControlTouchListener = listener;
    }

    @Override
    public void onRecordStop() {
        super.onRecordStop();
    }

    /**
     * Builds the pager pages from scratch. The PTZ pad comes first unless the device is vertical,
     * followed by one optional group: a light panel (lamp setting or double-light dimming), cruise
     * plus preset views, or a single preset view. Every call inflates new panel views and
     * reassigns cruiseControlView, prePositionControlView or lightSettingPanel. Nothing happens
     * without a host activity.
     */
    public void setPagerAdapter() {
        if (feedDevice) {
            return;
        }
        TGLog.d("setPagerAdapter");
        ArrayList<View> viewList = new ArrayList<>();
        if (!DeviceItemHelper.isVerticalDevice(mDeviceItem)){
            viewList.add(ptzControlView);
        }
        CameraBaseActivity activity = (CameraBaseActivity) getActivity();
        if (activity != null) {
            if (deviceFeature != null && (deviceFeature.isSupportLampSetting || deviceFeature.doubleLightDim)) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTabSwitchView.getLayoutParams();
                if (layoutParams != null) {
                    // The light tab set has two entries, so the tab strip is narrowed to 166dp;
                    // the cruise set below uses 250dp for three.
                    layoutParams.width = DimenUtil.dp2px(requireContext(), 166);
                    mTabSwitchView.setLayoutParams(layoutParams);
                    mTabSwitchView.setVisibility(View.VISIBLE);
                    // Tab labels are passed as one comma-separated string, in page order: the
                    // drive page first, then the light page.
                    mTabSwitchView.setText(getString(com.welveto.custom.R.string.text_map_drive_car) + "," + getString(com.welveto.custom.R.string.txt_light),getContext());
                    // Icons are set only for languages other than simplified Chinese. Here there
                    // are two, matching the PTZ and light pages.
                    if (!LanguageUtils.isSimChinese(getContext())) {
                        List<Integer> tabIcons = new ArrayList<>();
                        tabIcons.add(com.welveto.custom.R.drawable.ic_brirolin_global_icon_live_main_color);
                        tabIcons.add(com.welveto.custom.R.drawable.ic_global_brirolin_light);
                        mTabSwitchView.setImages(getContext(), tabIcons);
                    }
                }
                // Recreating the panel also re-requests light state from the device, so each pager
                // rebuild on a light device sends those requests.
                setupLightSettingPanel();
                viewList.add(lightSettingPanel);
            } else if (activity.isSupportCruise()) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTabSwitchView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = DimenUtil.dp2px(getContext(), 250);
                    mTabSwitchView.setLayoutParams(layoutParams);
                    mTabSwitchView.setVisibility(View.VISIBLE);
                    mTabSwitchView.setText(getString(com.welveto.custom.R.string.txt_cruise_and_presetpos),getContext());

                    if (!LanguageUtils.isSimChinese(getContext())) {
                        List<Integer> tabIcons = new ArrayList<>();
                        tabIcons.add(R.drawable.selector_tab_switch_ptz);
                        tabIcons.add(R.drawable.selector_tab_switch_cruse);
                        tabIcons.add(R.drawable.selector_tab_switch_pre);
                        mTabSwitchView.setImages(getContext(), tabIcons);
                    }
                }
                // A new cruise view per rebuild. It receives the camera only if setCamera has
                // already run; otherwise setCamera supplies it later.
                cruiseControlView = (CruiseControlView) View.inflate(getContext(), R.layout.layout_view_cruise, null);
                if (mCamera!=null){
                    cruiseControlView.setCamera(mCamera,getActivity(),mDeviceItem);
                }
                // cuise
                viewList.add(cruiseControlView);

                // 预置点
                prePositionControlView = (PrePositionControlView) View.inflate(getContext(), R.layout.layout_prepostion_view_cruise, null);

                if (mCamera!=null){
                    // The channel index comes from deviceFeature.currentPlayer cast to short, or 0
                    // when there is no feature.
                    prePositionControlView.setCamera(mCamera,(short)(deviceFeature == null ? 0 : deviceFeature.currentPlayer));
                }
                prePositionControlView.setSupportWatchPos(activity.isSupportWatchPos());
                viewList.add(prePositionControlView);
            } else if (activity.isSupportPresetPointNotMultiChannels() && StringUtils.equalsIgnoreCase("6527213", "HSAB")) {
                // In landscape this branch adds no page, so the pager holds only the PTZ pad.
                if (!isLandscape) {
                    TGLog.d("setPagerAdapter true");
                    mTabSwitchView.setVisibility(View.VISIBLE);
                    showPtzView(View.VISIBLE,"CameraLiveFragment setPagerAdapter");
                    View prePositionView = View.inflate(getContext(), R.layout.layout_prepostion_view, null);
                    prePositionControlView = (PrePositionControlView) prePositionView;
                    if (mCamera!=null){
                        prePositionControlView.setCamera(mCamera,(short)(deviceFeature == null ? 0 : deviceFeature.currentPlayer));
                    }
                    prePositionControlView.setSupportWatchPos(activity.isSupportWatchPos());
                    viewList.add(prePositionView);
                }
            }

            if (isLandscape) {
                mTabSwitchView.setVisibility(View.GONE);
            }
            // The pager is made visible on every rebuild, including for plain devices whose pager
            // setupMasterControl had hidden.
            mViewPager.setVisibility(View.VISIBLE);
            TGViewPagerAdapter adapter = new TGViewPagerAdapter(viewList);
            mViewPager.setAdapter(adapter);
        }
    }

    public void updateCruiseUI(Intent intent) {
        if (cruiseControlView != null) {
            cruiseControlView.updateCruiseUI(intent);
        }
    }

    @Override
    public void setSendPTZCmd(boolean send) {
        if (ptzControlView != null) {
            // Passed straight to the pad. Without a pad the flag is dropped, and a pad built later
            // does not receive it.
            ptzControlView.setSendPTZCmd(send);
        }
    }

    @Override
    public void setClicked(boolean clicked) {
        CameraBaseActivity activity = (CameraBaseActivity) getActivity();
        boolean enable2;
        if (!DeviceHelper.isOnline(mDeviceItem) && activity != null && !activity.isLocalConnect()) {
            enable2 = false;
        } else {
            enable2 = clicked;
        }
        super.setClicked(enable2);
        TGLog.d(LOG_TAG,"enable2 = "+enable2);
        // Stored so applyPtzInteractiveState can combine it with tempClickable and the permission
        // and feature checks.
        baseClickable = enable2;
        applyPtzInteractiveState("setClicked");
    }

    @Override
    public void onDestroy() {
        // Views are removed before super.onDestroy. The preset adapter's global object is then
        // cleared so it does not outlive this screen.
        removeView();
        super.onDestroy();
        TGApplicationBase.getInstance().removeGlobalObject(PrePositionFragmentAdapter.TAG);
    }

    public void pageClick(int position) {
        TGLog.d("TGTabSwitchView onPageClick position = " + position);
        // Tab changes only matter to the bottom bar, which is shown on page 0 alone.
        updateBottomControlVisibility();
    }

    public void pageSelected(int position) {
        TGLog.d("TGTabSwitchView onPageSelected position = " + position);
        updateBottomControlVisibility();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with code 1021 are forwarded, and only to the standard feeder fragment; the
        // C19 fragment receives none.
        if (resultCode == 1021) {
            if (feederControlFragment != null) {
                feederControlFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onStopCmd() {
        if (onPtzControlTouchListener != null) {
            onPtzControlTouchListener.onStopCmd();
        }
    }

    @Override
    public void onShortCmd(int Cmd) {
        if (onPtzControlTouchListener != null) {
            onPtzControlTouchListener.onShortCmd(Cmd);
        }
    }

    @Override
    public void onLongCmd(int cmd) {
        if (onPtzControlTouchListener != null) {
            onPtzControlTouchListener.onLongCmd(cmd);
        }
    }

    /**
     * At most one feeder fragment is created by setupMasterControl, so the else-branch is reached
     * only on C19 devices.
     */
    public void triggerFeedNow() {
        if (feederControlFragment != null) {
            feederControlFragment.triggerFeedNow();
        } else if (feederC19ControlFragment != null) {
            feederC19ControlFragment.triggerFeedNow();
        }
    }

    @Override
    public void updateDeviceFeature(DeviceFeature deviceFeature) {
        // Feeder devices skip the superclass update and all pad, pager and button refreshes below.
        if (feedDevice) {
            if (feederControlFragment != null) {
                feederControlFragment.setDeviceFeature(deviceFeature);
            }
            return;
        }
        super.updateDeviceFeature(deviceFeature);
        TGLog.i(LOG_TAG, "updateDeviceFeature " + DeviceFeatureHelper.supportPTZ(deviceFeature) +", "+ DeviceHelper.supportMultiChannels(deviceFeature,mDeviceItem));
        // A pad is built for a multi-channel device with a PTZ channel or for a single PTZ
        // feature. Otherwise an existing pad is hidden and left in place.
        if (isDoublePtzSupported() || DeviceFeatureHelper.supportPTZ(deviceFeature)) {
            createPtzView(deviceFeature, this);
            showPtzView(View.VISIBLE,"CameraLiveFragment updateDeviceFeature");
        } else if (ptzControlView != null) {
            ptzControlView.setVisibility(View.GONE);
        }
        setSpeakingShow();
        // The pager is rebuilt after the pad may have been replaced, so the new pad becomes the
        // first page.
        setPagerAdapter();
        updateMicrophoneGroupVisibility();
        updateCallGroupVisibility();
        updateEagleCallGroupVisibility();
        updateCloseCameraGroupVisibility();
    }

    /**
     * Every packet is first passed to the preset and cruise views, which handle their own types.
     * Light-related types are then handled here, and for type 1 a follow-up check may persist the
     * feature.
     */
    public void receiveIOCtrlData(int nIOCtrlType, @NonNull byte[] data) {
        if (prePositionControlView != null) {
            prePositionControlView.receiveIOCtrlData(nIOCtrlType, data);
        }
        if (cruiseControlView != null) {
            cruiseControlView.receiveIOCtrlData(nIOCtrlType, data);
        }
        switch (nIOCtrlType) {
            case 32787:
                // Reads the single byte at index 8; a payload shorter than nine bytes throws
                // ArrayIndexOutOfBoundsException.
                int doubleLight = Packet.byteArrayToInt_Little(new byte[]{data[8]});
                if (null != deviceSettingsInfo) {
                    deviceSettingsInfo.doubleLight = doubleLight;
                }
                updateDoubleLightSwitch(doubleLight);
                break;
            case 32789:
                // Persists the in-memory settings, including any doubleLight value that
                // onDoubleLightChecked or type 32787 stored.
                saveDeviceSettingsInfo(deviceSettingsInfo);
                break;
            case 853:
                CameraHelper.getLightData(data, deviceFeature);
                // Parses into deviceFeature here, then posts the slider and label update to the UI
                // thread so views are only touched there.
                updateLightIntensityOnUiThread();
                break;

        }
        if (nIOCtrlType != 1) {
            return;
        }
        // A type-1 payload carries a code at offset 0 and a result at offset 4, both read as
        // little-endian ints. For code 850 with result 0, the current deviceFeature is written to
        // its ObjectBox store.
        int nCode = Packet.byteArrayToInt_Little(data, 0);
        int nResult = Packet.byteArrayToInt_Little(data, 4);
        if (nCode == 850 && nResult == 0) {
            if (deviceFeature != null) {
                Box<DeviceFeature> box = DeviceFeatureObjectBox.getDeviceFeature();
                if (box != null) {
                    box.put(deviceFeature);
                }
            }
        }
    }

    private void updateLightIntensityOnUiThread() {
        TGThreadPool.executeOnUiThread(this::updateLightIntensityUi);
    }

    //~ Bird Control

    public final void updateEagleCallGroupVisibility() {
        // Shown only when birdFeederRepeller equals exactly 1. This group is not null-checked, so
        // it must already be bound.
        eagleCallGroup.setVisibility(deviceFeature == null || deviceFeature.birdFeederRepeller != 1 ? View.GONE : View.VISIBLE);
    }

    public final void updateCloseCameraGroupVisibility() {
        // All of these must hold: feature and item present, lamp setting supported, close
        // supported, and the device not shared.
        boolean close = deviceFeature != null && mDeviceItem != null &&
                deviceFeature.isSupportLampSetting && deviceFeature.supportCloseDevice
                && !DeviceHelper.isShare(mDeviceItem);
        closeCameraGroup.setVisibility(close ? View.VISIBLE : View.GONE);
    }

    public final void updateScreenshotGroupEnable() {
        if (screenshotGroup != null) {
            TGLog.i(LOG_TAG, "updateScreenshotGroupEnable isCameraNormalStatus = " + isCameraNormalStatus() + ",isDeviceOpened ="
                    + isDeviceOpened() + ",isDevicePhysicalCameraOFF =" + isDevicePhysicalCameraOFF());
            // Every enable check in this group uses the same rule: normal camera status and an
            // opened device. Disabled groups drop to 0.3 alpha. The physical-camera-off value is
            // only logged.
            boolean enable = isCameraNormalStatus() && isDeviceOpened();
            screenshotGroup.setEnabled(enable);
            screenshotGroup.setAlpha(enable ? 1.0f : 0.3f);
        }
    }

    public final void updateScreenCapGroupEnable() {
        if (screenCapGroup != null) {
            boolean enable = isCameraNormalStatus() && isDeviceOpened();
            screenCapGroup.setEnabled(enable);
            screenCapGroup.setAlpha(enable ? 1.0f : 0.3f);
        }
    }

    public final void updateQualityGroupVisibility() {
        if (qualityGroup != null) {
            // Car remote views always hide quality. Otherwise the superclass decides from the
            // quality text.
            if (shouldHideQualityForCarRemote()) {
                qualityGroup.setVisibility(View.GONE);
            } else {
                updateQualityGroupVisibilityByText();
            }
        }
    }

    public final void updateQualityGroupEnable() {
        if (qualityGroup != null) {
            boolean enable = isCameraNormalStatus() && isDeviceOpened();
            qualityGroup.setEnabled(enable);
            qualityGroup.setAlpha(enable ? 1.0f : 0.3f);
        }
    }

    public final void updateCallGroupVisibility() {
        if (callGroup != null) {
            // Requires video talk to be usable, feature and item to be present, and the call
            // ability built from them to report videoPlayEnable.
            boolean visibility = canUseVideoTalk() && deviceFeature != null && mDeviceItem != null
                    && CallAbilityFactory.create(mDeviceItem, deviceFeature).videoPlayEnable;
            callGroup.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    public final void updateCallGroupEnable() {
        if (callGroup != null) {
            TGLog.i(LOG_TAG, "updateCallGroupEnable isCameraNormalStatus = " + isCameraNormalStatus() + ",isDeviceOpened ="
                    + isDeviceOpened() + ",isDevicePhysicalCameraOFF =" + isDevicePhysicalCameraOFF() +",isPhysicalCameraCLoseStatus = "+isPhysicalCameraCLoseStatus());
            boolean enable = isCameraNormalStatus() && isDeviceOpened(); 
            callGroup.setEnabled(enable);
            callGroup.setAlpha(enable ? 1.0f : 0.3f);
        }
    }

    public final void updateEagleCallGroupEnable() {
        if (eagleCallGroup != null) {
            boolean enable = isCameraNormalStatus() && isDeviceOpened();
            eagleCallGroup.setEnabled(enable);
            eagleCallGroup.setAlpha(enable ? 1.0f : 0.3f);
        }
    }

    public final void updateCloseCameraGroupEnable() {
        if (closeCameraGroup != null) {
            boolean enable = isCameraNormalStatus() && isDeviceOpened();
            closeCameraGroup.setEnabled(enable);
            closeCameraGroup.setAlpha(enable ? 1.0f : 0.3f);
        }
    }

    public final void updateBottomControlVisibility() {
        if (bottomControlView != null) {
            // The bar is shown only in portrait on the first tab. Hiding it also closes the live
            // "more" panel so that panel is not left open without its bar. mTabSwitchView must
            // already be bound.
            boolean visible = !isLandscape && mTabSwitchView.getCurPageIndex() == 0;
            bottomControlView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (!visible) {
                closeLiveMorePanel();
            }
        }
    }

    public final void updateMicrophoneGroupVisibility() {
        if (microphoneGroup != null) {
            // Visibility also sets enabled and alpha. updateMicrophoneGroupEnable must run
            // afterwards to apply the connection-based state.
            boolean visibility = deviceFeature != null && !isLandscape && canUseVideoTalk() && DeviceFeatureHelper.supportSpeaker(deviceFeature);
            microphoneGroup.setVisibility(visibility ? View.VISIBLE : View.GONE);
            microphoneGroup.setEnabled(visibility);
            microphoneGroup.setAlpha(visibility ? 1.0f : 0.3f);
        }
    }

    public final void updateMicrophoneGroupEnable() {
        if (microphoneGroup != null) {
            // Enabled when talk is usable, the device has a speaker, and either the stream is
            // normal and open, or isDevicePhysicalCameraOFF and isPhysicalCameraCLoseStatus both
            // hold.
            boolean enable = canUseVideoTalk() && DeviceFeatureHelper.supportSpeaker(deviceFeature)
                    && ((isCameraNormalStatus() && isDeviceOpened())
                    || (isDevicePhysicalCameraOFF() && isPhysicalCameraCLoseStatus()));
            microphoneGroup.setEnabled(enable);
            microphoneGroup.setAlpha(enable ? 1.0f : 0.3f);
        }
    }

    //~ Double Light

    public final void onDoubleLightChecked(CompoundButton compoundButton, boolean isChecked) {
        // If the command cannot be sent (no connected camera), the switch reverts to off and the
        // stored setting is left alone. The revert fires this handler again with false, which
        // fails again, and setting an already-off switch ends the loop.
        if (!sendDoubleLightSetting(isChecked ? 1 : 0)) {
            compoundButton.setChecked(false);
            return;
        }
        // Stored before the device confirms; saveDeviceSettingsInfo persists it when a 32789 reply
        // arrives.
        deviceSettingsInfo.doubleLight = (isChecked ? 1 : 0);
    }

    public final void updateDoubleLightSwitch(int doubleLight) {
        // The device reports 1 for on, and any other value shows as off.
        boolean isChecked = doubleLight == 1;
        if (doubleLightSwitch == null) {
            return;
        }
        // Compared first so an unchanged value is not written back into a switch whose change
        // listener sends a command to the device.
        if (doubleLightSwitch.isChecked() != isChecked) {
            doubleLightSwitch.setChecked(isChecked);
        }
    }

    /**
     * True only in a DeviceViewActivity, for a known item that supports multiple channels and is
     * not low-power. This is what keeps the multi-channel buffer thresholds in onResume.
     */
    public final boolean isMultiChannelDeviceView() {
        if (!(getActivity() instanceof DeviceViewActivity)) {
            return false;
        }
        if (mDeviceItem == null) {
            return false;
        }
        if (!DeviceItemHelper.supportMultiChannels(mDeviceItem)) {
            return false;
        }

        if (DeviceItemHelper.isLowPowerDevice(mDeviceItem)){
            return false;
        }
        return true;
    }

    //~ Utils

    public static TextView getProgressText(CameraLiveFragment view) {
        // Static accessor used by the seek-bar listener to reach the current progressText field.
        return view.progressText;
    }

    public final void setupLightSettingPanel() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // mViewPager is passed only for layout params. The panel is not attached here;
        // setPagerAdapter adds it as a page.
        lightSettingPanel = layoutInflater.inflate(R.layout.layout_light_setting_panel, mViewPager, false);
        doubleLightSwitch = lightSettingPanel.findViewById(R.id.switchSetting);
        doubleLightSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onDoubleLightChecked(compoundButton, isChecked));

        progressText = lightSettingPanel.findViewById(R.id.txtProgress);

        luminanceSeekBar = lightSettingPanel.findViewById(R.id.luminanceProgress);

        luminanceSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public float onModifyProgress(float progress) {
                return progress;
            }

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Drag updates only change the label, clamped to at least 1%. For example, 0.4
                // shows "1%" and 57.8 shows "57%". Nothing is sent until the thumb is released.
                if (isFromUser) {
                    if (leftValue < 1) {
                        leftValue = 1;
                    }
                    String progress = (int) leftValue + "%";
                    getProgressText(CameraLiveFragment.this).setText(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                Log.d(LOG_TAG, "onStopTrackingTouch isLeft = " + isLeft);
                // Only the left thumb sends. The device is updated only when a feature exists and
                // the facade's camera is connected; otherwise the release is ignored and the
                // slider keeps its local position.
                if (isLeft) {
                    int progress = (int) view.getLeftSeekBar().getProgress();
                    Log.d(LOG_TAG, "onStopTrackingTouch progress = " + progress + ",mCamera = " + mCamera);
                    if (null != deviceFeature && deviceFacade != null && deviceFacade.getCameraDoNotUseMe() != null && deviceFacade.getCameraDoNotUseMe().isConnected()) {
                        // The mask and intensity are written into deviceFeature first, and
                        // setLightState sends the whole light state read from it, so the other
                        // light flags go out as currently cached.
                        deviceFeature.lightFMask = 5;
                        deviceFeature.lightIntensity = (byte) progress;

                        CameraHelper.setLightState(
                                deviceFacade.getCameraDoNotUseMe(),
                                (short) deviceFeature.lightId,
                                (short) deviceFeature.lightFMask,
                                (byte) (deviceFeature.lightOn ? 1 : 0),
                                (byte) (deviceFeature.lightMode ? 1 : 0),
                                (byte) (deviceFeature.lightDelayShutdown ? 1 : 0),
                                (byte) deviceFeature.lightIntensity
                        );
                    }

                }
            }
        });

        View lightSettingBtn = lightSettingPanel.findViewById(R.id.lightSettingBtn);
        lightSettingBtn.setOnClickListener(this::onLightSettingClick);
        // Hidden for shared devices and for devices with light dimming support.
        lightSettingBtn.setVisibility(DeviceHelper.isShare(mDeviceItem) || DeviceFeatureHelper.supportLightDim(deviceFeature) ? View.GONE : View.VISIBLE);

        // Replies come back through receiveIOCtrlData and fill the switch and slider.
        requestLightState();
    }

    public final void onLightSettingClick(View v) {
        // Opens lamp settings for this device; mDeviceItem must be non-null when clicked.
        LampSettingActivity.starter(v.getContext(), mDeviceItem.uuid);
    }

    public final void updateLightIntensityUi() {
        // deviceFeature is dereferenced without a check, so this must only run after a feature is
        // set, as the 853 reply path ensures.
        String progress = String.valueOf(deviceFeature.lightIntensity);
        if (luminanceSeekBar != null) {
            luminanceSeekBar.setProgress(deviceFeature.lightIntensity);
        }
        if (progressText != null) {
            progressText.setText(progress + "%");
        }
    }

    public void requestLightState() {
        // Sends nothing unless the camera is connected, and nothing retries later, so a panel
        // built before connection stays unfilled until the next rebuild.
        if (deviceFacade != null && deviceFacade.getCameraDoNotUseMe() != null && deviceFacade.getCameraDoNotUseMe().isConnected()) {
            CameraHelper.sendIOCtrl(deviceFacade, 32786, new byte[]{});
            CameraHelper.getLightState(deviceFacade.getCameraDoNotUseMe());
        }
    }

    /**
     * Returns true only when the command was handed to a connected camera, which lets
     * onDoubleLightChecked revert the switch otherwise.
     */
    public final boolean sendDoubleLightSetting(int enable) {
        if (deviceFacade != null && deviceFacade.getCameraDoNotUseMe() != null && deviceFacade.getCameraDoNotUseMe().isConnected()) {
            byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlSetDoubleLightReq.parseContent(enable);
            CameraHelper.sendIOCtrl(deviceFacade, 32788, data);
            return true;
        }
        return false;
    }

    /**
     * 需要底部接管方向控制的场景：
     * - 竖屏；
     * - 多通道设备；
     * - 多通道中至少一个通道支持 PTZ；
     * - 不是竖向设备或庭院灯设备。
     */
    public static boolean canHandlePtzInBottom(DeviceFeature deviceFeature, DeviceItem deviceItem, boolean isLandscape) {
        boolean supportMultiChannels = DeviceHelper.supportMultiChannels(deviceFeature, deviceItem);
        boolean anyChannelSupportsPtz = DeviceFeatureHelper.hasDoubleDevicePTZ(deviceFeature);
        boolean c19PtzDevice = DeviceItemHelper.isSupportC19PtzDevice(deviceItem);
        boolean feedDevice = DeviceItemHelper.isFeedDevice(deviceItem);
        boolean universalPtz = DeviceItemHelper.isSupportUniversalPtz(deviceItem);
        boolean verticalOrientationDevice = DeviceItemHelper.isVerticalDevice(deviceItem);
        boolean supportCourtyardLight = DeviceItemHelper.isSupportCourtyardLight(deviceItem);
        boolean result;
        String reason;
        if (isLandscape) {
            result = false;
            reason = "LANDSCAPE";
        } else if (!supportMultiChannels) {
            result = false;
            reason = "NOT_MULTI_CHANNEL";
        } else if (!anyChannelSupportsPtz) {
            result = false;
            reason = "NO_CHANNEL_SUPPORTS_PTZ";
        } else if (c19PtzDevice) {
            result = true;
            reason = "C19_BOTTOM_PTZ";
        } else if (feedDevice) {
            result = true;
            reason = "FEEDER_EMBEDDED_PTZ";
        } else if (verticalOrientationDevice) {
            result = false;
            reason = "VERTICAL_BOTTOM_NO_PTZ";
        } else if (supportCourtyardLight) {
            result = false;
            reason = "COURTYARD_BOTTOM_NO_PTZ";
        } else {
            result = true;
            reason = "DEFAULT_CAMERA_LIVE_BOTTOM_PTZ";
        }
        TGLog.i("PTZ_ENTRY", "cameraLiveBottomCapability, result=" + result
                + ", reason=" + reason
                + ", landscape=" + isLandscape
                + ", supportMultiChannels=" + supportMultiChannels
                + ", anyChannelSupportsPtz=" + anyChannelSupportsPtz
                + ", supportPTZ0=" + (deviceFeature != null && deviceFeature.supportPTZ)
                + ", supportPTZ1=" + (deviceFeature != null && deviceFeature.supportPTZ2)
                + ", c19Ptz=" + c19PtzDevice
                + ", feeder=" + feedDevice
                + ", universalPtz=" + universalPtz
                + ", vertical=" + verticalOrientationDevice
                + ", courtyardLight=" + supportCourtyardLight
                + ", uuid=" + (deviceItem == null ? "" : deviceItem.uuid));
        return result;
    }

    /**
     * Both must hold: the device runs multiple channels and at least one of them supports PTZ.
     */
    public final boolean isDoublePtzSupported() {
        return DeviceHelper.supportMultiChannels(deviceFeature, mDeviceItem)
                && DeviceFeatureHelper.hasDoubleDevicePTZ(deviceFeature);
    }

    /**
     * The pad is interactive only when all four are true: baseClickable, tempClickable, PTZ
     * permission for the device, and feature support. When it is not, the listener is removed so
     * touches send no commands, alpha drops to 0.5, and the disabled background is shown.
     */
    public final void applyPtzInteractiveState(String from) {
        if (ptzControlView == null) {
            return;
        }
        boolean permissionAllowed = DevicePermissionManager.canPtzControl(mDeviceItem);
        // 多通道双 PTZ 设备在 DeviceViewActivity 中按通道 PTZ 能力决定是否允许交互。
        boolean featureAllowed;
        if (isDoublePtzSupported() && getActivity() instanceof DeviceViewActivity) {
            // In a DeviceViewActivity with double PTZ, this repeats a check that
            // isDoublePtzSupported has just passed.
            featureAllowed = DeviceFeatureHelper.hasDoubleDevicePTZ(deviceFeature);
        } else {
            // Outside that case, only the 5gcam app also requires the device's single PTZ feature;
            // other apps allow it.
            featureAllowed = !AppUtils.is5gcamApp(getContext()) || DeviceFeatureHelper.supportPTZ(deviceFeature);
        }
        boolean allowInteractive = baseClickable && tempClickable && permissionAllowed && featureAllowed;
        ptzControlView.setClickable(allowInteractive);
        ptzControlView.setEnabled(allowInteractive);
        ptzControlView.setOnPtzControlTouchListener(allowInteractive ? onPtzControlTouchListener : null);
        ptzControlView.setAlpha(allowInteractive ? 1f : 0.5f);
        if (allowInteractive) {
            if (isLandscape) {
                // The interactive background follows orientation, matching the images
                // configurationView sets.
                ptzControlView.setImageView(com.welveto.custom.R.mipmap.ptz_control_bg_land);
            } else {
                ptzControlView.setImageView(com.welveto.custom.R.mipmap.ptz_control_bg_new);
            }
        } else {
            ptzControlView.setImageView(R.mipmap.ptz_control_bg_disable_new);
        }
        Log.d("DevicePermission", "CameraLiveFragment applyPtzInteractiveState from=" + from
                + ", uuid=" + (mDeviceItem == null ? "" : mDeviceItem.uuid)
                + ", baseClickable=" + baseClickable
                + ", tempClickable=" + tempClickable
                + ", permissionAllowed=" + permissionAllowed
                + ", featureAllowed=" + featureAllowed
                + ", finalAllow=" + allowInteractive);
    }

    /**
     * Ignored when no preset view exists, for example on devices without the cruise or preset
     * pages.
     */
    public void setPtzPos(AVIOCTRLDEFs.Tcis_SetPtzPosReq req) {
        if (prePositionControlView != null) {
            prePositionControlView.setPtzPos(req);
        }
    }

    public final void loadDeviceSettingsInfo() {
        Box<DeviceSettingsInfo> settingsInfoBox = ObjectBoxHelper.getDeviceSettingsInfo();
        if (null != settingsInfoBox) {
            // Looks up the first stored settings row whose uuid matches the device.
            deviceSettingsInfo = settingsInfoBox.query(DeviceSettingsInfo_.uuid.equal(mDeviceItem.uuid)).build().findFirst();
        }
        if (null == deviceSettingsInfo) {
            // The fallback object gets no uuid here, so saving it as is stores a row the lookup
            // above will not match.
            deviceSettingsInfo = new DeviceSettingsInfo();
        }
    }

    public final void saveDeviceSettingsInfo(DeviceSettingsInfo deviceSettingsInfo) {
        Box<DeviceSettingsInfo> settingsInfoBox = ObjectBoxHelper.getDeviceSettingsInfo();
        // Silently does nothing when either the settings object or the box is missing.
        if (null != deviceSettingsInfo && null != settingsInfoBox) {
            settingsInfoBox.put(deviceSettingsInfo);
        }
    }

    public final void setupMasterControl() {
        // The branches are exclusive: a non-C19 feeder gets the feeder fragment, a C19 device the
        // C19 fragment, and a courtyard light its settings fragment. Any other device has its tab,
        // pager, microphone and resolution layouts hidden, although later pager rebuilds show the
        // pager again.
        feedDevice = DeviceItemHelper.isFeedDevice(mDeviceItem);
        if (feedDevice && !DeviceItemHelper.isSupportC19PtzDevice(mDeviceItem)) {
            feedMasterControlContainer.setVisibility(View.VISIBLE);
            addFeederControlFragment();
        } else if (DeviceItemHelper.isSupportC19PtzDevice(mDeviceItem)) {
            feedMasterControlContainer.setVisibility(View.VISIBLE);
            addFeederC19ControlFragment();
        } else if (mDeviceItem != null && DeviceItemHelper.isSupportCourtyardLight(mDeviceItem)) {
            if (courtyardLightSettingsContainer != null) {
                // Uses isLandscape as it is at view creation; adjustInfoView and configurationView
                // update this container later.
                courtyardLightSettingsContainer.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
                addCourtyardLightSettingsFragment();
            }
        } else {
            mTabSwitchView.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            mMicPhoneLayout.setVisibility(View.GONE);
            mPlayerResolutionLayout.setVisibility(View.GONE);
        }
    }

    public final void addFeederControlFragment() {
        FragmentManager fm = getChildFragmentManager();
        // Listeners, camera and feature are copied in now. A null mCamera is replaced later
        // through setCamera, but later listener changes do not reach this fragment.
        feederControlFragment = FeederControlFragment.newInstance(mDeviceItem);
        feederControlFragment.setOnPtzControlTouchListener(onPtzControlTouchListener);
        feederControlFragment.setOnTeasePtzControlTouchListener(onTeasePtzControlTouchListener);
        feederControlFragment.bindCamera(mCamera);
        feederControlFragment.setDeviceFeature(deviceFeature);
        feederControlFragment.setVoiceCallListener(this);
        // Added under the tag "feed" in the child fragment manager, inside the container made
        // visible just before.
        fm.beginTransaction()
                .add(R.id.feedMasterControlContainer, feederControlFragment, "feed")
                .commit();
    }

    public final void addFeederC19ControlFragment() {
        FragmentManager fm = getChildFragmentManager();
        // Same wiring as the standard feeder fragment, sharing the "feed" tag and container; only
        // one of the two is ever added per device.
        feederC19ControlFragment = FeederC19ControlFragment.newInstance(mDeviceItem);
        feederC19ControlFragment.setOnPtzControlTouchListener(onPtzControlTouchListener);
        feederC19ControlFragment.setOnTeasePtzControlTouchListener(onTeasePtzControlTouchListener);
        feederC19ControlFragment.bindCamera(mCamera);
        feederC19ControlFragment.setDeviceFeature(deviceFeature);
        feederC19ControlFragment.setVoiceCallListener(this);
        fm.beginTransaction()
                .add(R.id.feedMasterControlContainer, feederC19ControlFragment, "feed")
                .commit();
    }

    public final void addCourtyardLightSettingsFragment() {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = CourtyardLightSettingsRealTimeFragment.newInstance();
        Bundle args = new Bundle();
        // The courtyard fragment reads its device from the "arg_device_item" argument, so that key
        // must match what it expects.
        args.putParcelable("arg_device_item", mDeviceItem);
        fragment.setArguments(args);
        fm.beginTransaction()
                .add(R.id.courtyardLightSettingsContainer, fragment, "courtyardLight")
                .commit();
    }
}
