/*
 * Shows one event message's recorded video for a device, on top of the multi-channel video base
 * fragment. refresh() is the entry point: it stores the message holder, adopts its device item,
 * and parses the device's abilities JSON into mDeviceFeature if none exists yet. It then runs
 * initData and the player-height sizing, posted to the view's queue when a view exists, and for
 * video messages posts startPlaybackFromBegin, which flows through onItemClick into a
 * LampEventMessageBean and fillPage. messageDataHolder, mDeviceItem and mDeviceFeature are shared
 * by all these steps, so the device item must be in place before initData or the layout code do
 * useful work. ForwardingMessagePlayerView lets code that holds a NewMessagePlayerView drive this
 * fragment instead.
 */
package com.tg.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.welveto.custom.base.DeviceFeatureSettings;
import com.blankj.utilcode.util.ScreenUtils;
import com.magicindicator.buildins.UIUtil;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.CameraViewHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.LampEventMessageBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.message.msg.MessageDataHolder;
import com.tg.message.msg.NewMessagePlayerView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Set;

public class MessageMultiVideoFragment extends VideoMultiBaseFragment {
    public static final String TAG = "MessageMultiVideoFragment";
    /**
     * Packs the device item into the argument bundle under "ext_device_info"; nothing else is
     * configured, so message data still has to come through refresh().
     */
    public static MessageMultiVideoFragment newInstance(DeviceItem deviceItem) {
        Bundle args = new Bundle();
        MessageMultiVideoFragment fragment = new MessageMultiVideoFragment();
        args.putParcelable("ext_device_info", deviceItem);
        fragment.setArguments(args);
        return fragment;
    }

    // Message data and blur state supplied by refresh()
    public MessageDataHolder messageDataHolder;
    /**
     * When true, refresh() does not start playback for a video-type message.
     */
    public boolean isBlurred = false;

    // Override the method to check if service is available
    @Override
    public boolean hasServer(DeviceItem deviceItem) {
        // A device item means the service is available
        if (deviceItem != null) {
            return true;
        }
        // Otherwise check if message data holder has an event message
        return messageDataHolder != null && messageDataHolder.getEventMessage() != null;
    }

    @Override
    public void updateServiceUI() {
        // Update UI based on service availability
        getActivity().runOnUiThread(() -> {
            onServiceUiRefresh();
        });
    }


    @Override
    public void initData() {
        if (mPlayerView != null && mDeviceItem != null) {
            mPlayerView.setDeviceItem(mDeviceItem);
        }
        if (mDeviceFeature != null) {
            if (DeviceHelper.isReadCompanionDevice(mDeviceItem)) {
                mDeviceFeature.supportPTZ = true;
                mDeviceFeature.supportPTZ2 = true;
            } else if (DeviceHelper.supportThreeWayChannels(mDeviceFeature, mDeviceItem)) {
                // Three-way channel devices enable supportPTZ2 and supportPTZ3
                mDeviceFeature.supportPTZ2 = true;
                mDeviceFeature.supportPTZ3 = true;
                TGLog.i(TAG, "Three-way channel device detected, setting supportPTZ2 = true, supportPTZ3 = true");
            } else if (DeviceHelper.supportMultiChannels(mDeviceFeature, mDeviceItem)) {
                mDeviceFeature.supportPTZ2 = true;
                TGLog.i(TAG, "Multi-channel device detected, setting supportPTZ2 = true");
            }
            
            if (mPlayerView != null && getView() != null) {
                // Posted so the feature object reaches the player after the current layout pass;
                // applyDeviceFeatureToPlayer repeats the null checks because state may change
                // before it runs.
                getView().post(this::applyDeviceFeatureToPlayer);
            }
            TGLog.d(TAG, "imDeviceFeature supportPTZ" + mDeviceFeature.supportPTZ
                    + ", supportPTZ2 = " + mDeviceFeature.supportPTZ2
                    + ", supportPTZ3 = " + mDeviceFeature.supportPTZ3
                    + ", supportMultiChannels = " + mDeviceFeature.supportMultiChannels
                    + ", supportThreeWayChannels = " + mDeviceFeature.supportThreeWayChannels);
        } else {
            TGLog.w(TAG, "mDeviceFeature is null, skipping device feature setup");
        }

        if(mDeviceItem != null && getContext() != null){
            // The preference key is the device uuid followed by "lamp_key_mute_on", so each device
            // keeps its own mute choice; for uuid "abc" the key is "abclamp_key_mute_on". The icon
            // and the player both get the loaded value.
            isMuteOn = PreferenceUtil.getBoolean(getContext(), mDeviceItem.uuid + "lamp_key_mute_on");
            setMuteIcon2(isMuteOn);
            TGLog.d(TAG, "isMuteOn initData" + isMuteOn);
            if (mPlayerView != null) {
                mPlayerView.setLampMuteOn(isMuteOn);
            }
        }
        // weekIndex is a day offset from today; a value of -1 selects the previous day, and the
        // result is stored as a yyyy-MM-dd string in mRecordDay before setSelectedDay runs.
        currentDate = LocalDate.now().plusDays(weekIndex);
        // 设置日期格式
        String formattedDate = currentDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        mRecordDay = formattedDate;
        // 更新选中日期
        setSelectedDay();

    }

    /**
     * Does nothing until btnMute has been bound, so calling it before initView is harmless.
     */
    public final void setMuteIcon2(boolean mute) {
        if(btnMute != null) {
            btnMute.setImageResource(mute ? R.drawable.ic_brirolin_global_icon_mute_on_white : R.drawable.ic_brirolin_global_icon_mute_off_white);
        }
    }

    @Override
    public boolean isSupportPresetPointNotMultiChannels() {
        if (mDeviceFeature != null) {
            return mDeviceFeature.presetPos;
        }
        return false;
    }

    @Override
    public void autoCameraLoading() {
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.GONE);
        }
        isPlayToolbarShow = false;
        if (getActivity() != null && mPlayerView != null) {
            ActivityHelper.showLoading(getActivity(), mPlayerView);
        }
        if (relToolbar != null) {
            relToolbar.setVisibility(View.GONE);
        }

    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        TGLog.i(TAG, "initView");

        // Initially hide all views until we have data
        if (mPlayerView != null) {
            mPlayerView.setVisibility(View.GONE);
        }
        if (acCameraShowErrorView != null) {
            acCameraShowErrorView.setVisibility(View.GONE);
            // Set click listener for the error view button
            acCameraShowErrorView.setButOnClickListener(v -> {
                // The button is routed to onErrorViewButtonClick, whose body is empty, so tapping
                // it has no effect.
                onErrorViewButtonClick(v);
            });
        }

        TGLog.i(TAG, "initView completed, waiting for refresh() to provide data");
    }

    // The error view button has no action here
    private void onErrorViewButtonClick(View view) {
    }

    @Override
    public void onScreenFullClick() {
        super.onScreenFullClick();
        if (fullScreenListener != null) {
            if (mIsLandscape) {
                fullScreenListener.onFullScreenOn();
            } else {
                fullScreenListener.onFullScreenOff();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (fullScreenListener != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fullScreenListener.onFullScreenOn();
            } else {
                fullScreenListener.onFullScreenOff();
            }
        }
    }


    /**
     * Host callback for entering and leaving full screen, fired from onScreenFullClick,
     * onConfigurationChanged and onBackPressed.
     */
    public interface FullScreenListener {
        void onFullScreenOn();

        void onFullScreenOff();
    }

    /**
     * Fired by refresh() whenever the holder carries an event message, whether or not playback was
     * actually started.
     */
    public interface OnVideoReadyListener {
        void onVideoReady();
    }

    public void setFullScreenListener(FullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }
    
    /**
     * The full-screen listener is set through setFullScreenListener, the video-ready listener
     * through setOnVideoReadyListener, and messagePlayerView is created lazily by
     * getMessagePlayerView.
     */
    public FullScreenListener fullScreenListener;
    public OnVideoReadyListener onVideoReadyListener;
    public Activity activity;
    public NewMessagePlayerView messagePlayerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TGLog.i(TAG, "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the fragment-specific layout
        View view = inflater.inflate(com.tg.app.R.layout.fragment_message_multi_video, container, false);
        
        // Call initView to find and initialize views
        initView(view);
        
        return view;
    }

    @Override
    public void onItemClick(int position, long progress, boolean fromReplay) {
        TGLog.i(TAG, "onItemClick: position=" + position + ", progress=" + progress + ", fromReplay=" + fromReplay);
        if (messageDataHolder == null || messageDataHolder.getEventMessage() == null) {
            TGLog.w(TAG, "Cannot play: missing message data");
            return;
        }

        try {
            super.onItemClick(position, progress, fromReplay);
            LampEventMessageBean lampEventMessageBean = createLampEventMessageBean();
            if (lampEventMessageBean != null) {
                // A progress of 0 means play from the start. Any other value is an offset added to
                // the five-second-aligned form of start_ts minus 5000 ms; for progress 3000 the
                // start time is 3000 + getTimestampFiveSec(start_ts - 5000).
                if (progress == 0L) {
                    lampEventMessageBean.startTime = 0L;
                } else {
                    // Offset the progress from the start time aligned to five seconds
                    lampEventMessageBean.startTime = progress + DateUtil.getTimestampFiveSec(lampEventMessageBean.start_ts - 5000L);
                }
                TGLog.i(TAG, "Starting fillPage with lampEventMessageBean: ossid=" + lampEventMessageBean.ossid);
                fillPage(lampEventMessageBean);
                if (mPlayerView != null && mPlayerView.getPlayerView() != null) {
                    // Sync is started only after fillPage has received the bean, and only when the
                    // inner player view exists.
                    mPlayerView.getPlayerView().mediaSyncStart();
                }
            }
        } catch (Exception e) {
            TGLog.e(TAG, "Error in onItemClick: " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TGLog.i(TAG, "onResume");
        if (!mIsLandscape && mDeviceItem != null && mDeviceFeature != null && cameraRl != null) {
            TGLog.i(TAG, "onResume: calling updatePlayerLayout");
            updatePlayerHeight();
            return;
        }
        TGLog.w(TAG, "onResume: skip updatePlayerLayout - mIsLandscape=" + mIsLandscape
                + ", mDeviceItem=" + (mDeviceItem != null)
                + ", mDeviceFeature=" + (mDeviceFeature != null)
                + ", cameraRl=" + (cameraRl != null));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TGLog.i(TAG, "onViewCreated");

        // Only proceed with initData if we have device data
        view.post(this::initDataIfDeviceReady);
    }

    public final void initDataIfDeviceReady() {
        // Only proceed with complex initialization if we have device data
        // Otherwise, wait for refresh() to be called with device data
        if (mDeviceItem != null) {
            initData();
        }
    }


    /**
     * Update player layout after device features are set up
     */
    public final void updatePlayerLayoutAfterDeviceReady() {
        TGLog.i(TAG, "updatePlayerLayoutAfterDeviceReady called");
        
        // Ensure all required components are initialized
        if (cameraRl == null) {
            TGLog.w(TAG, "cameraRl is null, skip updatePlayerLayoutAfterDeviceReady");
            return;
        }
        
        if (mDeviceItem == null) {
            TGLog.w(TAG, "mDeviceItem is null, skip updatePlayerLayoutAfterDeviceReady");
            return;
        }
        
        if (mDeviceFeature == null) {
            TGLog.w(TAG, "mDeviceFeature is null, skip updatePlayerLayoutAfterDeviceReady");
            return;
        }

        // Now we can check device capabilities with initialized data
        boolean isMultiChannel = DeviceHelper.supportMultiChannels(mDeviceFeature, mDeviceItem);
        boolean isThreeWayChannel = DeviceHelper.supportThreeWayChannels(mDeviceFeature, mDeviceItem);
        boolean supportVerticalPlayback = CameraViewHelper.supportMultiChannelsPlaybackVertical(mDeviceFeature, mDeviceItem, getActivity());

        TGLog.i(TAG, "Device capabilities: isMultiChannel=" + isMultiChannel +
                ", isThreeWayChannel=" + isThreeWayChannel +
                ", supportVertical=" + supportVerticalPlayback +
                ", supportMultiChannels=" + mDeviceFeature.supportMultiChannels +
                ", supportThreeWayChannels=" + mDeviceFeature.supportThreeWayChannels);

        // Update player layout with correct dimensions
        updatePlayerHeight();
    }

    /**
     * Set camera view height and adjust related UI elements
     */
    private void setCameraViewHeight(int height) {
        if (cameraRl == null || mPlayerView == null) {
            TGLog.w(TAG, "cameraRl or mPlayerView is null, skip setCameraViewHeight");
            return;
        }

        ViewGroup.LayoutParams layoutParams = cameraRl.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = height;

            TGLog.d(TAG, "setCameraViewHeight playHeight = " + height);

            mPlayerView.setCameraViewSize(height);
            mPlayerView.updateCameraViewSize();
            cameraRl.setLayoutParams(layoutParams);
        }
    }

    /**
     * Update player height based on device capabilities
     */
    private void updatePlayerHeight() {
        if (cameraRl == null || mDeviceItem == null || mDeviceFeature == null) {
            TGLog.w(TAG, "Required components not ready for updatePlayerLayout");
            return;
        }

        // Calculate player height
        playHeight = computeMaxPlayerHeight();
        TGLog.d(TAG, "Calculated playHeight = " + playHeight);

        // Check for multi-channel vertical playback (from CameraViewHelper)
        boolean supportVerticalPlayback = CameraViewHelper.supportMultiChannelsPlaybackVertical(mDeviceFeature, mDeviceItem, getActivity());
        TGLog.d(TAG, "supportMultiChannelsPlaybackVertical = " + supportVerticalPlayback);
        
        if (supportVerticalPlayback) {
            int calculatedHeight = CameraViewHelper.getPlaybackHeight(mDeviceFeature, mDeviceItem, getActivity());
            TGLog.i(TAG, "Multi-channel vertical playback detected, adjusting height from " + playHeight + " to " + calculatedHeight);
            playHeight = calculatedHeight;
        }

        // Apply the height to UI
        setCameraViewHeight(playHeight);
    }

    /**
     * Compute the player height from the device type and features
     */
    private int computeMaxPlayerHeight() {
        if (mDeviceItem == null) {
            TGLog.d(TAG, "getPlayHeight: mDeviceItem is null, using default height");
            return (int) getResources().getDimension(R.dimen.player_height);
        }

        TGLog.d(TAG, "getPlayHeight: device name = " + (mDeviceItem.name != null ? mDeviceItem.name : "null"));
        TGLog.d(TAG, "getPlayHeight: device type = " + mDeviceItem.device_type);
        TGLog.d(TAG, "getPlayHeight: device abilities = " + (mDeviceItem.abilities != null ? mDeviceItem.abilities : "null"));

        // 检查是否为竖屏设备（包括RotateVideo能力检测）
        boolean isVerticalByHelper = DeviceItemHelper.isVerticalDevice(mDeviceItem);
        boolean isVerticalByRotate = isRotateVideoDevice();
        TGLog.d(TAG, "Vertical device check: isVerticalByHelper = " + isVerticalByHelper + 
                     ", isVerticalByRotate = " + isVerticalByRotate);

        if (isVerticalByHelper || isVerticalByRotate) {
            // Takes the smaller of the screen height (less 90 dp for speaker devices) and a 16:9
            // portrait frame plus 50 dp. For example, on a 1080 x 2400 screen at density 3 with a
            // speaker: h = 2400 - 270 = 2130, h1 = 1080 * 16 / 9 + 150 = 1920 + 150 = 2070, so
            // 2070 is returned.
            int h = UIUtil.getScreenHeight(getActivity());
            if(DeviceFeatureHelper.supportSpeaker(mDeviceFeature)) {
                h -= DimenUtil.dp2px(getActivity(), 90);
            }
            int h1 = (ScreenUtils.getScreenWidth() * 16 / 9) + DimenUtil.dp2px(getActivity(), 50);
            TGLog.d(TAG, "Vertical device detected: h = " + h + ", h1 = " + h1 + ", final height = " + Math.min(h, h1));
            return Math.min(h, h1);
        } else if (DeviceHelper.supportThreeWayChannels(mDeviceFeature, mDeviceItem)) {
            // 三通道
            int playerHeight = mPlayerView != null ? mPlayerView.getCurPlayerHeight() : 0;
            // Falls back to a formula only when the player reports no height yet. It uses one 16:9
            // row plus half a row plus 2 dp. At width 1080 and density 3: h = 607, so 607 + 303 +
            // 6 = 916, and adding 50 dp gives 1066.
            if (playerHeight == 0) {
                int h = UIUtil.getScreenWidth(getActivity()) * 9 / 16;
                playerHeight = h + h / 2 + DimenUtil.dp2px(getActivity(), 2);
            }
            int endHeight = playerHeight + DimenUtil.dp2px(getActivity(), 50);
            return endHeight;
        } else if (DeviceHelper.supportMultiChannels(mDeviceFeature, mDeviceItem)) {
            return UIUtil.getScreenHeight(getActivity());
        } else {
            // Default path for other device types
            TGLog.d(TAG, "Using default height calculation path");
            int add = 0;
            int h450 = (int) getResources().getDimension(R.dimen.camera_view_player_height_max);
            
            boolean supportPreset = isSupportPresetPointNotMultiChannels();
            boolean isLamp = DeviceHelper.isLamp(mDeviceItem);
            boolean supportLightDim = DeviceFeatureHelper.supportLightDim(mDeviceFeature);
            
            TGLog.d(TAG, "Default height factors: supportPreset = " + supportPreset +
                    ", isLamp = " + isLamp + ", supportLightDim = " + supportLightDim);
            
            // The reduction depends on the device: 0 dp with no preset, lamp or dimming support;
            // 50 dp for a lamp limited to horizontal-only or vertical-only movement; 80 dp for any
            // other lamp, preset or dimmable device.
            if (supportPreset || isLamp || supportLightDim) {
                if (isLamp) {
                    add = DeviceFeatureHelper.horZOnly(mDeviceFeature) || DeviceFeatureHelper.vertOnly(mDeviceFeature) ? 50 : 80;
                } else {
                    add = 80;
                }
            }
            
            h450 = h450 - DimenUtil.dp2px(getActivity(), add);
            
            boolean supportPTZ = DeviceFeatureHelper.supportPTZ(mDeviceFeature);
            boolean isFeedDevice = DeviceItemHelper.isFeedDevice(mDeviceItem);
            TGLog.d(TAG, "PTZ/Feed check: supportPTZ = " + supportPTZ + ", isFeedDevice = " + isFeedDevice);
            
            if (supportPTZ || isFeedDevice) {
                // PTZ and feed devices start from camera_view_player_height instead of the max
                // dimension, but still lose the same add value computed above.
                h450 = (int) getResources().getDimension(R.dimen.camera_view_player_height) - DimenUtil.dp2px(getActivity(), add);
            }
            
            TGLog.d(TAG, "Final default height calculation: add = " + add + ", h450 = " + h450);
            return h450;
        }
    }

    // Sets the listener notified when the video is ready
    public void setOnVideoReadyListener(OnVideoReadyListener listener) {
        // Only one listener is held; a later call replaces the earlier one.
        this.onVideoReadyListener = listener;
    }

    // Refresh with new message data
    public void refresh(MessageDataHolder messageDataHolder, boolean isBlurred) {
        this.messageDataHolder = messageDataHolder;
        this.isBlurred = isBlurred;

        TGLog.i(TAG, "refresh with messageDataHolder");

        // Only update if we have valid message data
        if (messageDataHolder != null && messageDataHolder.getDeviceItem() != null) {
            this.mDeviceItem = messageDataHolder.getDeviceItem();
            TGLog.i(TAG, "Got device from MessageDataHolder: " + (this.mDeviceItem != null ? this.mDeviceItem.name : "null"));
            
            // Update player visibility based on new device data
            updatePlayerVisibility();
            
            // Parse device feature from new device item if feature is not set
            if (mDeviceFeature == null) {
                parseServerDeviceFeature2();
            }
            
            // Initialize data and layout with the new device information when view is ready
            if (getView() != null) {
                // With a view, initialisation is deferred to the UI queue. Without one it runs
                // immediately inside a try block, because layout-dependent steps may not be ready.
                getView().post(() -> {
                    initDataAndLayout();
                });
            } else {
                try {
                    initData();
                    updatePlayerLayoutAfterDeviceReady();
                } catch (Exception e) {
                    TGLog.e(TAG, "Error in initData (no view): " + e.getMessage());
                }
            }
        } else {
            TGLog.w(TAG, "No device item in MessageDataHolder");
        }

        // Start video playback if we have message data
        if (messageDataHolder != null && messageDataHolder.getEventMessage() != null) {
            TGLog.i(TAG, "Starting video playback for message: " + messageDataHolder.getEventMessage().getMsg_id());
            
            // Start playback based on type
            if (messageDataHolder.getDisplayType() == 200) {
                // Start playback if not blurred
                if (!isBlurred) {
                    startVideoPlayback();
                } else {
                    TGLog.i(TAG, "Video is blurred, not starting playback");
                }
            } else if (messageDataHolder.getDisplayType() == 500) {
                TGLog.i(TAG, "Message type is image, not starting video playback");
            }
            
            // Notify listener that video is ready
            if (onVideoReadyListener != null) {
                onVideoReadyListener.onVideoReady();
            }
        }
    }

    /**
     * Initialize data and layout with error handling
     */
    public final void initDataAndLayout() {
        try {
            initData();
            updatePlayerLayoutAfterDeviceReady();
        } catch (Exception e) {
            TGLog.e(TAG, "Error in initData: " + e.getMessage());
        }
    }

    /**
     * Create LampEventMessageBean from messageDataHolder for playback
     * Returns the bean without starting playback (common code for preparing playback data)
     */
    public final LampEventMessageBean createLampEventMessageBean() {
        if (messageDataHolder == null || messageDataHolder.getEventMessage() == null) {
            TGLog.w(TAG, "Cannot create LampEventMessageBean: missing message data");
            return null;
        }
        
        try {
            LampEventMessageBean lampEventMessageBean = new LampEventMessageBean();
            
            // Basic event message data from messageDataHolder
            MessageDataBean.ItemsBean eventMessage = messageDataHolder.getEventMessage();
            lampEventMessageBean.ossid = eventMessage.getOssId();
            // Convert start_ts to milliseconds if it's in seconds
            long startTs = eventMessage.getStartTs();
            // Values below 10_000_000_000 are taken as seconds and scaled to milliseconds:
            // 9_999_999_999 becomes 9_999_999_999_000, while 10_000_000_000 and above are kept as
            // already being milliseconds.
            lampEventMessageBean.start_ts = startTs < 10_000_000_000L ? startTs * 1000 : startTs;
            lampEventMessageBean.uuid = eventMessage.getUuid();
            lampEventMessageBean.startTime = 0; // Start from beginning
            lampEventMessageBean.start_image_path = eventMessage.getImage_path();
            lampEventMessageBean.ossid_image = eventMessage.getOssIdImage();
            
            // Tag and payment info from messageDataHolder
            lampEventMessageBean.tag_msg = eventMessage.getTagMsg();
            lampEventMessageBean.tag_name = eventMessage.getTagName();
            lampEventMessageBean.tag_icon = eventMessage.getTag_icon();
            lampEventMessageBean.is_pay = eventMessage.getIsPay();
            
            TGLog.i(TAG, "Created LampEventMessageBean: ossid=" + lampEventMessageBean.ossid + 
                    ", start_ts=" + lampEventMessageBean.start_ts + " (original: " + eventMessage.getStartTs() + ")" +
                    ", uuid=" + lampEventMessageBean.uuid);
            
            return lampEventMessageBean;
        } catch (Exception e) {
            TGLog.e(TAG, "Error creating LampEventMessageBean: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * Log that a lamp event message bean is being prepared for playback
     */
    public final void prepareLampEventBean() {
        if (messageDataHolder == null || messageDataHolder.getEventMessage() == null) {
            return;
        }
        
        TGLog.i(TAG, "Creating lamp event message bean for playback");
    }

    /**
     * Start video playback for the message
     */
    public final void startVideoPlayback() {
        if (messageDataHolder == null || messageDataHolder.getEventMessage() == null) {
            TGLog.w(TAG, "Cannot start playback: missing message data");
            return;
        }
        
        String ossid = messageDataHolder.getEventMessage().getOssId();
        String desKey = messageDataHolder.getDesKey();
        
        TGLog.i(TAG, "startVideoPlayback: ossid=" + ossid + ", hasDesKey=" + (desKey != null));
        
        // Start playback on UI thread
        try {
            if (getView() != null) {
                getView().post(this::startPlaybackFromBegin);
            }
        } catch (Exception e) {
            TGLog.e(TAG, "Failed to start video playback: " + e.getMessage());
        }
    }

    /**
     * Both this method and onDeviceItemSet simply re-evaluate visibility against the current
     * device and message state.
     */
    public final void onServiceUiRefresh() {
        updatePlayerVisibility();
    }

    public final void onDeviceItemSet() {
        updatePlayerVisibility();
    }

    /**
     * Resets mPosition and replays through onItemClick with position 0 and progress 0, which gives
     * the bean a startTime of 0.
     */
    public final void startPlaybackFromBegin() {
        try {
            mPosition = 0;
            prepareLampEventBean();
            onItemClick(0, 0, false);
            TGLog.i(TAG, "Video playback started successfully");
        } catch (Exception e) {
            TGLog.e(TAG, "Error starting video playback: " + e.getMessage());
        }
    }

    public final void applyDeviceFeatureToPlayer() {
        try {
            if (mPlayerView != null && mDeviceFeature != null) {
                mPlayerView.setDeviceFeature(mDeviceFeature);
            }
        } catch (Exception e) {
            TGLog.e(TAG, "Error setting device feature: " + e.getMessage());
        }
    }

    /**
     * Updates the player visibility based on service availability
     */
    private void updatePlayerVisibility() {
        boolean hasService = hasServer(mDeviceItem);

        if (hasService) {
            // Service is available - show player, hide error view
            if (mPlayerView != null) {
                mPlayerView.setVisibility(View.VISIBLE);
            }
            if (acCameraShowErrorView != null) {
                acCameraShowErrorView.setVisibility(View.GONE);
            }

        } else {
            // No service - hide player, show subscription prompt
            if (mPlayerView != null) {
                mPlayerView.setVisibility(View.GONE);
            }
            if (acCameraShowErrorView != null) {
                acCameraShowErrorView.setVisibility(View.VISIBLE);
                // Set the service prompt texts
                acCameraShowErrorView.hideErrorImage();
                acCameraShowErrorView.setText(getString(R.string.lamp_start_sitting));
                acCameraShowErrorView.setTextTip(getString(R.string.txt_lamp_service_info));
                acCameraShowErrorView.setButtonText(getString(R.string.txt_try_look));
            }
            // Also hide toolbar if exists
            if (relToolbar != null) {
                relToolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Activity lifecycle methods
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The device is assigned immediately, but only the visibility update is posted; features,
     * initData and layout are not refreshed by this method.
     */
    public void setDeviceItem(DeviceItem deviceItem) {
        this.mDeviceItem = deviceItem;
        TGLog.i(TAG, "setDeviceItem: " + (deviceItem != null ? deviceItem.name : "null"));
        if (getView() != null) {
            getView().post(this::onDeviceItemSet);
        }
    }

    /**
     * Only notifies the listener when in landscape; the orientation itself is not changed here.
     */
    public void onBackPressed() {
        TGLog.i(TAG, "onBackPressed");
        if (mIsLandscape && fullScreenListener != null) {
            fullScreenListener.onFullScreenOff();
        }
    }

    /**
     * pause, resume and destroy call the base lifecycle methods directly so a holder of the
     * forwarding view can drive them. resume goes through restart, not onResume, so this class's
     * onResume height update is not part of it.
     */
    public void pause() {
        TGLog.i(TAG, "pause");
        super.onPause();
    }

    public void resume() {
        TGLog.i(TAG, "resume");
        super.restart();
    }

    public void destroy() {
        TGLog.i(TAG, "destroy");
        super.onDestroy();
    }

    // Lazily create the player view that forwards to this fragment
    public NewMessagePlayerView getMessagePlayerView() {
        if (messagePlayerView == null) {
            messagePlayerView = new ForwardingMessagePlayerView(getContext());
        }
        return messagePlayerView;
    }

    /**
     * Parse device feature based on device items abilities
     */
    public final void parseServerDeviceFeature2() {
        if (mDeviceFeature != null) {
            TGLog.i(TAG, "[parseServerDeviceFeature] skip.");
            return;
        }
        if (mDeviceItem == null || TextUtils.isEmpty(mDeviceItem.abilities)) {
            return;
        }
        TGLog.i(TAG, "[parseServerDeviceFeature] mDeviceItem.abilities = " + mDeviceItem.abilities);
        HashMap<String, String> map = new HashMap<>();
        try {

            JSONObject object = JSON.parseObject(mDeviceItem.abilities);
            if (object != null) {
                Set<String> keys = object.keySet();
                if (keys != null) {
                    for (String key : keys) {
                        map.put(key, object.getString(key));
                    }
                }
            }
            TGLog.i(TAG, "[parseServerDeviceFeature] device feature parse ret = " + object);

        } catch (Throwable e) {
            TGLog.e(TAG, "[parseServerDeviceFeature] device feature parse error: " + e.toString());
        }
        if (map.size() > 0) {
            TGLog.i(TAG, "[parseServerDeviceFeature] map = " + map);
            DeviceFeatureSettings.DeviceFeatureSettingsResp resp = new DeviceFeatureSettings.DeviceFeatureSettingsResp();
            resp.uuid = mDeviceItem.uuid;
            resp.feature = map;
            this.mDeviceFeature = DeviceFeature.newDeviceFeature(resp);
        }
    }

    /**
     * Check if the device supports RotateVideo capability for vertical video display
     * 检查设备是否支持RotateVideo能力，用于竖屏视频显示
     * @return true if device supports RotateVideo, false otherwise
     */
    public final boolean isRotateVideoDevice() {
        if (mDeviceFeature == null) {
            TGLog.d(TAG, "isRotateVideoDevice: mDeviceFeature is null");
            return false;
        }

        try {
            String abilities = mDeviceItem != null ? mDeviceItem.abilities : null;
            TGLog.d(TAG, "isRotateVideoDevice: abilities = " + abilities);
            
            if (!TextUtils.isEmpty(abilities)) {
                JSONObject jsonObject = JSON.parseObject(abilities);
                if (jsonObject != null && jsonObject.containsKey("RotateVideo")) {
                    String rotateVideo = jsonObject.getString("RotateVideo");
                    boolean supported = "Yes".equalsIgnoreCase(rotateVideo) || "1".equals(rotateVideo);
                    TGLog.d(TAG, "RotateVideo capability: " + rotateVideo + ", supported: " + supported);
                    return supported;
                } else {
                    TGLog.d(TAG, "isRotateVideoDevice: No RotateVideo key found in abilities");
                }
            } else {
                TGLog.d(TAG, "isRotateVideoDevice: abilities is empty or null");
            }
        } catch (Exception e) {
            TGLog.e(TAG, "Error checking RotateVideo capability: " + e.getMessage());
        }

        TGLog.d(TAG, "isRotateVideoDevice: returning false");
        return false;
    }

    /**
     * An inner view that delegates playback and lifecycle calls to the enclosing fragment. Its
     * visibility is tied to the fragment's root view rather than to its own, and it reports GONE
     * while the fragment has no view.
     */
    public class ForwardingMessagePlayerView extends NewMessagePlayerView {
        public ForwardingMessagePlayerView(Context context) {
            super(context);
        }

        @Override
        public void refresh(MessageDataHolder messageDataHolder, boolean isBlurred) {
            MessageMultiVideoFragment.this.refresh(messageDataHolder, isBlurred);
        }

        @Override
        public void setOnVideoReadyListener(NewMessagePlayerView.OnVideoReadyListener listener) {
            // The host's listener is wrapped in the fragment's own listener type. A null listener
            // still installs a wrapper, and that wrapper does nothing when fired.
            MessageMultiVideoFragment.this.setOnVideoReadyListener(new MessageMultiVideoFragment.OnVideoReadyListener() {
                @Override
                public void onVideoReady() {
                    if (listener != null) {
                        listener.onVideoReady();
                    }
                }
            });
        }

        @Override
        public void onBackPressed() {
            MessageMultiVideoFragment.this.onBackPressed();
        }

        @Override
        public void setActivity(Activity activity) {
            MessageMultiVideoFragment.this.setActivity(activity);
        }

        @Override
        public void pause() {
            MessageMultiVideoFragment.this.pause();
        }

        @Override
        public void resume() {
            MessageMultiVideoFragment.this.resume();
        }

        @Override
        public void destroy() {
            MessageMultiVideoFragment.this.destroy();
        }

        @Override
        public int getVisibility() {
            View view = MessageMultiVideoFragment.this.getView();
            return view != null ? view.getVisibility() : View.GONE;
        }

        @Override
        public void setVisibility(int visibility) {
            View view = MessageMultiVideoFragment.this.getView();
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }
}
