/*
 * Base live-view screen for one camera device that later screens extend through its empty hook
 * methods. It reads the device from the fragment arguments, gets a DeviceFacade for it, and wires
 * a live media source and renderer onto a zoomable TextureView. Connection-status and instruction
 * callbacks drive toolbar auto-hide, the device on/off query and the device-feature update.
 * Feature and settings records are loaded from and written back to ObjectBox by device uuid. A
 * single Handler owns the toolbar hide timer and the sleep timer, and the overlay views (connect
 * text, loading, buy button, minutes counter) are switched between offline, closed, expired and
 * used-up states.
 */
package com.tg.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.welveto.custom.base.DeviceFeatureSettings;
import com.base.BaseFragment;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.data.structure.Resp;
import com.brirolin.core.data.structure.Ret;
import com.brirolin.core.device.facade.ConnectStatus;
import com.brirolin.core.device.facade.DeviceFacade;
import com.brirolin.core.device.facade.Instruction;
import com.brirolin.core.device.facade.Status;
import com.brirolin.core.media.render.DeviceMediaRender;
import com.brirolin.core.media.source.impl.DeviceMediaSource;
import com.brirolin.core.media.source.impl.live.DeviceLiveMediaSource;
import com.brirolin.core.trouble.shooting.entry.DebuggingAssistant;
import com.brirolin.core.universal.instructions.AwakeInstruction;
import com.brirolin.core.universal.instructions.BasicInstruction;
import com.brirolin.feature.device.query.DeviceFieldMappingKt;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.activity.device.SleepLockActivity;
import com.tg.app.camera.Camera;
import com.tg.app.helper.CarWatchTimeHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.sdk.DeviceFacadeHub;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.UriUtil;
import com.tg.app.view.CameraPlayerToolbarView;
import com.tg.app.widget.BottomSheetListDialog;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.data.http.entity.WatchTime;
import com.tg.message.msg.ServiceInfoHelper;

import io.objectbox.Box;

import java.io.File;
import java.util.HashMap;

public class LiveBaseFragment extends BaseFragment {
    public static final String TAG = "CarHomeFragment";
    public static final String FROM = "start_activity_from";

    /**
     * Delay in milliseconds before the toolbar auto-hides, and the base unit of the sleep delay in
     * requestDeviceSleep.
     */
    public static final long HIDE_TIME = 3000;

    public static final int EVENT_PLAY_TOOBAR_HIDE = 1;
    public static final int EVENT_SEND_PTZCMD_LONG = 2;
    public static final int EVENT_PTZCMD_HIDE = 8;
    public static final int EVENT_SEND_FOCUSCMD_LONG = 14;

    public static final int PLAYER_ID_MAIN = 0;
    public static final int PLAYER_ID_MINI = 1;

    protected TextView buyButton;

    protected TextView errorDescView;

    protected ZoomPanTextureView textureView;
    protected RelativeLayout playerContainer;
    protected TextView connectView;
    protected View loadingView;
    /**
     * Created lazily by requestDeviceSleep and kept so the same instance can be removed from
     * mHandler by removeSleep or a later request.
     */
    public Runnable sleepRunnable;
    protected boolean rendered = false;
    /**
     * One shared instance; onWatchTimeResult copies each query result into it, and
     * queryCarWatchTime sets its interval.
     */
    protected final WatchTime watchTime = new WatchTime();
    protected RelativeLayout recordTimeLayout;
    protected TextView recordTimeText;
    protected TextView deviceNameText;


    protected DeviceUIHelper mDeviceUIHelper = new DeviceUIHelper();
    protected boolean isSaving;
    protected BottomSheetListDialog bottomSheetListDialog;
    protected Camera mCamera;
    protected DeviceMediaRender deviceMediaRender;
    protected DeviceMediaSource deviceMediaSource;
    protected DeviceFacade deviceFacade;
    protected boolean isLandscape = false;
    protected String mFrom;
    protected DeviceItem mDevice;
    protected CameraPlayerToolbarView toolbarView;
    /**
     * Defaults to the main player and is replaced by the value stored in the device's
     * DeviceFeature record during initData.
     */
    protected int currentPlayer = PLAYER_ID_MAIN;

    protected DeviceFeature mDeviceFeature;
    protected DeviceSettingsInfo deviceSettingsInfo;

    protected final String albumPath = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DCIM;
    protected BasicInstruction basicInstruction;
    protected AwakeInstruction awakeInstruction;
    protected boolean audioEnabled = false;
    protected boolean isUpdateViewSizeEnable = true;
    protected int minutes = 0;
    protected LinearLayout llMinutes;
    protected TextView tvMinutes;
    protected View rootView;

    /**
     * Built with a Callback and no Looper, so it is bound to the looper of the thread that
     * constructs the fragment; all delayed toolbar and sleep work is posted here.
     */
    protected final Handler mHandler = new Handler(this::doMessage);
    /**
     * Held in final fields because each evaluation of a method reference or lambda makes a new
     * object; unregistering needs the same instance that was registered.
     */
    public final Consumer<ConnectStatus> connectStatusConsumer = this::accept;

    public final Consumer<Instruction> instructionConsumer = (instruction) -> onInstruction(instruction);

    /**
     * Order matters: textureView must exist before createDeviceMediaRender passes it to the
     * renderer, and deviceFacade must be set before observers are registered and the live source
     * is built on it. Requires the argument "ext_device_info". The stored DeviceFeature found by
     * the device uuid restores currentPlayer and is published globally.
     */
    private void initData() {
        if (getArguments() != null) {
            mDevice = getArguments().getParcelable("ext_device_info");
        }
        TGApplicationBase.getInstance().putGlobalObject("cur_device_uuid", mDevice.uuid);

        textureView = new ZoomPanTextureView(getContext());
        deviceFacade = DeviceFacadeHub.getInstance().getDeviceFacade(mDevice, CameraHub.getInstance().isEnableLocalApConnect());
        registerDeviceObservers();
        createDeviceMediaRender();
        mFrom = getArguments().getString(FROM);
        TGLog.i(TAG, "from = " + mFrom);
        if (mDevice != null) {
            Box<DeviceFeature> deviceFeatureBox = DeviceFeatureObjectBox.getDeviceFeature();
            if (deviceFeatureBox != null) {
                mDeviceFeature = deviceFeatureBox.query(DeviceFeature_.uuid.equal(mDevice.uuid)).build().findFirst();
                if (mDeviceFeature != null) {
                    currentPlayer = mDeviceFeature.currentPlayer;
                    TGApplicationBase.getInstance().putGlobalObject("cur_device_feature", mDeviceFeature);
                }
            }
        }
    }

    /**
     * Looks up inside rootView and returns null until rootView is set, so initView must run after
     * the layout is inflated into rootView.
     */
    public <T extends View> T findViewById(int res) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(res);
    }


    /**
     * The buy button and device name view are optional and null-checked, but the back view is
     * dereferenced directly and must exist in the layout.
     */
    public void initView() {
        buyButton = findViewById(com.tg.app.R.id.btn_playback_view_buy);
        connectView = findViewById(com.tg.app.R.id.connect);
        errorDescView = findViewById(com.tg.app.R.id.error_desc);
        deviceNameText = findViewById(com.tg.app.R.id.tv_camera_view_device_name);

        if (buyButton != null) {
            buyButton.setOnClickListener(this::onBuyButtonClick);
        }

        if (deviceNameText != null) {
            DebuggingAssistant.Companion.attach(requireActivity(), deviceNameText, false, false, null);
            deviceNameText.setText(mDevice.name);
        }

        findViewById(com.tg.app.R.id.back).setOnClickListener(this::onBackButtonClick);
    }


    private void openCloudService() {
        TGBusiness.getAppModule().openCloudServicePageByType(requireActivity(), mDevice, "CLOUD_SERVICE_CAR");
    }

    private void onBuyButtonClick(View view) {
        handleBuyAction();
    }


    private void onBackButtonClick(View view) {
        handleBack();
    }

    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        getDeviceSettings();
    }

    public void setLiveClicked(boolean click) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterICameraListener();
        removeSleep();
    }


    /**
     * Called for each connection status. On SUCCESS the toolbar hide timer is restarted and the
     * device on/off state is queried. Any other status pins the toolbar visible with no hide
     * timer.
     */
    public void accept(ConnectStatus status) {
        if (status.getStatus() == Status.SUCCESS) {
            reToolbarHide();
            queryDeviceSwitch();
        } else {
            setToolbarVisibility(View.VISIBLE);
        }
    }

    public void setMultiChannelsStreamCtrl() {
    }


    /**
     * Snapshots whether the live source is producing audio. It depends on deviceMediaSource having
     * been created in initData.
     */
    @Override
    public void onPause() {
        super.onPause();
        audioEnabled = deviceMediaSource.isAudioProduceEnabled();

    }

    /**
     * Re-registers the device observers and reloads settings from storage on every resume, then
     * refreshes the service status from the server.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerDeviceObservers();
        getDeviceSettings();
        queryServiceInfo();
    }

    /**
     * Picks the status entry keyed by this device's uuid from the response map, applies it onto
     * mDevice and then calls the updateServiceState hook. A null map or a missing entry changes
     * nothing, and errors are only logged.
     */
    private void queryServiceInfo() {
        if (mDevice == null) return;
        ServiceInfoHelper.getServiceInfo(mDevice.uuid, new ServiceInfoHelper.ServiceInfoListener<HashMap<String, DeviceServiceStatusBean>>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                String msg = "errorCode = " + errorCode + " , errorInfo = " + errorMsg;
                TGLog.i(TAG, "[query][onResponseError] " + msg);
            }

            @Override
            public void onSuccess(HashMap<String, DeviceServiceStatusBean> resp) {
                TGLog.i(TAG, "[query][onSuccess] resp = " + resp);
                if (resp != null) {
                    DeviceServiceStatusBean statusBean = resp.get(mDevice.uuid);
                    if (statusBean != null) {
                        DeviceFieldMappingKt.applyService(mDevice, statusBean);
                        updateServiceState();
                    }
                }
            }
        });
    }

    public void updateServiceState() {
    }

    /**
     * Builds the live source on the current deviceFacade and renders it into textureView, then
     * attaches the surface and zoom listeners. Each call replaces both the source and the render
     * objects.
     */
    public void createDeviceMediaRender() {
        deviceMediaSource = new DeviceLiveMediaSource(deviceFacade);
        deviceMediaRender = new DeviceMediaRender(getContext(), deviceMediaSource, textureView);
        setTextureView(deviceMediaRender, textureView);
    }

    public void setPlayerShowInfo(String showInfo, int color, boolean bSetBackground, boolean disconnect) {
    }

    public void updateLayout(boolean isMultiChannelCamera) {
    }

    /**
     * Null instructions are ignored; otherwise the id and raw bytes are forwarded to
     * receiveIOCtrlData.
     */
    public final void onInstruction(@Nullable Instruction instruction) {
        if (instruction == null) return;
        int type = instruction.getId();
        byte[] data = instruction.getData();
        TGLog.i(TAG, "[instructionConsumer] type:" + type + " type1:801");
        receiveIOCtrlData(type, data);
    }

    private void registerDeviceObservers() {
        if (deviceFacade != null) {
            deviceFacade.observeConnectStatus(connectStatusConsumer);
            deviceFacade.getInstruct().observeOnReceive(instructionConsumer);
        }
    }

    /**
     * Other message types fall through untouched, so subclasses override this to handle them.
     */
    public void receiveIOCtrlData(int messageType, byte[] data) {
        // 32805: device feature response
        if (messageType == 32805) {
            try {
                // The response bytes are parsed as JSON; any parse or later failure is caught and
                // logged at the end, so fields updated before the failure keep their new values.
                DeviceFeatureSettings.DeviceFeatureSettingsResp featureSettings = JSON.parseObject(data, DeviceFeatureSettings.DeviceFeatureSettingsResp.class);
                TGLog.i(TAG, "[receiveIOCtrlData] IOTYPE_USEREX_IPCAM_GET_FEATURE_RESP , feature =  " + JSON.toJSONString(featureSettings));

                DeviceFeature feature = DeviceFeature.newDeviceFeature(featureSettings);
                if (feature != null) {

                    feature.uuid = mDevice.uuid;
                    // The locally held id is copied so the ObjectBox put overwrites the existing
                    // record instead of adding one. The current player and zoom position are also
                    // kept from the local copy rather than taken from the new feature.
                    if (mDeviceFeature != null) {
                        feature.id = mDeviceFeature.id;
                        feature.currentPlayer = mDeviceFeature.currentPlayer;
                        feature.zoomPos = mDeviceFeature.zoomPos;
                    }
                    // Compared before mDeviceFeature is replaced, because the helper needs the old
                    // and new features side by side.
                    final boolean updated = DeviceFeatureHelper.hasMultiChannelsUpdate(mDeviceFeature, feature);
                    mDeviceFeature = feature;

                    // The layout change runs on the UI thread, since this callback may arrive on
                    // another thread.
                    TGThreadPool.executeOnUiThread(() -> onMultiChannelsUpdate(updated));
                }
                Box<DeviceFeature> featureBox = DeviceFeatureObjectBox.getDeviceFeature();
                if (featureBox != null && mDeviceFeature != null) {
                    featureBox.put(mDeviceFeature);
                }

                DeviceSettingsInfo newSettingsInfo = DeviceSettingsInfo.newDeviceSettingsInfo(featureSettings);
                if (newSettingsInfo != null) {
                    // Merges the new settings into the existing ones for this device rather than
                    // replacing them outright.
                    deviceSettingsInfo = DeviceSettingsInfo.updateData(deviceSettingsInfo, newSettingsInfo, mDevice);

                    if (DeviceHelper.supportMultiChannels(mDeviceFeature, mDevice)) {
                        setMultiChannelsStreamCtrl();
                    }

                    //根据dr属性，将设备类型改为行车记录仪，后续的操作都是行车记录仪的操作，方便做了行车记录仪，不用改代码。
                    if (mDeviceFeature.isDriveRec) {
                        mDevice.device_type = "drsim";
                        // supportDormant takes priority: a feature with both isDriveRec and
                        // supportDormant set ends with "lpdrsim", and one with only isDriveRec
                        // ends with "drsim".
                        if (mDeviceFeature.supportDormant) {
                            mDevice.device_type = "lpdrsim";
                        }
                    }
                    if (deviceSettingsInfo != null) {
                        deviceSettingsInfo.supportTemper = mDeviceFeature.supportTemper;
                        deviceSettingsInfo.supportHumidity = mDeviceFeature.supportHumidity;
                    }
                    TGLog.i(TAG, "[receiveIOCtrlData] IOTYPE_USEREX_IPCAM_GET_FEATURE_RESP , deviceStatus = " + deviceSettingsInfo.deviceStatus);

                    // Persists the merged settings and the new feature, so the next initData and
                    // getDeviceSettings read them back by uuid.
                    putSettingsInfo();

                }

            } catch (Throwable e) {
                TGLog.e(TAG, "receiveIOCtrlData ERROR = " + e);
            }

        }
    }

    public final void onMultiChannelsUpdate(boolean update) {
        updateLayout(update);
    }

    /**
     * A newly available surface always resizes the view. Later size changes are applied only while
     * isUpdateViewSizeEnable is true.
     */
    public void setTextureView(@NonNull DeviceMediaRender render, @NonNull ZoomPanTextureView v) {
        render.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                TGLog.d("getEventDirection", "onSurfaceTextureAvailable width =" + width + "， height = " + height);
                updatePlayerViewSize(v, width, height);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                TGLog.d("getEventDirection", "onSurfaceTextureSizeChanged isUpdateViewSizeEnable:" + isUpdateViewSizeEnable + " width = " + width + ", height = " + height);
                if (!isUpdateViewSizeEnable) {
                    return;
                }

                updatePlayerViewSize(v, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                TGLog.d("getEventDirection", "onSurfaceTextureDestroyed");
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // Pinch zoom is limited to between 1x and 4x.
        v.setZoomRange(1f, 4f);
        v.setOnZoomViewListener(new OnZoomViewListener() {
            @Override
            public void onScale(float scaleX) {
                // Once the user scales, automatic resizing on surface size changes stays off until
                // setUpdateViewSizeEnable(true) is called.
                TGLog.d(TAG, "onScale: " + scaleX);
                setUpdateViewSizeEnable(false);
            }

            @Override
            public void onSingleClick(boolean isSingle) {
                singleClick(null, isSingle);
            }

            @Override
            public boolean onDoubleClick(int playerID) {
                // Returning true marks the double tap as consumed.
                return true;
            }
        });
    }

    public void setUpdateViewSizeEnable(boolean enable) {
        this.isUpdateViewSizeEnable = enable;
    }

    /**
     * Any single tap shows the toolbar through reToolbarShow; the isSingle flag and the view
     * argument are only logged here.
     */
    public void singleClick(ZoomPanTextureView v, boolean isSingle) {
        TGLog.d(TAG, "onSingleClick show: " + isSingle + " isLandscape: " + isLandscape);
        reToolbarShow();
    }

    public String getFrom() {
        return mFrom;
    }

    public boolean isMicrophoneClose() {
        return false;
    }

    public void switchFullScreen() {
    }

    public void pause() {
    }

    public void connect() {
    }

    public void startLive() {
    }

    public void getGetEnv() {
    }

    public Camera getCamera() {
        return mCamera;
    }

    public void unregisterICameraListener() {
        if (deviceFacade != null) {
            deviceFacade.unObserveConnectStatus(connectStatusConsumer);
            deviceFacade.getInstruct().unObserveOnReceive(instructionConsumer);
        }
    }

    /**
     * In landscape the back action is routed to the switchFullScreen hook instead of closing the
     * activity.
     */
    public final void handleBack() {
        if (isLandscape) {
            switchFullScreen();
        } else {
            requireActivity().finish();
        }
    }

    /**
     * The view must already have layout params. Both the layout size and the video size are set to
     * the same width and height.
     */
    public void updatePlayerViewSize(@NonNull final ZoomPanTextureView v, int width, int height) {
        TGLog.d("getEventDirection", "CameraPlayerView", "CameraPlayerSingleView width: " + width + " height: " + height);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        v.setLayoutParams(layoutParams);
        v.setVideoSize(width, height);
        TGLog.d("getEventDirection", "CameraPlayerView", "updatePlayerViewSize width: " + width + " height: " + height);
    }

    /**
     * Only the toolbar-hide message is handled. Returning false lets the Handler go on to its own
     * handleMessage.
     */
    public boolean doMessage(@NonNull Message msg) {
        if (msg.what == EVENT_PLAY_TOOBAR_HIDE) {
            TGLog.i(TAG, "toolbar_hide");
            setToolbarVisibility(View.INVISIBLE);
        }
        return false;
    }

    /**
     * While connected the toolbar is shown and a fresh hide timer is started; while disconnected
     * it is shown with no timer, so it stays up.
     */
    public void reToolbarShow() {
        if (deviceFacade.connected()) {
            if (toolbarView.getVisibility() != View.VISIBLE) {
                setToolbarVisibility(View.VISIBLE);
            }
            reToolbarHide();
        } else {
            setToolbarVisibility(View.VISIBLE);
        }
    }

    /**
     * Removing any pending hide first means repeated taps restart the 3000 ms countdown instead of
     * stacking several hides.
     */
    public void reToolbarHide() {
        TGLog.d(TAG, "EVENT_PLAY_TOOBAR_HIDE2");
        mHandler.removeMessages(EVENT_PLAY_TOOBAR_HIDE);
        mHandler.sendEmptyMessageDelayed(EVENT_PLAY_TOOBAR_HIDE, HIDE_TIME);
    }

    /**
     * Stamps the settings with the current time in milliseconds and writes both the settings and
     * the feature records. Either box may be missing, in which case that write is skipped.
     */
    public void putSettingsInfo() {
        TGLog.d("ZoomView", "putSettingsInfo");
        if (deviceSettingsInfo != null) {
            deviceSettingsInfo.updated_at = System.currentTimeMillis();
            Box<DeviceSettingsInfo> deviceSettingsInfoBox = ObjectBoxUtil.getDeviceSettingsInfo();
            if (deviceSettingsInfoBox != null) {
                deviceSettingsInfoBox.put(deviceSettingsInfo);
            }
        }
        if (mDeviceFeature != null) {
            Box<DeviceFeature> deviceFeatureBox = DeviceFeatureObjectBox.getDeviceFeature();
            if (deviceFeatureBox != null) {
                deviceFeatureBox.put(mDeviceFeature);
            }

        }
    }

    /**
     * Loads the stored settings for the device uuid, or builds defaults from the device fields
     * with both quality values set to 5. In both cases deviceStatus is overwritten with the
     * device's current is_open value.
     */
    public void getDeviceSettings() {
        if (mDevice != null) {
            Box<DeviceSettingsInfo> deviceSettingsInfoBox = ObjectBoxUtil.getDeviceSettingsInfo();
            if (deviceSettingsInfoBox != null) {
                deviceSettingsInfo = deviceSettingsInfoBox.query(DeviceSettingsInfo_.uuid.equal(mDevice.uuid)).build().findFirst();
            }
            if (deviceSettingsInfo == null) {
                deviceSettingsInfo = new DeviceSettingsInfo();

                deviceSettingsInfo.deviceID = mDevice.id;
                deviceSettingsInfo.uuid = mDevice.uuid;
                deviceSettingsInfo.online = mDevice.is_online == 1;
                deviceSettingsInfo.current_version_code = mDevice.current_version_code;
                deviceSettingsInfo.firmware_id = mDevice.firmware_id;
                deviceSettingsInfo.timezone = mDevice.timezone;
                deviceSettingsInfo.quality = 5;
                deviceSettingsInfo.quality2 = 5;
            }
            TGLog.d("DeviceSettingsActivity", "mDevice.is_open = " + mDevice.is_open + ",deviceSettingsInfo.quality = " + deviceSettingsInfo.getQuality());
            deviceSettingsInfo.deviceStatus = mDevice.is_open;
        }
    }

    /**
     * Cancels a pending sleep lock; it does nothing if requestDeviceSleep never created the
     * runnable.
     */
    public void removeSleep() {
        TGLog.i(TAG, "removeSleep...");
        if (sleepRunnable != null) {
            mHandler.removeCallbacks(sleepRunnable);
        }
    }

    /**
     * Only 4G devices get a sleep timer. The delay is 5 × 3000 × 20 = 300000 ms, the 300 seconds
     * written to the log. Any pending timer is removed first, so each call restarts the full
     * delay.
     */
    public void requestDeviceSleep() {
        TGLog.i(TAG, "requestDeviceSleep...");
        if (DeviceHelper.is4GDevice(mDevice)) {
            if (sleepRunnable == null) {
                sleepRunnable = this::showSleepLock;
            }
            TGLog.i(TAG, "deviceSettingsInfo sleepTime: 300");
            mHandler.removeCallbacks(sleepRunnable);
            mHandler.postDelayed(sleepRunnable, 5 * HIDE_TIME * 20);
        }
    }


    /**
     * Pauses playback through the hook, shows the sleep message over the player and opens
     * SleepLockActivity with request code 0.
     */
    public final void showSleepLock() {
        pause();
        setPlayerShowInfo(ResourcesUtil.getString(R.string.live_sleep_lock), R.color.transparent, true, false);
        startActivityForResult(new Intent(getContext(), SleepLockActivity.class), 0);
    }


    /**
     * Dispatches on the button's current label, compared case-insensitively: showOfflineTip sets
     * the help label, which opens the help URL if one is configured, and showDeviceCloseTip sets
     * the open label, which turns the device on. Any other label opens the cloud service page.
     */
    public final void handleBuyAction() {
        final String operate = buyButton.getText().toString();
        if (StringUtils.equalsIgnoreCase(operate, getString(R.string.camera_play_error_help))) {
            final String help = TGGlobalConfigHelper.getInstance().getHelpUrl(mDevice, false);
            if (!TextUtils.isEmpty(help)) {
                UriUtil.openServePlay(getActivity(), help, deviceSettingsInfo, 0);
            }
        } else if (StringUtils.equalsIgnoreCase(operate, getString(R.string.live_device_open))) {
            setDeviceSwitch();
        } else {
            openCloudService();
        }
    }

    public void queryCarWatchTime() {
        // The 1000L factor makes the product a long, so a large configured interval cannot
        // overflow int.
        watchTime.setWatchTimeInterval(TGGlobalConfigHelper.getInstance().getCar_watch_time_interval() * 1000L);

        CarWatchTimeHelper.watchTimeQuery(mDevice.uuid, this::onWatchTimeResult);
    }

    /**
     * When the primary watch time has ended on a standard device, the connection is dropped, the
     * player and toolbar are hidden, and the counter is forced to 0 minutes. A total of -1 hides
     * the counter. Otherwise the available amount is integer-divided by 60, so 150 gives 2
     * minutes.
     */
    private void onWatchTimeResult(WatchTime watchTime) {
        this.watchTime.setWatchTime(watchTime);
        if (CarWatchTimeHelper.isCarPrimaryWatchEnd(this.watchTime)
                && DeviceHelper.isStandard(mDevice)) {
            deviceFacade.disconnect();
            playerContainer.setVisibility(View.GONE);
            TGLog.i(TAG, "is4GExpired");
            loadingView.setVisibility(View.GONE);
            connectView.setText(R.string.been_used_up);
            connectView.setBackgroundResource(R.color.transparent);
            buyButton.setVisibility(View.GONE);
            connectView.setVisibility(View.VISIBLE);
            llMinutes.setVisibility(View.VISIBLE);
            setRemaining(ResourcesUtil.getString(R.string.minutes_remaining, 0), 0);
            minutes = 0;

            toolbarView.setVisibility(View.GONE);
            return;
        }

        if (this.watchTime.getTotal() == -1) {
            llMinutes.setVisibility(View.GONE);
        } else {
            llMinutes.setVisibility(View.VISIBLE);
            minutes = this.watchTime.getAvailable() / 60;
            setRemaining(ResourcesUtil.getString(R.string.minutes_remaining, minutes), minutes);
        }
    }

    /**
     * Colors the first occurrence of the number only when it is found after position 0. For
     * example, in "Remaining 30 minutes" the text "30" is found at index 10, so the span covers 10
     * to 12.
     */
    public void setRemaining(String text, int highlightText) {
        SpannableString ss = new SpannableString(text);
        String keyword = String.valueOf(highlightText);
        int startPos = text.indexOf(keyword);
        if (startPos > 0) {
            int endPos = keyword.length() + startPos;
            ForegroundColorSpan span = new ForegroundColorSpan(ResourcesUtil.getResources().getColor(R.color.sim_expired_color));
            ss.setSpan(span, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvMinutes.setText(ss);
    }

    /**
     * Returns true and replaces the player with the expired message when the device is car-expired
     * or car-primary. The buy button is shown with whatever label it already has, so a label other
     * than help or open leads to the cloud service page.
     */
    public boolean showCarExpired() {
        if (DeviceHelper.isCarExpired(mDevice)
                || DeviceHelper.isCarPrimary(mDevice)
        ) {
            deviceFacade.disconnect();
            playerContainer.setVisibility(View.GONE);
            TGLog.i(TAG, "is4GExpired");
            loadingView.setVisibility(View.GONE);
            connectView.setText(R.string.car_service_expired);
            connectView.setBackgroundResource(R.color.transparent);
            buyButton.setVisibility(View.VISIBLE);

            connectView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    /**
     * Showing restores position and full alpha over 240 ms and makes the view visible at once.
     * Hiding a visible toolbar waits for its 240 ms animation to end before setting it INVISIBLE.
     */
    public void setToolbarVisibility(int visibility) {

        if (visibility == View.VISIBLE) {
            if (toolbarView.getVisibility() != View.VISIBLE) {
                toolbarView.animate().translationY(0)
                        .alpha(1.0f)
                        .setDuration(240)
                        .setListener(null)
                        .start();
                toolbarView.setVisibility(View.VISIBLE);
            }

        } else {
            if (toolbarView.getVisibility() == View.VISIBLE) {
                toolbarView.animate().translationY(0)
                        .setDuration(240)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                toolbarView.setVisibility(View.INVISIBLE);
                            }
                        })
                        .start();
            } else {
                toolbarView.setVisibility(View.INVISIBLE);

            }

        }
    }

    /**
     * Acts only when the device reports is_open == 0. Shared devices get the explanatory text
     * instead of the open button, because only the other branch leaves the button visible.
     */
    public void showDeviceCloseTip() {
        if (mDevice != null && mDevice.is_open == 0) {
            loadingView.setVisibility(View.GONE);
            connectView.setText(R.string.camera_closed);
            connectView.setVisibility(View.VISIBLE);
            buyButton.setText(R.string.live_device_open);
            buyButton.setVisibility(View.VISIBLE);
            if (mDevice.isShare()) {
                buyButton.setVisibility(View.GONE);
                errorDescView.setVisibility(View.VISIBLE);
            } else {
                buyButton.setVisibility(View.VISIBLE);
                errorDescView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ImageUtils.saveFile returning 0 is taken as success; any other value shows the failure
     * toast. A null screenshot does nothing.
     */
    public final void saveScreenshot() {
        final Bitmap bitmap = getSaveBitmap();
        if (bitmap == null) {
            return;
        }
        final int ret = ImageUtils.saveFile(getContext(), bitmap);
        if (ret == 0) {
            TGToast.showToast(R.string.picture_saved_successfully);
        } else {
            TGToast.showToast(R.string.picture_saved_failed);
        }
    }

    /**
     * Overridable source of the bitmap that saveScreenshot writes.
     */
    public Bitmap getSaveBitmap() {
        return deviceMediaRender.screenshot();
    }

    /**
     * The thumbnail is skipped only when the pixels at (0,0) and (20,20) are both 0, the color int
     * of fully transparent black. Any difference between them, or a nonzero corner, saves it.
     */
    public void screenSaveLocal() {
        final Bitmap bitmap = deviceMediaRender.screenshot();
        if (bitmap == null || mDevice == null) {
            return;
        }

        int color = bitmap.getPixel(0, 0);
        int color20 = bitmap.getPixel(20, 20);
        if (color != color20 || color != 0) {
            LocalThumbnailUtils.getInstance().saveLocalThumbnail(bitmap, mDevice.uuid);
        }
    }

    public void screenShotResult() {
        final String hintNoPermission = getString(R.string.no_permission_to_work_with_screenvideo);
        final String hintHowToEnable = getString(R.string.enable_permission_storage);
        // saveScreenshot runs only through the permission callback, once legacy storage access is
        // granted.
        new PermissionUtil(getContext()).checkLegacyStoragePermission(this::saveScreenshot, hintNoPermission, hintHowToEnable);
    }

    /**
     * Created on first use and then reused; it can be dismissed by back or by touching outside.
     */
    public BottomSheetListDialog getBottomSheetDialogHelper() {
        if (bottomSheetListDialog == null) {
            bottomSheetListDialog = new BottomSheetListDialog(getContext());
            bottomSheetListDialog.setCanceledOnTouchOutside(true);
            bottomSheetListDialog.setCancelable(true);
        }
        return bottomSheetListDialog;
    }

    /**
     * Repeats the visible status message as a toast, shows the connecting message if only the
     * loading view is up, and does nothing otherwise.
     */
    public void showErrorTip() {
        if (connectView.getVisibility() == View.VISIBLE) {
            TGToast.showToast(connectView.getText().toString());
        } else if (loadingView.getVisibility() == View.VISIBLE) {
            TGToast.showToast(R.string.scan_qrcode_connecting);
        }
    }

    public void showOfflineTip() {
        loadingView.setVisibility(View.GONE);
        connectView.setText(R.string.camera_offline);
        connectView.setVisibility(View.VISIBLE);
        buyButton.setText(R.string.camera_play_error_help);
        buyButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shares one lazily created BasicInstruction with setDeviceSwitch, bound to the current
     * deviceFacade.
     */
    public void queryDeviceSwitch() {
        if (basicInstruction == null) {
            basicInstruction = new BasicInstruction(deviceFacade);
        }
        basicInstruction.queryDeviceSwitch(this::onDeviceSwitchResult);
    }

    /**
     * Mirrors the true or false answer as 1 or 0 on both the device and its settings, persists
     * them, and then shows the closed tip, which appears only for 0. A null response or null data
     * changes nothing.
     */
    public final void onDeviceSwitchResult(Resp<Boolean> booleanResp) {
        if (booleanResp != null && booleanResp.getData() != null) {
            mDevice.is_open = booleanResp.getData() ? 1 : 0;
            deviceSettingsInfo.deviceStatus = booleanResp.getData() ? 1 : 0;
            putSettingsInfo();
            showDeviceCloseTip();
        }
    }


    public void setDeviceName(String name) {
        deviceNameText.setText(name);
    }


    public void setDeviceSwitch() {
        if (basicInstruction == null) {
            basicInstruction = new BasicInstruction(deviceFacade);
        }
        basicInstruction.setDeviceSwitch(true, this::onSetDeviceSwitchResult);
    }

    /**
     * Only a successful result marks the device open (1) in memory and storage before refreshing
     * the service state; a failure leaves the state unchanged.
     */
    public final void onSetDeviceSwitchResult(Ret ret) {
        if (ret != null && ret.getSuccess()) {
            mDevice.is_open = 1;
            deviceSettingsInfo.deviceStatus = 1;
            putSettingsInfo();
            updateServiceState();
        }
    }

    public void jumpSettings() {
    }
}
