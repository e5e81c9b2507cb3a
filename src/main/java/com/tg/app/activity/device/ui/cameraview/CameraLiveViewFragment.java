/*
 * Abstract base fragment for a camera's live-video screen. It reads the device feature, device
 * item, orientation and player status from its arguments, wires the bottom-bar buttons
 * (screenshot, screen capture, quality, microphone, call, bird repeller, close camera) and keeps
 * their enabled state in step with the player status and the device's open flag. Talkback is
 * tracked by isSpeaking and forwarded to an outer IRecordAudioListener. The device is reached
 * either through a Camera or, when the host is a DeviceViewActivity, through that activity's
 * DeviceFacade, and several methods branch on which one applies. It also manages an optional
 * embedded web view shown in portrait when a URL is set, and a resolution picker shown in
 * landscape.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.zaldefen.view.BreathingLightView;
import com.zaldefen.view.RecordAudioView;
import com.zaldefen.view.RoundWebview;
import com.ns.yc.yccardviewlib.shadow.ShadowLayout;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.device.facade.DeviceFacade;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.brirolin.feature.video.call.dispatch.VideoChatRequestDistribution;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.activity.base.CameraBaseActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.AppHelper;
import com.tg.app.helper.CameraViewHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.sdk.DeviceCmdActivity;
import com.tg.app.sdk.DeviceCmdHelper;
import com.tg.app.sdk.DeviceViewActivity;
import com.tg.app.util.BottomControlStyleHelper;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.app.view.LiveMoreFunctionsPanel;
import com.tg.app.view.MsgCenterToast;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.PopupWindowEventReporter;

import com.tg.app.WebViewHelper;
import java.util.List;

import kotlin.Unit;

public abstract class CameraLiveViewFragment extends CameraBaseFragment implements RecordAudioView.IRecordAudioListener {


    /**
     * Prefix of the per-device preference key that stores when the bird feeder repeller alarm was
     * last sent; sendBirdFeederRepellerAlarm appends the facade's device id or the camera uid.
     */
    protected static final String BIRD_FEEDER_REPELLER_SHOW_TIME = "Bird_Feeder_Repeller_";

    public static final String CAMERA_PLAYER_VIEW_TAG = "CameraPlayerView";
    /**
     * Argument key for the DeviceFeature parcel; the audio-permission log lines also use it as
     * their tag.
     */
    protected static final String EXT_DEVICE_FEATURE = "device_feature";
    /**
     * Set to true only in startTalkWithPermission's granted callback, and cleared by
     * stopSpeakingState, which reports onRecordStop only when this was set.
     */
    public boolean isSpeaking;
    /**
     * Becomes true only through requestAudioPermission's grant callback (via
     * setHasAudioPermission); nothing in this class sets it back to false.
     */
    public boolean hasAudioPermission;
    protected DeviceFeature deviceFeature;
    /**
     * 0 is the normal state (isCameraNormalStatus) and isPhysicalCameraCLoseStatus compares it
     * with 241; any non-zero value turns interaction off in updateControlsEnabled.
     */
    public int cameraPlayerStatus = 0;
    public DeviceFacade deviceFacade = null;
    /**
     * An empty value makes showWebView hide the web area and remove the web view.
     */
    protected String webUrl = "";
    protected String popupRawUrl = "";
    /**
     * 0 means the web view uses WRAP_CONTENT; any other value is applied as a fixed height.
     */
    protected int webViewHeight = 0;

    protected RoundWebview webView;
    protected RelativeLayout rlWebView;

    protected final WebViewHelper webViewHelper = new WebViewHelper();
    protected FrameLayout screenshotGroup;
    protected FrameLayout screenCapGroup;
    protected FrameLayout qualityGroup;
    protected View mPlayerResolutionLayout;
    /**
     * Built lazily by showWebView on the first web view it creates, and reused for later ones.
     */
    public RelativeLayout.LayoutParams webViewLayoutParams = null;
    protected FrameLayout microphoneGroup;
    protected ImageView microphone;
    protected ImageView microphoneBackground;
    protected FrameLayout pressMicrophoneGroup;
    protected TextView pressMicrophone;
    protected ImageView pressMicrophoneClose;
    protected RelativeLayout relMicPhone;
    protected RecordAudioView btnSpeaking;
    protected RecordAudioView btnSpeakingLand;
    protected BreathingLightView lightView;
    protected FrameLayout callGroup;
    protected FrameLayout eagleCallGroup;
    protected FrameLayout bottomControlView;
    /**
     * Outer listener that receives the forwarded record start/stop and permission-dialog events;
     * every forward checks it for null first.
     */
    protected RecordAudioView.IRecordAudioListener recordAudioListener;
    protected View layout_2;

    protected  TextView qualityText;
    protected ShadowLayout birdViewShadowLayout;
    protected View birdViewBtn;
    protected ImageView recordViewIcon;
    protected ShadowLayout recordViewShadowLayout;
    /**
     * When true, closeWebView reports the close together with popupRawUrl.
     */
    protected boolean isPopupWebEvent;
    /**
     * Created only in onViewCreated when the bottom bar sits in a RelativeLayout and the host is a
     * CameraViewActivity; while it is null, updateControlsEnabled does nothing.
     */
    protected LiveMoreFunctionsPanel liveMorePanel;

    protected FrameLayout closeCameraGroup;

    /**
     * The keys written here are the ones onCreate reads back; e.g. newBundle(feature, item, true,
     * 0) restores isLandscape = true and cameraPlayerStatus = 0.
     */
    public static Bundle newBundle(DeviceFeature deviceFeature, DeviceItem deviceItem, boolean isLandscape, int cameraPlayerStatus) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXT_DEVICE_FEATURE, deviceFeature);
        bundle.putParcelable("ext_device_info", deviceItem);
        bundle.putBoolean("ext_is_landscape", isLandscape);
        bundle.putInt("cameraPlayerStatus", cameraPlayerStatus);
        return bundle;
    }

    /**
     * Receives quality, screenshot and screen-capture clicks; when it is null those clicks are
     * dropped.
     */
    protected OnBottomControlViewListener onBottomControlViewListener;

    /**
     * layout_2 is dereferenced without a check, so a subclass must bind it before the first
     * rotation or resume; the bar is transparent in landscape and light gray in portrait.
     */
    @Override
    public void configurationView(int orientation) {
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            layout_2.setBackgroundResource(R.color.transparent);
        } else {
            layout_2.setBackgroundResource(R.color.global_customize_fixed_color_light_gray);
        }
        refreshBottomControlButtonStyle();
    }

    /**
     * 隱藏麦克风
     */
    public void hideMic() {
        // Only hides the mic panel; it never makes it visible again, which setSpeakingShow does.
        boolean canUse = DeviceFeatureHelper.supportSpeaker(deviceFeature) && canUseVideoTalk();
        //只有支持設備说话才显示
        if (!canUse) {
            if (relMicPhone != null) {
                relMicPhone.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The single permission gate for talkback; every talk path (setClicked, setupMicrophoneGroup,
     * startTalkWithPermission, onRecordStart) checks it.
     */
    public final boolean canUseVideoTalk() {
        return DevicePermissionManager.canVideoTalk(mDeviceItem);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The panel is closed before the relayout, and any press-and-hold recording is stopped so
        // it does not carry on across the rotation.
        super.onConfigurationChanged(newConfig);
        closeLiveMorePanel();
        configurationView(newConfig.orientation);
        stopBtnSpeakingRecord();
    }

    public void closeLiveMorePanel() {
        if (liveMorePanel != null) {
            liveMorePanel.close();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, for example cameraPlayerStatus stays
        // 0.
        if (getArguments() != null) {
            deviceFeature = getArguments().getParcelable(EXT_DEVICE_FEATURE);
            mDeviceItem = getArguments().getParcelable("ext_device_info");
            isLandscape = getArguments().getBoolean("ext_is_landscape");
            cameraPlayerStatus = getArguments().getInt("cameraPlayerStatus", 0);
        }
        // Assumes the host is a CameraBaseActivity; a different host would fail this cast.
        CameraBaseActivity mActivity = (CameraBaseActivity) getActivity();
        if (mActivity != null) {
            // A DeviceViewActivity host talks to the device through its DeviceFacade, so no Camera
            // is looked up and no camera listener is attached.
            if (!(mActivity instanceof DeviceViewActivity)) {
                if (mCamera == null && mDeviceItem != null) {
                    // The hub lookup runs only when no camera was set yet and the device item,
                    // whose uuid is the key, is known.
                    mCamera = CameraHub.getInstance().getCamera(mDeviceItem.uuid);
                }
                setCameraListener();//添加Camera事件監聽
            }

            ACCameraPlayerView playerView = mActivity.getPlayerView();
            if (playerView != null) {
                playerView.setLiveViewShow(true, true);
                // From here on, player status changes go through setCameraPlayerStatus, which also
                // re-evaluates which controls are enabled.
                playerView.setOnCameraPlayerStatusListener(this::setCameraPlayerStatus);
                TGLog.d("播放器状态", "Live 初始化状态" + cameraPlayerStatus);
            }
        }
        TGLog.i(CAMERA_PLAYER_VIEW_TAG, "onCreate");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each setup method checks its view for null, so a subclass layout without a given button
        // simply has no listener for it.
        setupScreenshotClick();
        setupScreenCapClick();
        setupQualityClick();
        setupMicrophoneGroup();
        setupCallGroup();
        setupEagleCallGroup();
        setupCloseCameraGroup();
        refreshBottomControlButtonStyle();
        View panelAnchorView = bottomControlView;
        // The more-functions panel needs both a RelativeLayout parent for the bottom bar and a
        // CameraViewActivity host.
        if (panelAnchorView != null
                && panelAnchorView.getParent() instanceof RelativeLayout
                && getActivity() instanceof CameraViewActivity) {
            liveMorePanel = new LiveMoreFunctionsPanel(
                    (CameraViewActivity) getActivity(),
                    bottomControlView,
                    qualityGroup
            );
            // Run again now that the panel exists, because the earlier calls returned early or ran
            // without it.
            updateControlsEnabled();
            refreshBottomControlButtonStyle();
        }
    }

    public void refreshBottomControlButtonStyle() {
        BottomControlStyleHelper.apply(bottomControlView, isLandscape);
    }

    /**
     * Skipped until the fragment has a view, as closeCameraGroup is taken from the layout.
     */
    public final void setupCloseCameraGroup() {
        if (getView() == null) {
            return;
        }
        if (closeCameraGroup != null) {
            closeCameraGroup.setOnClickListener(this::onCloseCameraClick);
        }
    }

    @Override
    public void onPause() {
        // Leaving the screen closes the panel, stops the portrait recording button, ends talk and
        // resets the mic icon to the idle look.
        super.onPause();
        closeLiveMorePanel();
        stopBtnSpeakingRecord();
        // Any talk session is ended here, and the listener is told through onRecordStop.
        stopSpeakingState();
        updateMicrophoneIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any resume counts as after the first run from here on.
        isFirstRun = false;
        TGLog.i(CAMERA_PLAYER_VIEW_TAG, "onResume ");
        DeviceCmdActivity activity = (DeviceCmdActivity) getActivity();
        // The facade branch and the camera branch follow the same steps: enable the talk buttons
        // only when connected, ask for the environment on a local link when the feature has no
        // uuid, send the setup command, query the microphone state, then connect again.
        if (activity instanceof DeviceViewActivity) {
            if (activity.getDeviceFacade() != null) {
                if (activity.connected()) {
                    setClicked(true);
                    if (activity.isLocalConnect()) {
                        if (deviceFeature == null || TextUtils.isEmpty(deviceFeature.uuid)) {
                            activity.getGetEnv();
                        }
                    }
                    setEnterSetupCMD();
                }
                activity.isMicrophoneClose();
                // 连接设备
                ActivityHelper.connectImpl(activity, activity.getDeviceFacade(), true);
            }
        } else {
            if (activity.getPlayerView() != null && activity.getPlayerView().getMediaSync() != null) {
                // The player's minimum frame buffer is reset to 0 on every resume of a
                // Camera-backed host.
                activity.getPlayerView().getMediaSync().setFrameBufferMin(0);
            }
            if (mCamera != null) {
                if (mCamera.isConnected()) {
                    setClicked(true);
                    if (activity.isLocalConnect()) {
                        if (deviceFeature == null || TextUtils.isEmpty(deviceFeature.uuid)) {
                            activity.getGetEnv();
                        }
                    }
                    setEnterSetupCMD();
                }
                activity.isMicrophoneClose();
                ActivityHelper.connectImpl(activity, mCamera, true);
            }
            if (mCamera != null && mCamera.isConnected()) {
                setClicked(true);
            }
        }
        // Orientation may have changed while paused, so layout and button styles are applied
        // again.
        configurationView(getResources().getConfiguration().orientation);
    }

    //載入web點擊某一個功能时
    public void showWebView() {
        // Works on a local copy of the URL field for this call.
        String webUrl = this.webUrl;
        CameraBaseActivity activity = (CameraBaseActivity) getActivity();
        if (activity != null) {
            // When the host activity already has its own web view open, this fragment's web view
            // is removed instead.
            if (activity.isOpenWebview()) {
                removeView();
                return;
            }
        }
        if (rlWebView != null) {
            // Both the container and the web view are hidden when the URL is empty or the screen
            // is landscape; e.g. a set URL in landscape keeps the view but hides it.
            rlWebView.setVisibility(StringUtils.isEmpty(webUrl) || isLandscape ? View.GONE : View.VISIBLE);
        }
        if (webView != null) {
            webView.setVisibility(StringUtils.isEmpty(webUrl) || isLandscape ? View.GONE : View.VISIBLE);
        }
        // An empty URL also tears the web view down, so the next call with a URL builds a new one.
        if (StringUtils.isEmpty(webUrl)) {
            removeView();
            return;
        }
        webViewHelper.setContext(getActivity());
        // A click inside the web content closes it; the close is posted to the UI thread through
        // TGThreadPool.
        webViewHelper.setOnWebViewClickListener(() -> {
            TGThreadPool.executeOnUiThread(this::closeWebView);
        });
        // Builds a new web view after removeView dropped the old one; rlWebView must already be
        // bound by initWebView.
        if (webView == null) {
            webView = new RoundWebview(getContext());
            if (webViewLayoutParams == null) {
                webViewLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // e.g. webViewHeight 0 gives WRAP_CONTENT, and 600 gives a fixed height of 600
                // pixels.
                webViewLayoutParams.height = webViewHeight == 0 ? RelativeLayout.LayoutParams.WRAP_CONTENT : webViewHeight;
            }
            webView.setLayoutParams(webViewLayoutParams);
            rlWebView.addView(webView);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            // Posted so the corner radius is applied once the newly added view has been processed,
            // and skipped if the view was removed in the meantime.
            webView.post(() -> {
                if (webView != null) {
                    webView.setRadius(10);
                }
            });
        }
        webViewHelper.setWebView(webView);
        webViewHelper.setWebUrl(webUrl);
        webViewHelper.initWeb(true, true);
        // Applies a non-zero webViewHeight also to a web view taken from the layout by
        // initWebView, whose layout params were not built here.
        webView.post(() -> {
            if (webViewHeight != 0) {
                if (webView != null) {
                    webViewLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                    webViewLayoutParams.height = webViewHeight;
                    webView.setLayoutParams(webViewLayoutParams);
                }
            }
        });
    }

    /**
     * Reports the close for popup events, marks the host's web view as closed and lets it refresh,
     * then hides the container; the host must be a CameraViewActivity.
     */
    public final void closeWebView() {
        if (isPopupWebEvent) {
            PopupWindowEventReporter.reportClose(getContext(), popupRawUrl);
        }
        CameraViewActivity activity = (CameraViewActivity) getActivity();
        if (activity != null) {
            activity.setOpenWebview(false);
            activity.showWebView();
        }
        rlWebView.setVisibility(View.GONE);
    }

    /**
     * When the helper's first removeView returns false, it is given the current webView before the
     * second call; the field is then cleared so showWebView creates a fresh view.
     */
    public void removeView() {
        TGLog.d(CAMERA_PLAYER_VIEW_TAG, "removeView");
        if (!webViewHelper.removeView()) {
            webViewHelper.setWebView(webView);
        }
        webViewHelper.removeView();
        webView = null;
    }

    /**
     * 設置分辨率
     *
     * @param resolutionStr 分辨率
     */
    private void selectResolution(String resolutionStr) {
        FragmentActivity activity = getActivity();
        // Global object 7 is set to false before the activity handles the chosen resolution.
        TGApplicationBase.getInstance().putGlobalObject(7, false);
        if (activity instanceof CameraViewActivity) {
            ((CameraViewActivity) activity).onSelectResolutionClick(resolutionStr);
        }
    }

    @Override
    public void onDestroyView() {
        // The panel is closed and dropped before the view goes away, so it is not reused with
        // stale views.
        closeLiveMorePanel();
        liveMorePanel = null;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding closes the panel; showing the fragment again does not reopen it.
        if (hidden) {
            closeLiveMorePanel();
        }
    }

    /**
     * 是否可以處理底部顯示的转动
     *
     * @return true ,則顯示位於底部的转动，否則由于Activity去處理
     */
    public boolean canHandlePtzInBottom() {
        // Subclasses override this to handle pan/tilt in the bottom area; the default leaves it to
        // the Activity.
        return false;
    }

    public void initWebView(View view) {
        // Binds the container and web view from the XML layout; the radius is set in a post, as
        // showWebView does for views it creates.
        rlWebView = view.findViewById(com.tg.app.R.id.rl_webview);
        webView = view.findViewById(com.tg.app.R.id.cloud_service_webview);
        webView.post(() -> {
            if (webView != null) {
                webView.setRadius(10);
            }
        });
    }

    /**
     * 設置 Web 高度
     *
     * @param webViewHeight 高度
     */
    public void setWebHeight(int webViewHeight) {
        this.webViewHeight = webViewHeight;
    }

    /**
     * 設置 Web 地址
     *
     * @param url url
     */
    public void setWebUrl(String url) {
        this.webUrl = url;
    }

    /**
     * The label, then the quality group visibility, then the panel's capabilities are refreshed,
     * since the last two depend on the label.
     */
    public void setQualityText(String text) {
        if (qualityText != null) {
            qualityText.setText(text);
        }
        updateQualityGroupVisibilityByText();
        if (liveMorePanel != null) {
            liveMorePanel.refreshCapabilities();
        }
    }

    /**
     * Returns an empty string when the label is missing or has no text.
     */
    public String getQualityText() {
        if (qualityText != null && qualityText.getText() != null) {
            return qualityText.getText().toString();
        }
        return "";
    }

    public void setResolutionInfo(List<String> resolutionInfo) {
        // Works only in landscape with the picker visible; resolutionInfo must hold at least one
        // entry, since updateResolutionTextColor reads its first element.
        if (!isLandscape || mPlayerResolutionLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        TextView resolutionUHD = mPlayerResolutionLayout.findViewById(com.tg.app.R.id.camera_live_player_resolution_uhd);
        TextView resolutionFHD = mPlayerResolutionLayout.findViewById(com.tg.app.R.id.camera_live_player_resolution_fhd);
        TextView resolutionHD = mPlayerResolutionLayout.findViewById(com.tg.app.R.id.camera_live_player_resolution_hd);
        TextView resolutionSD = mPlayerResolutionLayout.findViewById(com.tg.app.R.id.camera_live_player_resolution_sd);

        // Each row stays visible only when its own label text is in the list; e.g. a list holding
        // just the FHD and SD labels shows those two rows and hides UHD and HD.
        resolutionUHD.setVisibility(resolutionInfo.contains(resolutionUHD.getText().toString()) ? View.VISIBLE : View.GONE);
        resolutionFHD.setVisibility(resolutionInfo.contains(resolutionFHD.getText().toString()) ? View.VISIBLE : View.GONE);
        resolutionHD.setVisibility(resolutionInfo.contains(resolutionHD.getText().toString()) ? View.VISIBLE : View.GONE);
        resolutionSD.setVisibility(resolutionInfo.contains(resolutionSD.getText().toString()) ? View.VISIBLE : View.GONE);
        updateResolutionTextColor(resolutionInfo, resolutionUHD);
        updateResolutionTextColor(resolutionInfo, resolutionFHD);
        updateResolutionTextColor(resolutionInfo, resolutionHD);
        updateResolutionTextColor(resolutionInfo, resolutionSD);

        // A click passes the row's label text, so the activity gets the same string that appears
        // in the list.
        resolutionUHD.setOnClickListener(v -> {
            selectResolution(resolutionUHD.getText().toString());
        });
        resolutionFHD.setOnClickListener(v -> {
            selectResolution(resolutionFHD.getText().toString());
        });
        resolutionHD.setOnClickListener(v -> {
            selectResolution(resolutionHD.getText().toString());
        });
        resolutionSD.setOnClickListener(v -> {
            selectResolution(resolutionSD.getText().toString());
        });
    }

    /**
     * The first list entry is treated as the current resolution: the row whose text matches gets
     * message_body_text_color, and all other rows get white.
     */
    public final void updateResolutionTextColor(List<String> resolutionInfo, TextView textView) {
        if (resolutionInfo.get(0).equals(textView.getText().toString())) {
            textView.setTextColor(getResources().getColor(R.color.message_body_text_color));
        } else {
            textView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    public abstract int getPtzControlViewVisible();

    public abstract void setSendPTZCmd(boolean send);

    /**
     * No-op by default; subclasses that show pan/tilt controls override it.
     */
    public void setPtzControlViewVisible(boolean visible) {

    }

    /**
     * The log prints the previous status, since it runs before the assignment.
     */
    public void setCameraPlayerStatus(int cameraPlayerStatus) {
        TGLog.d("播放器状态", "Live 状态更新" + this.cameraPlayerStatus);
        this.cameraPlayerStatus = cameraPlayerStatus;
        updateControlsEnabled();
    }

    /**
     * Delegates to the host; a host that is not a CameraBaseActivity never hides quality.
     */
    public boolean shouldHideQualityForCarRemote() {
        FragmentActivity activity = getActivity();
        return activity instanceof CameraBaseActivity
                && ((CameraBaseActivity) activity).shouldHideQualityForCarRemote();
    }


    /**
     * Every setup that depends on the feature is run again with the new value, and the panel's
     * capabilities are refreshed.
     */
    public void updateDeviceFeature(DeviceFeature deviceFeature) {
        this.deviceFeature = deviceFeature;
        hideMic();
        setupMicrophoneGroup();
        setupCallGroup();
        setupEagleCallGroup();
        setupCloseCameraGroup();
        updateControlsEnabled();
        if (liveMorePanel != null) {
            liveMorePanel.refreshCapabilities();
        }
    }

    public void setRecordAudioListener(RecordAudioView.IRecordAudioListener recordAudioListener) {
        this.recordAudioListener = recordAudioListener;
    }

    /**
     * The car-remote rule takes precedence and always hides the group; otherwise it shows when the
     * panel exists or the label has text.
     */
    public void updateQualityGroupVisibilityByText() {
        if (qualityGroup == null) {
            return;
        }
        if (shouldHideQualityForCarRemote()) {
            qualityGroup.setVisibility(View.GONE);
            return;
        }
        boolean hasQualityText = qualityText != null && !TextUtils.isEmpty(qualityText.getText());
        qualityGroup.setVisibility(liveMorePanel != null || hasQualityText ? View.VISIBLE : View.GONE);
    }


    public void setPopupWebEvent(boolean popupWebEvent) {
        isPopupWebEvent = popupWebEvent;
    }


    public void setPopupRawUrl(String popupRawUrl) {
        this.popupRawUrl = popupRawUrl;
    }


    /**
     * The bird view button is shown only when the feature's birdFeederRepeller equals 1, so a null
     * feature hides it.
     */
    public void setBirdViewShadowLayout() {
        if (birdViewShadowLayout != null) {
            birdViewShadowLayout.setVisibility(deviceFeature != null && deviceFeature.birdFeederRepeller == 1 ? View.VISIBLE : View.GONE);
        }
        if (birdViewBtn != null) {
            birdViewBtn.setOnClickListener(view -> onBirdViewClick(birdViewBtn));
        }
    }


    public void setBottomControlViewListener(OnBottomControlViewListener listener) {
        this.onBottomControlViewListener = listener;
    }

    /**
     * Speaking is enabled only when isSetup holds and talk is permitted; long-click recording is
     * enabled unless both isAec and supportAec hold. With speaking disabled, the landscape button
     * stops at once, the light is hidden and the portrait recording is stopped.
     */
    public void setClicked(boolean isSetup) {
        boolean enableSpeaking = isSetup && canUseVideoTalk();
        boolean enableLock = !DeviceFeatureHelper.isAec(deviceFeature) || !AppHelper.supportAec(mDeviceItem);
        if (btnSpeaking != null) {
            btnSpeaking.setLongClickRecord(enableLock);
            btnSpeaking.setClickable(enableSpeaking);
            btnSpeaking.setEnabled(enableSpeaking);
        }
        if (btnSpeakingLand != null) {
            btnSpeakingLand.setLongClickRecord(enableLock);
            btnSpeakingLand.setClickable(enableSpeaking);
            btnSpeakingLand.setEnabled(enableSpeaking);
            if (!enableSpeaking) {
                btnSpeakingLand.stopRecordAudio();
            }
        }
        if (!enableSpeaking) {
            if (lightView != null) {
                lightView.setVisibility(View.GONE);
            }
            stopBtnSpeakingRecord();
        }
    }

    /**
     * Feeds one volume sample to the breathing light, if that view is bound.
     */
    public void calculateVolume(short value) {
        if (lightView != null) {
            lightView.calculateVolume(value);
        }
    }

    /**
     * is_open is 1 when opened and 2 when the physical camera is off; closeDevice sets it to 0.
     * mDeviceItem must be non-null here.
     */
    public boolean isDeviceOpened() {
        return mDeviceItem.is_open == 1;
    }

    public boolean isPhysicalCameraCLoseStatus() {
        return cameraPlayerStatus == 241;
    }


    public boolean isDevicePhysicalCameraOFF() {
        return mDeviceItem.is_open == 2;
    }

    public boolean isCameraNormalStatus() {
        return cameraPlayerStatus == 0;
    }


    /**
     * @param showPanel     show rl_mic_phone
     * @param controlShow   show bottom_control_view
     * @param showVideoMode show video mode button
     */
    public void adjustInfoView(boolean showPanel, boolean controlShow, boolean showVideoMode) {
        // controlShow is only logged. The panel flag is further gated on speaker support and talk
        // permission; landscape always hides the mic panel and toggles only the resolution picker,
        // while portrait goes through setSpeakingShow.
        TGLog.d("controlViewShow = " + controlShow);
        showPanel = DeviceFeatureHelper.supportSpeaker(deviceFeature) && canUseVideoTalk() && showPanel;
        if (isLandscape) {
            if (relMicPhone != null) {
                relMicPhone.setVisibility(View.GONE);
            }
            mPlayerResolutionLayout.setVisibility(showVideoMode ? View.VISIBLE : View.GONE);
        } else {
            if (relMicPhone != null) {
                if (showPanel) {
                    setSpeakingShow();
                } else {
                    relMicPhone.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Without talk permission, talk is ended and the hold panel hidden. Otherwise a denied
     * RECORD_AUDIO permission first shows the listener's dialog; the grant callback then sets
     * isSpeaking, but only when a listener exists.
     */
    public final void startTalkWithPermission() {
        if (!canUseVideoTalk()) {
            stopSpeakingState();
            if (pressMicrophoneGroup != null) {
                pressMicrophoneGroup.setVisibility(View.GONE);
            }
            return;
        }

        String denyMessage = getContext().getString(R.string.no_permission_to_work_with_talk);
        String setting = getContext().getString(R.string.enable_permission_mic);
        PermissionUtil permissionUtil = new PermissionUtil(getContext());
        List<String> denied = permissionUtil.findDeniedPermissions(new String[]{Manifest.permission.RECORD_AUDIO});
        if (denied.size() > 0) {
            if (recordAudioListener != null) {
                recordAudioListener.showAudioPermissionDialog(true);
            }
        }
        permissionUtil.checkPermissionFirst(Manifest.permission.RECORD_AUDIO,
                () -> {
                    if (recordAudioListener != null) {
                        isSpeaking = true;
                        recordAudioListener.showAudioPermissionDialog(false);
                        recordAudioListener.onRecordStart();
                    }
                },
                null, false, denyMessage, setting
        );
    }

    /**
     * Visible only with speaker support, talk permission and no two-way talkback; every other case
     * hides the panel.
     */
    public void setSpeakingShow() {
        if (relMicPhone == null) {
            return;
        }
        if (DeviceFeatureHelper.supportSpeaker(deviceFeature) && canUseVideoTalk()) {
            boolean talkback2W = CameraViewHelper.isTalkback2W(getContext());
            if (!talkback2W) {
                relMicPhone.setVisibility(View.VISIBLE);
            } else {
                relMicPhone.setVisibility(View.GONE);
            }
        } else {
            relMicPhone.setVisibility(View.GONE);
        }
    }

    /**
     * Called by RecordAudioView; a device without talk permission is stopped at once.
     */
    @Override
    public void onRecordStart() {
        if (!canUseVideoTalk()) {//禁選，強制中止
            stopSpeakingState();
            return;
        }
        // hasAudioPermission is read right after the request is issued and becomes true only
        // through the grant callback.
        requestAudioPermission();
        TGLog.d(EXT_DEVICE_FEATURE, "onRecordStart hasAudioPermission = " + hasAudioPermission);
        if (hasAudioPermission) {
            if (recordAudioListener != null) {
                recordAudioListener.onRecordStart();
            }
            if (!isLandscape) {
                if (lightView != null) {
                    lightView.setVisibility(View.VISIBLE);
                }
            }
            // A selected button also takes the pressed look.
            if (btnSpeaking != null && btnSpeaking.isSelected()) {
                setBtnSpeakingDown();
            }
        } else {
            if (btnSpeaking != null) {
                btnSpeaking.setSelected(false);
            }
        }
    }

    /**
     * Static setter that the anonymous permission callback uses to write the flag.
     */
    public static void setHasAudioPermission(CameraLiveViewFragment cameraLiveViewFragment, boolean hasAudioPermission) {
        cameraLiveViewFragment.hasAudioPermission = hasAudioPermission;
    }

    /**
     * A grant sets hasAudioPermission; a denial only shows a toast and leaves the flag as it was.
     */
    private void requestAudioPermission() {
        TGLog.d(EXT_DEVICE_FEATURE, "requestAudioPermission");
        XXPermissions.with(getActivity())
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        setHasAudioPermission(CameraLiveViewFragment.this, true);
                        TGLog.d(EXT_DEVICE_FEATURE, "requestAudioPermission = true");
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            MsgCenterToast.show(activity, R.string.audio_permission_deny);
                        }
                    }
                });
    }

    @Override
    public void onRecordStop() {
        // The outer listener hears the stop only once audio permission was granted; the visual
        // reset below runs in every case.
        if (hasAudioPermission) {
            if (recordAudioListener != null) {
                recordAudioListener.onRecordStop();
            }
        }
        if (lightView != null) {
            lightView.setVisibility(View.GONE);
        }
        if (btnSpeaking != null) {
            btnSpeaking.setSelected(false);
        }
        setBtnSpeakingUp();
        stopSpeakingState();
        updateMicrophoneIcon();
    }

    @Override
    public void showAudioPermissionDialog(boolean show) {
        // The flag is set only when a listener exists, and it is set to true even when show is
        // false.
        if (recordAudioListener != null) {
            recordAudioListener.showAudioPermissionDialog(show);
            showAudioPermissionDialog = true;
        }
    }

    public boolean showAudioPermissionDialog;

    /**
     * Same action as the eagle call button: sends the bird feeder repeller alarm.
     */
    public final void onBirdViewClick(View v) {
        sendBirdFeederRepellerAlarm();
    }

    /**
     * Released look: gray icon with the white-button shadow.
     */
    public void setBtnSpeakingUp() {
        if (recordViewIcon != null) {
            recordViewIcon.setImageResource(R.drawable.ic_brirolin_global_icon_microphone_gray);
        }
        if (recordViewShadowLayout != null) {
            recordViewShadowLayout.setShadowColor(getResources().getColor(R.color.white_rounded_btn_shadow_color));
        }
    }

    /**
     * Pressed look: white icon with the customized shadow color.
     */
    public void setBtnSpeakingDown() {
        if (recordViewIcon != null) {
            recordViewIcon.setImageResource(R.drawable.ic_brirolin_global_icon_microphone_white);
        }
        if (recordViewShadowLayout != null) {
            recordViewShadowLayout.setShadowColor(getResources().getColor(R.color.global_customize_fixed_color_shadow));
        }
    }

    public void setBtnSpeakingOnTouchListener() {
        if (btnSpeaking == null) {
            return;
        }
        // Returns false so RecordAudioView still handles the touch itself; this listener only
        // changes looks, and moves keep the white icon.
        btnSpeaking.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {//按著
                setBtnSpeakingDown();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP//抬起
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL//取消
                    || motionEvent.getAction() == MotionEvent.ACTION_POINTER_UP//松開
            ) {
                setBtnSpeakingUp();
            } else {
                if (recordViewIcon != null) {
                    recordViewIcon.setImageResource(R.drawable.ic_brirolin_global_icon_microphone_white);
                }
            }
            return false;
        });
    }

    /**
     * Stops only the portrait button; setClicked handles the landscape one.
     */
    public final void stopBtnSpeakingRecord() {
        if (btnSpeaking != null) {
            btnSpeaking.stopRecordAudio();
        }
    }


    public void closeDevice() {
        // A Camera host sends the close command through its Camera, a DeviceViewActivity host
        // through its DeviceFacade.
        if (mCamera != null) {
            // Camera-backed hosts send the close command through mCamera; otherwise a
            // DeviceViewActivity with a facade sends it through DeviceCmdHelper.
            mCamera.setCloseCMD(0);
        } else if (getActivity() instanceof DeviceViewActivity && ((DeviceViewActivity) getActivity()).getDeviceFacade() != null) {
            DeviceCmdHelper.setCloseCMD(((DeviceViewActivity) getActivity()).getDeviceFacade(), 0);
        }
        if (mDeviceItem == null) {
            return;
        }
        // Marked closed locally (0), so the controls are disabled and onCloseCameraClick ignores
        // later clicks.
        mDeviceItem.is_open = 0;
        updateControlsEnabled();
        Intent intent = new Intent();
        intent.setAction("device_status");
        // The broadcast extra key_data carries JSON such as {"device_id": id, "type":
        // "DEVICE_SHUTDOWN"} under the action "device_status".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("device_id", mDeviceItem.id);
        jsonObject.put("type", "DEVICE_SHUTDOWN");
        intent.putExtra("key_data", jsonObject.toJSONString());
        requireContext().sendBroadcast(intent);
    }

    /**
     * Each of these setup methods attaches its click handler only when its view was bound by the
     * subclass.
     */
    public final void setupQualityClick() {
        if (qualityGroup != null) {
            qualityGroup.setOnClickListener(this::onQualityClick);
        }
    }

    public final void setupScreenshotClick() {
        if (screenshotGroup != null) {
            screenshotGroup.setOnClickListener(this::onScreenshotClick);
        }
    }

    public final void setupScreenCapClick() {
        if (screenCapGroup != null) {
            screenCapGroup.setOnClickListener(this::onScreencapClick);
        }
    }

    public final void setupCallGroup() {
        if (callGroup != null) {
            callGroup.setOnClickListener(this::onCallClick);
        }
    }

    public void setupEagleCallGroup() {
        if (eagleCallGroup != null) {
            eagleCallGroup.setOnClickListener(this::onEagleCallClick);
        }
    }

    /**
     * Without talk permission the group is hidden, disabled, dimmed and any talk ended, and no
     * click listener is attached.
     */
    public final void setupMicrophoneGroup() {
        if (microphoneGroup != null) {
            if (!canUseVideoTalk()) {
                microphoneGroup.setVisibility(View.GONE);
                microphoneGroup.setEnabled(false);
                microphoneGroup.setAlpha(0.3f);
                stopSpeakingState();
                return;
            }
            microphoneGroup.setOnClickListener(this::onMicrophoneClick);
        }
    }

    /**
     * e.g. status 0 with is_open 1 lets the user interact; status 241 dims screenshot and screen
     * capture to 0.3 but keeps them visible.
     */
    public final void updateControlsEnabled() {
        if (liveMorePanel == null) {
            return;
        }
        boolean canInteract = isCameraNormalStatus() && mDeviceItem != null && isDeviceOpened();
        liveMorePanel.setInteractionEnabled(canInteract);

        View[] controls = new View[]{screenshotGroup, screenCapGroup};
        for (View control : controls) {
            if (control == null) {
                continue;
            }
            control.setVisibility(View.VISIBLE);
            control.setEnabled(canInteract);
            control.setAlpha(canInteract ? 1.0f : 0.3f);
        }

        // The microphone is visible when talk is supported, but enabled only when the device can
        // also be used right now.
        if (microphoneGroup != null) {
            boolean supportMicrophone = deviceFeature != null
                    && canUseVideoTalk()
                    && DeviceFeatureHelper.supportSpeaker(deviceFeature);
            boolean enableMicrophone = supportMicrophone && canInteract;
            microphoneGroup.setVisibility(supportMicrophone ? View.VISIBLE : View.GONE);
            microphoneGroup.setEnabled(enableMicrophone);
            microphoneGroup.setAlpha(enableMicrophone ? 1.0f : 0.3f);
        }
    }


    /**
     * The panel is closed first, so the quality chooser does not open over it.
     */
    public final void onQualityClick(View v) {
        closeLiveMorePanel();
        if (onBottomControlViewListener != null) {
            onBottomControlViewListener.onQualityClick();
        }
    }

    public final void onScreenshotClick(View v) {
        if (onBottomControlViewListener != null) {
            onBottomControlViewListener.onScreenshotClick();
        }
    }

    public final void onScreencapClick(View v) {
        if (onBottomControlViewListener != null) {
            onBottomControlViewListener.onScreencapClick();
        }
    }

    public final void onCallClick(View v) {
        // Starts a video chat for this device's uuid with -1L as the last argument; mDeviceItem
        // must be set.
        VideoChatRequestDistribution.INSTANCE.launch(v.getContext(), mDeviceItem.uuid, -1L);
    }

    /**
     * Safe to call repeatedly: the listener hears onRecordStop only on a change from speaking to
     * not speaking.
     */
    public final void stopSpeakingState() {
        if (isSpeaking) {
            isSpeaking = false;
            if (recordAudioListener != null) {
                recordAudioListener.onRecordStop();
            }
        }
    }

    public final void onEagleCallClick(View v) {
        sendBirdFeederRepellerAlarm();
    }

    public final void onMicrophoneClick(View v) {
        // With AEC on both sides a tap toggles talk; otherwise taps while speaking are ignored and
        // the press-and-hold panel is shown instead.
        boolean isAec = DeviceFeatureHelper.isAec(deviceFeature) && AppHelper.supportAec(mDeviceItem);
        if (isSpeaking) {
            if (isAec) {
                stopSpeakingState();
                updateMicrophoneIcon();
            }
            return;
        }
        if (isAec) {
            startTalkWithPermission();
            updateMicrophoneIcon();
        } else {
            showPressMicrophone();
        }
    }


    /**
     * Both microphone views are dereferenced without a check, so subclasses that call this,
     * including through onPause, must bind them.
     */
    public final void updateMicrophoneIcon() {
        microphoneBackground.setVisibility(isSpeaking ? View.VISIBLE : View.GONE);
        microphone.setImageResource(isSpeaking ? com.tg.app.R.drawable.ic_player_control_microphone_white
                : com.tg.app.R.drawable.ic_player_control_microphone_black);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void showPressMicrophone() {
        if (pressMicrophoneGroup != null) {
            pressMicrophoneGroup.setVisibility(View.VISIBLE);
        }
        if (pressMicrophoneClose != null) {
            pressMicrophoneClose.setOnClickListener(v -> pressMicrophoneGroup.setVisibility(View.GONE));
        }
        if (pressMicrophone != null) {
            // Pressing starts talk and changes the label; lifting or cancelling ends talk.
            // Returning false leaves the event to the view's own handling.
            pressMicrophone.setOnTouchListener((v, event) -> {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        pressMicrophone.setText(getString(R.string.talk_hand_end));
                        startTalkWithPermission();
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        pressMicrophone.setText(getString(R.string.dialog_talk_hold));
                        stopSpeakingState();
                        break;
                }
                return false;
            });
        }
    }

    /**
     * Its getNeedHint result decides whether closing the camera asks for confirmation first.
     */
    public final DeviceCloseDialogLocalConfig closeDialogLocalConfig = new DeviceCloseDialogLocalConfig();
    public DeviceCloseDialog closeDialog = null;

    /**
     * Ignored unless is_open is 1, so a device that is already closed or physically off is left
     * alone.
     */
    public final void onCloseCameraClick(View v) {
        if (!isDeviceOpened()) {
            return;
        }
        if (closeDialogLocalConfig.getNeedHint()) {
            getDeviceCloseDialog().show(this);
        } else {
            closeDevice();
        }
    }

    /**
     * Created once and reused, with the confirm callback attached on creation.
     */
    public final DeviceCloseDialog getDeviceCloseDialog() {
        if (closeDialog == null) {
            closeDialog = new DeviceCloseDialog();
            closeDialog.setClosedCallback(this::onDeviceCloseConfirmed);
        }
        return closeDialog;
    }

    /**
     * Ticking "no longer show" sets needHint to false, so later closes skip the dialog; null is
     * returned to satisfy the Kotlin Unit type.
     */
    public final Unit onDeviceCloseConfirmed(Boolean noLongerShowAgain) {
        closeDialogLocalConfig.setNeedHint(!noLongerShowAgain);
        closeDevice();
        return null;
    }

    public final void sendBirdFeederRepellerAlarm() {
        TGLog.i("birdFeederRepeller", "birdFeederRepeller:birdViewBtn");
        DeviceFacade deviceFacade = null;
        // The DeviceFacade path applies only to DeviceViewActivity hosts; every other host needs a
        // connected mCamera.
        boolean isDeviceCmdActivity = getActivity() instanceof DeviceViewActivity;
        if (isDeviceCmdActivity) {
            deviceFacade = ((DeviceViewActivity) getActivity()).getDeviceFacade();
        }
        if (isDeviceCmdActivity) {
            if (null == deviceFacade || !deviceFacade.connected()) {
                TGToast.showToast(R.string.tips_device_offline);
                return;
            }
        } else {
            if (null == mCamera || !mCamera.isConnected()) {
                TGToast.showToast(R.string.tips_device_offline);
                return;
            }
        }
        // Separate key per device, so each device has its own rate limit.
        String alarmTime = BIRD_FEEDER_REPELLER_SHOW_TIME + (isDeviceCmdActivity ? deviceFacade.getDeviceId() : mCamera.uid);
        long currentSystemMilliseconds = System.currentTimeMillis();
        long leastMilliseconds = PreferenceUtil.getLong(TGApplicationBase.getApplicationContext(), alarmTime);
        // Whole seconds since the last send; e.g. 8,000 ms gives 8 and shows "try again later",
        // 11,000 ms gives 11 and sends. Because the division truncates, 10,900 ms gives 10 and is
        // still blocked.
        long diff = (currentSystemMilliseconds - leastMilliseconds) / 1000;
        if (diff > 10) {
            if (isDeviceCmdActivity) {
                DeviceCmdHelper.setAppAlarmReq(deviceFacade);
            } else {
                CameraHelper.setAppAlarmReq(mCamera);
            }
            // The time is stored only after a send, so blocked taps do not extend the wait.
            PreferenceUtil.setLong(TGApplicationBase.getApplicationContext(), alarmTime, currentSystemMilliseconds);
            TGToast.showToast(getString(R.string.device_play_alarm_voice_message));
        } else {
            TGToast.showToast(getString(R.string.device_play_alarm_voice_message_again_later));
        }
    }
}
