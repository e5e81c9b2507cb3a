/*
 * Overlays a camera player with either a pulsing loading indicator or an error panel chosen by an
 * integer status code, and forwards taps on its buttons to a click listener supplied by the host.
 * setPlayerStatus is the central entry: it stores the code, notifies the status listener, then
 * hides everything, shows loading, or resets the error panel through showErrorView and fills it
 * through showPlayerStatus. setLoadingVisibility turns a view visibility into the none or loading
 * code and picks the loading GIF by device type. The device item, feature and UI helper are set by
 * the host and read when a status is shown or the main button is tapped, and the fade animator is
 * shared between showLoadingView, which starts it, and showErrorView, which cancels it.
 */
package com.tg.app.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.WifiAp;
import com.brirolin.module.core.wifi.scan.ApScanConfiguration;
import com.tg.app.R;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;

/**
 * Handle loading, status of player.
 */
public class CameraPlayerStatusView extends FrameLayout {
    /**
     * Status codes passed to setPlayerStatus; 0 hides the overlay, 1 shows loading, and every
     * other value takes the error branch, where showPlayerStatus sets no message for any code it
     * has no case for.
     */
    public static final int STATUS_NONE = 0x0;
    public static final int STATUS_LOADING = 0x1;
    public static final int STATUS_ERROR_NETWORK_ERROR = 0x2;
    public static final int STATUS_ERROR_DEVICE_OFFLINE = 0x3;
    public static final int STATUS_ERROR_DEVICE_OFF = 0x4;
    public static final int STATUS_ERROR_DEVICE_SERVICE_EXPIRED = 0x5;
    public static final int STATUS_ERROR_SDCARD_NONE = 0x6;
    public static final int STATUS_ERROR_CLOUD_SERVICE_NONE = 0x7;
    public static final int STATUS_ERROR_SDCARD_OFFLINE = 0x8;
    public static final int STATUS_ERROR_SDCARD_DATA_NONE = 0x9;
    public static final int STATUS_ERROR_TIME_DATA_NONE = 0xa;
    public static final int STATUS_ERROR_PLAY_END = 0xb;
    public static final int STATUS_ERROR_DEVICE_SLEEP = 0xc;
    public static final int STATUS_ERROR_CLOUD_DATA_NONE = 0xd;
    public static final int STATUS_ERROR_CAR_LOCAL_NETWORK_ERROR = 0xe;
    public static final int STATUS_ERROR_CAR_SERVICE_NONE = 0xf;
    public static final int STATUS_ERROR_CAR_DATA_NONE = 0x10;
    public static final int STATUS_ERROR_CAR_PRIMARY = 0x11;
    public static final int STATUS_ERROR_FOREIGN_ICC_ID_NOTICE = 0x12;
    public static final int STATUS_ERROR_SDCARD_EXCEPTION = 0x13;
    public static final int STATUS_ERROR_CAR_PRIMARY_WATCH_END = 0x14;
    public static final int STATUS_ERROR_TIME_DATA_AI_NONE = 0x15;
    public static final int STATUS_ERROR_CLOUD_DATA_AI_NONE = 0x16;
    public static final int STATUS_ERROR_STUDY_SERVICE_NONE = 0x17;
    /**
     * Outside the sequential run above; showPlayerStatus only reacts to it when the device
     * supports a camera cover.
     */
    public static final int STATUS_ERROR_CAMERA_OFF = 0xf1;
    /**
     * RGB parts of the dim background that onFadeAnimationUpdate rebuilds on each frame with a
     * changing alpha.
     */
    public static final int BACKGROUND_RED = 30;
    public static final int BACKGROUND_GREEN = 31;
    public static final int BACKGROUND_BLUE = 36;
    public static final int ANIMATION_DURATION_MS = 1000;
    /**
     * The fade runs from ALPHA_START to ALPHA_END, and ALPHA_RANGE is their difference, so
     * (ALPHA_START - value) / ALPHA_RANGE maps the animation onto 0..1; a value of 0.8 gives 0.2 /
     * 0.4 = 0.5.
     */
    public static final Float ALPHA_START = 1.0f;
    public static final Float ALPHA_END = 0.6f;
    public static final Float ALPHA_RANGE = 0.4f;
    /**
     * Scales a 0..1 alpha to the 0..255 range Color.argb takes, so 0.6 becomes 153.
     */
    public static final int MAX_ALPHA_VALUE = 255;
    public TextView loadingTextView;
    public RelativeLayout statusRootLayout;
    public ImageView loadingImageView;
    public LinearLayout loadingLayout;
    public LinearLayout errorLayout;
    public RelativeLayout localErrorLayout;
    public Button statusButton;
    public ViewGroup closeLayout;
    public ImageButton muteButton;
    public ImageButton ptzButton;
    public TextView errorTextView;
    public TextView localErrorTextView;
    public TextView sleepTextView;
    public ImageView errorImageView;
    public ImageView aiErrorImageView;
    public Button reconnectButton;
    /**
     * Last code given to setPlayerStatus; onStatusButtonClick reads it to choose which listener
     * callback the main button fires.
     */
    public int playerStatus;
    public OnCameraPlayerStatusListener statusListener;
    public ACCameraPlayerView.ACCameraPlayerViewClickListener playerViewClickListener;
    /**
     * Null until the host sets it; showPlayerStatus and setLoadingVisibility pass it to helper
     * checks, and only the local-network case tests it for null itself.
     */
    public DeviceItem deviceItem = null;
    public DeviceFeature deviceFeature = null;
    public DeviceUIHelper deviceUIHelper = null;
    public Context context;
    /**
     * Replaced by each showLoadingView call that actually shows loading; showErrorView cancels the
     * latest one.
     */
    private ObjectAnimator fadeAnim = null;

    /**
     * Every constructor ends in initView, so the child fields and listeners are ready as soon as
     * the view exists.
     */
    public CameraPlayerStatusView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public CameraPlayerStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraPlayerStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The two reconnect buttons share one listener, and the local reconnect and Wi-Fi buttons are
     * looked up only here, not kept in fields.
     */
    private void setListener(View view) {
        Button localReconnectButton = view.findViewById(R.id.btn_camera_player_status_reconnect_local);
        Button localSettingWifiBtn = view.findViewById(R.id.btn_camera_player_status_setting_wifi);
        statusButton.setOnClickListener(this::onStatusButtonClick);
        View.OnClickListener listener = this::onReconnectButtonClick;
        reconnectButton.setOnClickListener(listener);
        localReconnectButton.setOnClickListener(listener);
        localSettingWifiBtn.setOnClickListener(this::onWifiSettingsClick);
        closeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != playerViewClickListener) {
                    playerViewClickListener.showToolbarView();
                }
            }
        });
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != playerViewClickListener) {
                    playerViewClickListener.onMuteOnClick();
                }
            }
        });


        // A tap anywhere on the overlay that no child consumes, including over the loading layout,
        // asks the host to show navigation.
        setOnClickListener(this::onLoadingViewClick);
    }

    public int getLoadingVisibility() {
        return loadingLayout.getVisibility();
    }

    public int getPlayerStatus() {
        return playerStatus;
    }

    /**
     * Only swaps the icon; enabling and disabling the button is done separately by setMuteEnable.
     */
    public void seMute(boolean isMute) {
        muteButton.setImageResource(isMute ? com.welveto.custom.R.drawable.ic_brirolin_global_icon_mute_on_white : com.welveto.custom.R.drawable.ic_brirolin_global_icon_mute_off_white);
    }

    public void setDeviceFeature(DeviceFeature deviceFeature) {
        this.deviceFeature = deviceFeature;
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    public void setDeviceUIHelper(DeviceUIHelper deviceUIHelper) {
        this.deviceUIHelper = deviceUIHelper;
    }

    /**
     * Also forces the text visible, since the local-network and camera-cover cases hide it.
     */
    public void setErrorText(String msg) {
        errorTextView.setText(msg);
        errorTextView.setVisibility(VISIBLE);
    }

    public void setLoadingText(String msg) {
        loadingTextView.setText(msg);
    }

    /**
     * Passes no message, so the existing loading text is kept.
     */
    public void setLoadingVisibility(int status) {
        setLoadingVisibility(status, null);
    }

    public void setMuteEnable(boolean isEnable) {
        TGLog.trace("setMuteEnable " + isEnable);
        muteButton.setEnabled(isEnable);
        muteButton.setClickable(isEnable);
    }

    public void setOnCameraPlayerStatusListener(OnCameraPlayerStatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * The listener hears every call, even with an unchanged code, before any view changes. In the
     * error branch showErrorView must run before showPlayerStatus: it hides the buttons, sleep
     * text and images, and showPlayerStatus then reveals the ones this code needs; the other order
     * would hide them again. Navigation is hidden for errors.
     */
    public void setPlayerStatus(int playerStatus) {
        this.playerStatus = playerStatus;
        if (null != statusListener) {
            statusListener.onStatusChanged(playerStatus);
        }

        if (playerStatus == STATUS_NONE) {
            hideAllViews();
        } else if (playerStatus == STATUS_LOADING) {
            showLoadingView();
        } else {
            showErrorView();
            showNavView(false);
            showPlayerStatus(playerStatus);
        }
    }

    public void setPlayerViewClickListener(ACCameraPlayerView.ACCameraPlayerViewClickListener playerViewClickListener) {
        this.playerViewClickListener = playerViewClickListener;
    }

    public void showMute(boolean isShowMute) {
        muteButton.setVisibility(isShowMute ? VISIBLE : GONE);
    }

    /**
     * Network error opens help with true and offline with false; the service-related codes open
     * the service page; every other code, including device off, records in deviceUIHelper that the
     * open-device button was pressed and asks the host to open the device, which expects
     * deviceUIHelper to have been set.
     */
    public final void onStatusButtonClick(View view) {
        if (null == playerViewClickListener) {
            return;
        }

        switch (playerStatus) {
            case STATUS_ERROR_NETWORK_ERROR:
                playerViewClickListener.onHelpClick(true);
                break;
            case STATUS_ERROR_DEVICE_OFFLINE:
                playerViewClickListener.onHelpClick(false);
                break;
            case STATUS_ERROR_DEVICE_SERVICE_EXPIRED:
            case STATUS_ERROR_CLOUD_SERVICE_NONE:
            case STATUS_ERROR_CAR_PRIMARY:
            case STATUS_ERROR_CAR_PRIMARY_WATCH_END:
            case STATUS_ERROR_STUDY_SERVICE_NONE:
                playerViewClickListener.onOpenServe();
                break;
            default:
                deviceUIHelper.setClickOpenDeviceBtn(true);
                playerViewClickListener.onDeviceOpenClick();
        }
    }

    /**
     * Close, mute and PTZ are hidden first so that only the camera-cover case can bring them back.
     * Each case sets a string id, and the message is applied at the end only when id is above 0;
     * cases that leave it 0 keep whatever text errorTextView already had. The local-network case
     * returns early and skips both final steps.
     */
    public final void showPlayerStatus(int playerStatus) {
        TGLog.d("Camera-log", "[status] " + playerStatus);
        int id = 0;
        closeLayout.setVisibility(GONE);
        muteButton.setVisibility(GONE);
        ptzButton.setVisibility(GONE);
        switch (playerStatus) {
            // Both codes show the same finished-video message.
            case STATUS_ERROR_PLAY_END:
            case STATUS_ERROR_FOREIGN_ICC_ID_NOTICE:
                id = com.welveto.custom.R.string.the_video_is_finished;
                break;
            case STATUS_ERROR_NETWORK_ERROR:
                id = com.welveto.custom.R.string.live_connection_error;
                statusButton.setText(com.welveto.custom.R.string.camera_play_error_help);
                reconnectButton.setVisibility(VISIBLE);
                statusButton.setVisibility(VISIBLE);
                break;
            case STATUS_ERROR_DEVICE_OFFLINE:
                id = com.welveto.custom.R.string.live_offline;
                statusButton.setVisibility(VISIBLE);
                statusButton.setText(com.welveto.custom.R.string.camera_play_error_help);
                break;
            // Shows the local error layout with a prompt naming the Wi-Fi the user should join.
            // The car prefix is used when the current SSID ends in an underscore plus 12 word
            // characters (matches() tests the whole string, so "cam_0123456789ab" qualifies and
            // "cam_0123" does not) or when the device is a car; otherwise the general prefix is
            // used.
            case STATUS_ERROR_CAR_LOCAL_NETWORK_ERROR: {
                localErrorLayout.setVisibility(VISIBLE);
                WifiAp wifiAp = NetworkUtil.getConnectWifiSSID(context);
                String ssid = wifiAp.ssid;
                String ssidPrefix;
                if (!TextUtils.isEmpty(ssid) && ssid.matches(".*_\\w{12}")) {
                    ssidPrefix = ApScanConfiguration.INSTANCE.apCarNamePrefixEndsWithUnderLine();
                } else if (DeviceHelper.isCar(deviceItem)) {
                    ssidPrefix = ApScanConfiguration.INSTANCE.apCarNamePrefixEndsWithUnderLine();
                } else {
                    ssidPrefix = ApScanConfiguration.INSTANCE.apNamePrefixEndsWithUnderLine();
                }
                // With a known device the uuid follows the prefix; without one the prompt names
                // the prefix alone.
                String deviceId = deviceItem != null ? (ssidPrefix + deviceItem.uuid) : ssidPrefix;
                String msg = getContext().getString(com.welveto.custom.R.string.text_select_wifi_xxxx, deviceId);
                localErrorTextView.setText(msg);
                // The local layout carries the message, so the main error text is hidden; the
                // early return also leaves the AI image untouched.
                errorTextView.setVisibility(GONE);
                return;
            }
            case STATUS_ERROR_CLOUD_DATA_NONE:
            case STATUS_ERROR_CAR_DATA_NONE:
                id = com.welveto.custom.R.string.cloud_playback_empty;
                break;
            case STATUS_ERROR_TIME_DATA_NONE:
                id = com.welveto.custom.R.string.no_video_please_to_scroll;
                break;
            case STATUS_ERROR_DEVICE_OFF:
                id = com.welveto.custom.R.string.camera_closed;
                statusButton.setText(com.welveto.custom.R.string.live_device_open);
                // Shared devices get no open button.
                statusButton.setVisibility(DeviceHelper.isShare(deviceItem) ? GONE : VISIBLE);
                break;
            case STATUS_ERROR_CAR_PRIMARY:
                id = com.welveto.custom.R.string.playback_car_service_primary;
                statusButton.setText(com.welveto.custom.R.string.playback_car_service_upgrade);
                statusButton.setVisibility(VISIBLE);
                break;
            case STATUS_ERROR_CAR_PRIMARY_WATCH_END:
                id = com.welveto.custom.R.string.playback_car_service_primary_watch_end;
                statusButton.setText(com.welveto.custom.R.string.playback_car_service_upgrade);
                statusButton.setVisibility(VISIBLE);
                break;
            case STATUS_ERROR_CLOUD_SERVICE_NONE:
                id = com.welveto.custom.R.string.playback_cloud_service_disable;
                statusButton.setText(com.welveto.custom.R.string.text_activate_now);
                statusButton.setVisibility(VISIBLE);
                break;
            case STATUS_ERROR_CAR_SERVICE_NONE:
                id = com.welveto.custom.R.string.playback_car_service_disable;
                break;
            case STATUS_ERROR_DEVICE_SERVICE_EXPIRED:
                // The message depends on whether the device has the recognition service; the
                // button shows the extend-use text in both cases.
                if (DeviceItemHelper.hasAnimalRecognitionService(deviceItem)) {
                    id = com.welveto.custom.R.string.text_animal_recognition_service_expired;
                } else {
                    id = com.welveto.custom.R.string.sim_service_expired;
                }
                statusButton.setVisibility(VISIBLE);
                statusButton.setText(com.welveto.custom.R.string.extended_use);
                break;
            case STATUS_ERROR_SDCARD_EXCEPTION:
                id = com.welveto.custom.R.string.playback_exception_sd_card;
                break;
            case STATUS_ERROR_SDCARD_NONE:
            case STATUS_ERROR_SDCARD_OFFLINE:
                id = com.welveto.custom.R.string.playback_no_sd_card;
                break;
            case STATUS_ERROR_SDCARD_DATA_NONE:
                id = com.welveto.custom.R.string.sd_playback_empty;
                break;
            // The tip goes into sleepTextView, which showErrorView hid, and the error image is
            // shown beside it.
            case STATUS_ERROR_STUDY_SERVICE_NONE:
                id = com.welveto.custom.R.string.learning_services_notpurchased;
                sleepTextView.setText(com.welveto.custom.R.string.lamp_study_service_tip);
                sleepTextView.setVisibility(VISIBLE);
                errorImageView.setVisibility(VISIBLE);
                statusButton.setVisibility(GONE);
                break;
            // Shows sleepTextView with whatever text it already holds; this case sets none.
            case STATUS_ERROR_DEVICE_SLEEP:
                id = com.welveto.custom.R.string.camera_device_sleep;
                sleepTextView.setVisibility(VISIBLE);
                break;
            case STATUS_ERROR_TIME_DATA_AI_NONE:
                id = com.welveto.custom.R.string.no_video_please_to_scroll_ai;
                // The AI image is kept only for this code and the cloud AI code below.
                aiErrorImageView.setVisibility(VISIBLE);
                break;
            case STATUS_ERROR_CLOUD_DATA_AI_NONE:
                id = com.welveto.custom.R.string.cloud_playback_ai_empty;//云空无AI
                aiErrorImageView.setVisibility(VISIBLE);
                break;
            // Does anything only for devices that support a camera cover: it hides the error text
            // and button, shows the close layout, shows mute when the feature reports a
            // microphone, and shows a half-transparent PTZ button on vertical devices with PTZ. id
            // stays 0, so no message is set; without cover support the error panel shows with no
            // new text.
            case STATUS_ERROR_CAMERA_OFF: {
                if (DeviceItemHelper.isSupportCameraCover(deviceItem)) {
                    errorTextView.setVisibility(GONE);
                    statusButton.setVisibility(GONE);
                    showMute(deviceFeature != null && deviceFeature.supportMicrophone);
                    closeLayout.setVisibility(VISIBLE);
                    if (DeviceItemHelper.isVerticalDevice(deviceItem)) {
                        if (DeviceFeatureHelper.supportPTZ(deviceFeature)) {
                            ptzButton.setVisibility(VISIBLE);
                            ptzButton.setAlpha(0.5f);
                        }
                    }
                    Log.i("showErrorLayoutView", "showErrorLayoutView");
                    statusButton.setText(com.welveto.custom.R.string.live_device_open);
                }
                break;
            }
            default:
        }

        // showErrorView does not reset the AI image, so it is hidden here for every code other
        // than its two.
        if (playerStatus != STATUS_ERROR_TIME_DATA_AI_NONE && playerStatus != STATUS_ERROR_CLOUD_DATA_AI_NONE) {
            aiErrorImageView.setVisibility(GONE);
        }

        // An id of 0 means this code has no message of its own.
        if (id > 0) {
            errorTextView.setText(id);
            errorTextView.setVisibility(VISIBLE);
        }
    }

    public final void onReconnectButtonClick(View view) {
        if (null != playerViewClickListener) {
            playerViewClickListener.onReconnectClick();
        }
    }

    public final void showNavView(boolean isNav) {
        if (null != playerViewClickListener) {
            playerViewClickListener.onShowNav(isNav);
        }
    }

    /**
     * Inflates the layout into this FrameLayout and caches its children; setListener runs last
     * because it uses those fields.
     */
    public final void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.camera_player_status, this);
        loadingTextView = view.findViewById(R.id.tv_camera_player_status_loading);
        statusRootLayout = view.findViewById(R.id.rel_camera_player_status_status);
        loadingImageView = view.findViewById(R.id.camera_player_status_loading);
        loadingLayout = view.findViewById(R.id.ll_camera_player_status_loading);
        errorLayout = view.findViewById(R.id.ll_camera_player_status_error);
        statusButton = view.findViewById(R.id.btn_camera_player_status_status);
        closeLayout = view.findViewById(R.id.llVerticalVideoClose);
        muteButton = view.findViewById(R.id.btnMute);
        ptzButton = view.findViewById(R.id.btnPtz);
        errorTextView = view.findViewById(R.id.tv_camera_player_status_error);
        sleepTextView = view.findViewById(R.id.tv_camera_player_status_sleep);
        errorImageView = view.findViewById(R.id.image_error);
        reconnectButton = view.findViewById(R.id.btn_camera_player_status_reconnect);
        localErrorLayout = view.findViewById(R.id.rel_car_local_error);
        localErrorTextView = view.findViewById(R.id.tv_car_local_error_des);
        aiErrorImageView = view.findViewById(R.id.iv_camera_player_status_error_ai);
        setListener(view);
    }

    public final void onWifiSettingsClick(View view) {
        if (null != playerViewClickListener) {
            playerViewClickListener.onWifiSettings();
        }
    }

    /**
     * Collapses each panel and then the whole overlay.
     */
    public final void hideAllViews() {
        localErrorLayout.setVisibility(GONE);
        loadingLayout.setVisibility(GONE);
        errorLayout.setVisibility(GONE);
        errorImageView.setVisibility(GONE);
        aiErrorImageView.setVisibility(GONE);
        setVisibility(GONE);
    }

    /**
     * Acts only while loading is hidden, so repeated calls neither restart the fade nor ask for
     * navigation again.
     */
    public final void showLoadingView() {
        if (loadingLayout.getVisibility() == GONE) {
            statusRootLayout.setBackgroundResource(com.welveto.custom.R.color.camera_player_status_color_gray);
            // Animates the alpha property of this view's own background from 1.0 to 0.6 over one
            // second, while the update listener repaints statusRootLayout each frame.
            fadeAnim = ObjectAnimator.ofFloat(getBackground(), "alpha", ALPHA_START, ALPHA_END);
            fadeAnim.addUpdateListener(this::onFadeAnimationUpdate);
            fadeAnim.setDuration(ANIMATION_DURATION_MS).start();
            setVisibility(VISIBLE);
            errorLayout.setVisibility(GONE);
            localErrorLayout.setVisibility(GONE);
            closeLayout.setVisibility(GONE);
            loadingLayout.setVisibility(VISIBLE);
            showNavView(true);
        }
    }

    public final void onLoadingViewClick(View view) {
        showNavView(true);
    }

    /**
     * With value v falling from 1.0 to 0.6, the root background alpha is v * 255 (255 at the
     * start, 153 at the end) and the loading layout alpha is (1.0 - v) / 0.4 (0 at the start, 1 at
     * the end), so the spinner fades in as the background dims; v = 0.8 gives 204 and 0.5.
     */
    public final void onFadeAnimationUpdate(ValueAnimator valueAnimator) {
        Float alphaValue = (Float) valueAnimator.getAnimatedValue();
        int alpha = (int) (alphaValue * MAX_ALPHA_VALUE);
        loadingLayout.setAlpha((ALPHA_START - alphaValue) / ALPHA_RANGE);
        int backgroundColor = Color.argb(alpha, BACKGROUND_RED, BACKGROUND_GREEN, BACKGROUND_BLUE);
        statusRootLayout.setBackgroundColor(backgroundColor);
    }

    /**
     * Cancels the fade so its listener stops overwriting the background color, then restores the
     * error background and hides the buttons, sleep text, error image and local layout for
     * showPlayerStatus to reveal as needed.
     */
    public final void showErrorView() {
        if (fadeAnim != null) {
            fadeAnim.cancel();
        }
        loadingLayout.setVisibility(GONE);
        statusRootLayout.setBackgroundResource(com.welveto.custom.R.color.camera_player_status_color);
        setVisibility(VISIBLE);
        errorLayout.setVisibility(VISIBLE);
        statusButton.setVisibility(GONE);
        reconnectButton.setVisibility(GONE);
        sleepTextView.setVisibility(GONE);
        errorImageView.setVisibility(GONE);
        localErrorLayout.setVisibility(GONE);
    }

    /**
     * Returns at once if the activity is finishing or destroyed. The loading GIF is loaded on
     * every call, even when hiding, with a separate animation for lock-bell devices.
     */
    public void setLoadingVisibility(int status, String msg) {
        if (AppUtil.isActivityFinishingOrDestroyed(context)) {
            return;
        }

        if (DeviceHelper.isLockBell(deviceItem)) {
            Glide.with(context)
                    .asGif()
                    .load(R.mipmap.icon_lockbell_camera_player_loading)
                    .into(loadingImageView);
        } else {
            Glide.with(context)
                    .asGif()
                    .load(R.mipmap.icon_camera_player_loading)
                    .into(loadingImageView);
        }
        // the argument is a view visibility: GONE hides the view, anything else shows loading
        setPlayerStatus(status == GONE ? STATUS_NONE : STATUS_LOADING);
        // INVISIBLE also maps to loading above, but only VISIBLE with a non-empty message replaces
        // the loading text.
        if (status == VISIBLE && !StringUtils.isEmpty(msg)) {
            setLoadingText(msg);
        }
    }

    /**
     * Receives each code passed to setPlayerStatus before the overlay changes.
     */
    public interface OnCameraPlayerStatusListener {
        void onStatusChanged(int status);
    }
}
