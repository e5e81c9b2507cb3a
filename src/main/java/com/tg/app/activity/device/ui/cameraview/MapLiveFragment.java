/*
 * Runs a live camera view with a map below the video player, a bottom control bar and a coordinate
 * watermark. The map view comes from the car module and follows the fragment lifecycle:
 * onCreateView creates and initialises it, onStart and onStop start and stop it, onResume resumes
 * it and feeds it the device, onPause pauses it, and onDestroyView destroys it. Every map step
 * checks for null, so the screen still works when no map implementation exists. Bottom control
 * groups are bound from the layout. Their visibility follows the device features, and their
 * enabled and dimmed state is recomputed whenever the player status, device feature or open state
 * changes. For trail cameras the watermark shows coordinates fetched over HTTP.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.feature.video.call.CallAbilityFactory;
import com.tg.app.R;
import com.tg.app.activity.base.CameraBaseActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.map.IMapView;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.TrailCamGpsBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * Shown in portrait as a map card under the video; in landscape it switches to the landscape talk
 * layout.
 */
public class MapLiveFragment extends CameraLiveViewFragment {

    public static final String TAG3 = "MapLiveFragment";

    /**
     * The four values go into the bundle built by CameraLiveViewFragment.newBundle and are set as
     * fragment arguments, so Android keeps them when it recreates the fragment.
     */
    public static MapLiveFragment newInstance(DeviceFeature deviceFeature, DeviceItem deviceItem, boolean isPreview, int videoQuality) {
        MapLiveFragment fragment = new MapLiveFragment();
        Bundle bundle = CameraLiveViewFragment.newBundle(deviceFeature, deviceItem, isPreview, videoQuality);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The PTZ control view is always hidden on this screen.
     */
    @Override
    public int getPtzControlViewVisible() {
        return View.GONE;
    }

    @Override
    public void setSendPTZCmd(boolean sendPTZCmd) {

    }

    // 地图组件
    public IMapView mapView;
    /**
     * Stays false until the first startMapLocationUpdates hands the device to the map. It is reset
     * in onCreateView and onDestroyView, so each new view starts again with setDeviceItem rather
     * than a drive-info fetch.
     */
    public boolean mapLocationStarted = false;
    public View mapCardView;

    // 地址水印
    public AppCompatTextView locationWatermark;

    public View speakingLandLayout;

    /**
     * Relies on isLandscape from the base class; the bar shows only in portrait.
     */
    public final void updateBottomControlVisibility() {
        bottomControlView.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
    }

    /**
     * After the base layout pass, portrait shows the map card and hides the landscape talk layout,
     * and landscape does the reverse. This relies on both views having been bound in onCreateView.
     */
    @Override
    public void configurationView(int orientation) {
        super.configurationView(orientation);
        if (isLandscape) {
            mapCardView.setVisibility(View.GONE);
            speakingLandLayout.setVisibility(View.VISIBLE);
        } else {
            mapCardView.setVisibility(View.VISIBLE);
            speakingLandLayout.setVisibility(View.GONE);
        }
        updateBottomControlVisibility();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_live, container, false);

        layout_2 = view.findViewById(R.id.cameraview);
        FrameLayout flMapContainer = view.findViewById(R.id.fl_map_container);
        locationWatermark = view.findViewById(R.id.tv_location_watermark);
        if (locationWatermark != null) {
            locationWatermark.setVisibility(View.GONE);
        }

        // The map may be null when the car module has no implementation; the container is then
        // hidden and every later map call is skipped.
        mapView = TGBusiness.getCarModule().getMapView(getContext(), "map_from_car");
        mapLocationStarted = false;
        if (mapView != null) {
            flMapContainer.addView(mapView);
        } else {
            // 容错：没有可用地图实现时不展示地图区域
            flMapContainer.setVisibility(View.GONE);
        }
        // Called even when the map is null, because initMapView returns early itself.
        initMapView(savedInstanceState);

        setBtnSpeakingOnTouchListener();
        btnSpeakingLand = view.findViewById(R.id.btn_camera_live_speaking_land);
        btnSpeakingLand.setRecordAudioListener(this);
        mapCardView = view.findViewById(R.id.rel_map_cardView);
        speakingLandLayout = view.findViewById(R.id.camera_live_speaking_land_layout);
        mPlayerResolutionLayout = view.findViewById(R.id.camera_live_player_resolution_land_layout);
        // The argument is ignored by the override below; the clickable state comes from the online
        // and local-connect checks.
        setClicked(false);

        // Bound last so that onViewCreated, which runs after this returns, finds every bottom
        // group ready.
        bindBottomControlViews(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Screenshot and screen capture groups are always visible; the other groups depend on
        // device features, orientation and device type.
        updateBottomControlVisibility();
        screenshotGroup.setVisibility(View.VISIBLE);
        screenCapGroup.setVisibility(View.VISIBLE);
        updateMicrophoneGroupVisibility();
        updateQualityGroupVisibility();
        updateCallGroupVisibility();
        updateEagleCallGroupVisibility();
        updateCloseCameraGroupVisibility();
        refreshLocationWatermark();
    }

    /**
     * Every group is looked up inside bottom_control_view, so the layout must contain that view
     * for the later lookups to work.
     */
    private void bindBottomControlViews(View root) {
        if (root == null) return;
        bottomControlView = root.findViewById(R.id.bottom_control_view);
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
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapView != null) {
            mapView.stop();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved map state ends up in the bundle that onCreateView later passes to mapView.init
        // through initMapView.
        if (mapView != null) {
            mapView.saveInstanceState(outState);
        }
    }

    /**
     * The map is paused here and stopped in onStop. onResume brings it back through
     * startMapLocationUpdates.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.pause();
        }
    }

    /**
     * Speed updates are ignored, and the map's permission check is answered by PermissionUtil for
     * the host activity.
     */
    private void initMapView(Bundle savedInstanceState) {
        if (mapView == null) {
            return;
        }
        mapView.init(savedInstanceState);
        mapView.setTGMapViewMoveListener(new IMapView.TGMapViewMoveListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSpeed(double speed) {
            }

            @Override
            public boolean onCheckPermissions() {
                return new PermissionUtil(getActivity()).checkPermissions(getActivity());
            }
        });
    }

    /**
     * Stops before pausing. Runs from onDestroyView, so both calls happen on teardown.
     */
    public final void stopMapView() {
        if (mapView == null) {
            return;
        }
        mapView.stop();
        mapView.pause();
    }

    @Override
    public void onDestroyView() {
        // Teardown order: stop and pause, then destroy, then clear the field so later lifecycle
        // callbacks skip the map, then reset the started flag before the base class runs.
        TGLog.i(TAG3, "MapLiveFragment stopMapLocationUpdates");
        stopMapView();
        if (mapView != null) {
            mapView.destroy();
            mapView = null;
        }
        mapLocationStarted = false;
        super.onDestroyView();
    }

    @Override
    public void closeDevice() {
        super.closeDevice();
        updateScreenshotGroupState();
        updateScreenCapGroupState();
        updateMicrophoneGroupState();
        updateQualityGroupState();
        updateCallGroupState();
        updateEagleCallGroupState();
        updateCloseCameraGroupState();
    }

    @Override
    public void setClicked(boolean clicked) {
        // Clicks are disabled only when the device is offline, an activity exists and it is not a
        // local connection. An offline device reached through a local connection stays clickable,
        // and so does an offline device with no activity attached.
        CameraBaseActivity activity = (CameraViewActivity) getActivity();
        if (!DeviceHelper.isOnline(mDeviceItem) && activity != null && !activity.isLocalConnect()) {
            super.setClicked(false);
        } else {
            super.setClicked(true);
        }
    }

    /**
     * 授权请求结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0 is handled. If PermissionUtil.verifyPermissions rejects the results,
        // a dialog pointing to settings is shown. Otherwise the map either runs
        // onClickPhoneLocation when its location has already succeeded, or receives true through
        // setLocationSuccessPhone.
        if (requestCode == 0) {
            if (!PermissionUtil.verifyPermissions(grantResults)) {
                new PermissionUtil(getContext()).showDialog(
                        getResources().getString(com.welveto.custom.R.string.permission_settings_title),
                        getResources().getString(com.welveto.custom.R.string.permission_settings_location));
            } else {
                if (mapView != null) {
                    if (mapView.isLocationSuccess()) {
                        mapView.onClickPhoneLocation();
                    } else {
                        mapView.setLocationSuccessPhone(true);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IMapView v = mapView;
        if (v != null) {
            v.setAllGesturesEnabled(true);
            TGLog.i(TAG3, "MapLiveFragment onResume: enable gestures");
        }
        // Resumes the map and refreshes its device data each time the page comes back, then hides
        // the mic.
        startMapLocationUpdates();
        hideMic();
    }

    /**
     * 启动地图位置更新：首次下发设备，之后拉取行驶状态。
     */
    public final void startMapLocationUpdates() {
        // Needs both the map and the device. The first call after view creation sends the device
        // to the map; every later call, such as each onResume, asks the map for drive movement
        // info with false and the device uuid.
        if (mapView == null || mDeviceItem == null) {
            return;
        }
        TGLog.i(TAG3, "MapLiveFragment startMapLocationUpdates uuid=" + mDeviceItem.uuid);
        mapView.resume();

        if (!mapLocationStarted) {
            mapLocationStarted = true;
            mapView.setDeviceItem(mDeviceItem);
        } else {
            // 恢复页面时主动拉一次运动状态
            mapView.getDriveMoveInfo(false, mDeviceItem.uuid);
        }
    }

    /**
     * Player status feeds isCameraNormalStatus, so all group states are recomputed after the base
     * class updates it.
     */
    @Override
    public void setCameraPlayerStatus(int playerStatus) {
        super.setCameraPlayerStatus(playerStatus);
        updateScreenshotGroupState();
        updateScreenCapGroupState();
        updateMicrophoneGroupState();
        updateQualityGroupState();
        updateCallGroupState();
        updateEagleCallGroupState();
        updateCloseCameraGroupState();
    }

    /**
     * Only the feature-driven visibilities are refreshed here; screenshot, screen capture and
     * quality visibility are set once in onViewCreated.
     */
    @Override
    public void updateDeviceFeature(DeviceFeature feature) {
        super.updateDeviceFeature(feature);
        updateMicrophoneGroupVisibility();
        updateCallGroupVisibility();
        updateEagleCallGroupVisibility();
        updateCloseCameraGroupVisibility();
    }

    // ================= Bottom control states =================

    private void updateScreenshotGroupState() {
        if (screenshotGroup == null) return;
        boolean canOperate = isCameraNormalStatus() && isDeviceOpened();
        screenshotGroup.setEnabled(canOperate);
        screenshotGroup.setAlpha(canOperate ? 1.0f : 0.3f);
    }

    private void updateScreenCapGroupState() {
        if (screenCapGroup == null) return;
        boolean canOperate = isCameraNormalStatus() && isDeviceOpened();
        screenCapGroup.setEnabled(canOperate);
        screenCapGroup.setAlpha(canOperate ? 1.0f : 0.3f);
    }

    private void updateMicrophoneGroupState() {
        if (microphoneGroup == null) return;
        // Besides a normal status and an opened device, the microphone needs video talk allowed
        // and speaker support in the feature.
        boolean canOperate = canUseVideoTalk()
                && DeviceFeatureHelper.supportSpeaker(deviceFeature)
                && isCameraNormalStatus()
                && isDeviceOpened();
        microphoneGroup.setEnabled(canOperate);
        microphoneGroup.setAlpha(canOperate ? 1.0f : 0.3f);
    }

    private void updateQualityGroupState() {
        if (qualityGroup == null) return;
        boolean canOperate = isCameraNormalStatus() && isDeviceOpened();
        qualityGroup.setEnabled(canOperate);
        qualityGroup.setAlpha(canOperate ? 1.0f : 0.3f);
    }

    private void updateCallGroupState() {
        if (callGroup == null) return;
        boolean canOperate = isCameraNormalStatus() && isDeviceOpened();
        callGroup.setEnabled(canOperate);
        callGroup.setAlpha(canOperate ? 1.0f : 0.3f);
    }

    private void updateEagleCallGroupState() {
        if (eagleCallGroup == null) return;
        boolean canOperate = isCameraNormalStatus() && isDeviceOpened();
        eagleCallGroup.setEnabled(canOperate);
        eagleCallGroup.setAlpha(canOperate ? 1.0f : 0.3f);
    }

    private void updateCloseCameraGroupState() {
        if (closeCameraGroup == null) return;
        boolean canOperate = isCameraNormalStatus() && isDeviceOpened();
        closeCameraGroup.setEnabled(canOperate);
        closeCameraGroup.setAlpha(canOperate ? 1.0f : 0.3f);
    }

    /**
     * Also sets enabled and alpha, which a later updateMicrophoneGroupState call replaces with the
     * status-based value.
     */
    private void updateMicrophoneGroupVisibility() {
        if (microphoneGroup == null) return;
        boolean show = deviceFeature != null && !isLandscape && canUseVideoTalk()
                && DeviceFeatureHelper.supportSpeaker(deviceFeature);
        microphoneGroup.setVisibility(show ? View.VISIBLE : View.GONE);
        microphoneGroup.setEnabled(show);
        microphoneGroup.setAlpha(show ? 1.0f : 0.3f);
    }

    private void updateQualityGroupVisibility() {
        if (qualityGroup == null) return;
        // Hidden outright for car remote cases; otherwise updateQualityGroupVisibilityByText
        // decides.
        if (shouldHideQualityForCarRemote()) {
            qualityGroup.setVisibility(View.GONE);
            return;
        }
        updateQualityGroupVisibilityByText();
    }

    private void updateCallGroupVisibility() {
        if (callGroup == null) return;
        // Shown only when video talk is allowed and the call ability built from the device and
        // feature reports videoPlayEnable.
        boolean show = canUseVideoTalk()
                && deviceFeature != null
                && mDeviceItem != null
                && CallAbilityFactory.create(mDeviceItem, deviceFeature)
                .videoPlayEnable;
        callGroup.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateEagleCallGroupVisibility() {
        // 仅 birdFeederRepeller == 1 时显示
        boolean show = deviceFeature != null && deviceFeature.birdFeederRepeller == 1;
        eagleCallGroup.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateCloseCameraGroupVisibility() {
        // Needs lamp or double-light dimming support, close-device support, and a device that is
        // not shared.
        boolean show = deviceFeature != null
                && mDeviceItem != null
                && (deviceFeature.isSupportLampSetting || deviceFeature.doubleLightDim)
                && deviceFeature.supportCloseDevice
                && !DeviceHelper.isShare(mDeviceItem);
        closeCameraGroup.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 刷新地址水印：trailcam 请求设备经纬度并展示，否则隐藏水印。
     */
    public final void refreshLocationWatermark() {
        if (locationWatermark == null) {
            return;
        }

        // For trail cameras the map hides its location views and shows the clicked-location icon
        // before coordinates are requested. Other devices just hide the watermark.
        if (DeviceItemHelper.isTrailcam(mDeviceItem)) {
            if (mapView != null) {
                mapView.hideAllLocationViews();
                mapView.showLocationClickedIcon();
            }
            requestTrailCamGps();
        } else {
            hideLocationWatermark();
        }
    }

    /**
     * 在水印中展示经纬度坐标。
     */
    public final void showCoordinates(double lat, double lng) {
        if (locationWatermark == null) {
            return;
        }
        // Longitude comes first, then latitude, each as an absolute value followed by a hemisphere
        // letter. For lat -33.5 and lng 151.2 the text is "151.2 E 33.5 S". Zero counts as E or N.
        String coordText = formatCoordinate(lng >= 0, "E", "W", Math.abs(lng))
                + " "
                + formatCoordinate(lat >= 0, "N", "S", Math.abs(lat));
        locationWatermark.setText("" + coordText);
        locationWatermark.setVisibility(View.VISIBLE);
    }

    public final void hideLocationWatermark() {
        if (locationWatermark != null) {
            locationWatermark.setVisibility(View.GONE);
        }
    }

    /**
     * 请求设备位置并在水印中显示经纬度。
     */
    public final void requestTrailCamGps() {
        // Without a device there is nothing to ask for, so the watermark is hidden.
        if (mDeviceItem == null) {
            hideLocationWatermark();
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // The server is queried by the numeric device id sent as a string, not by uuid.
        params.put("device_id", String.valueOf(mDeviceItem.id));

        // The request runs on the IO scheduler, and results come back on the main thread so the
        // callbacks can touch views.
        TGHttp.getInstance()
                .getTrailCamGps(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<TrailCamGpsBean>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Any failure hides the watermark after the base observer's own error
                        // handling, so stale coordinates are never left showing.
                        hideLocationWatermark();
                    }

                    @Override
                    public void onSuccess(TrailCamGpsBean bean) {
                        if (bean == null) {
                            hideLocationWatermark();
                            return;
                        }
                        applyTrailCamGps(bean);
                    }

                    public final void applyTrailCamGps(TrailCamGpsBean bean) {
                        // The response can arrive after the fragment has been detached; the
                        // watermark is only updated while it is still added.
                        if (!isAdded()) return;
                        showCoordinates(bean.getLatitude(), bean.getLongitude());
                    }
                });
    }

    /**
     * Joins the number's default string form and the chosen label with a space. For example, 12.0
     * with a positive sign becomes "12.0 E" or "12.0 N".
     */
    private String formatCoordinate(boolean isPositive, String positiveLabel, String negativeLabel, double value) {
        return value + " " + (isPositive ? positiveLabel : negativeLabel);
    }
}
