/*
 * Runs a camera playback screen that the SD-card and cloud playback subclasses share. It inflates
 * the playback layout, wires the bottom control bar, speed picker, date selector and an optional
 * web banner, and forwards frames decoded by a TGPlayback to the player view owned by the
 * activity. The call order is fixed: onCreate reads arguments and builds the playback,
 * onCreateView finds views, onViewCreated picks the record day and attaches listeners, and
 * onResume and configurationView re-apply the layout for the current orientation. Picking a date
 * updates mRecordDay and calls onCalendarDateChanged; SD recorded days are fetched asynchronously
 * and cached per device uuid in a static map for two minutes. Cloud-storage and AI service states
 * decide which upgrade banners, warnings and AI tag chips appear.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.RoundWebview;
import com.zaldefen.view.TimeRuleView;
import com.ixdevex.icam.core.widget.calendar.CalendarDialog;
import com.ixdevex.icam.core.widget.calendar.CalendarExtKt;
import com.ixdevex.icam.core.widget.calendar.CalendarLanscape;
import com.ixdevex.icam.data.common.model.device.YearDayKt;
import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.devicerecording.video.SDVideoRepositoryBridge;
import com.kizitonwose.calendar.core.CalendarDay;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.device.facade.DeviceFacade;
import com.brirolin.feature.device.query.DeviceFieldMappingKt;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.activity.base.CameraBaseActivity;
import com.tg.app.activity.device.CameraViewActivity;
import com.tg.app.bean.TimeLapseAVFrames;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.app.helper.ResolutionHelper;
import com.tg.app.helper.SdCardEventReporter;
import com.tg.app.playback.PlaybackMediaListener;
import com.tg.app.playback.TGPlayback;
import com.tg.app.sdk.DeviceCloudPlayBackFragment;
import com.tg.app.util.BottomControlStyleHelper;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.app.view.ACPlayBackView;
import com.tg.app.view.CameraPlayerFourView;
import com.tg.app.view.CameraPlayerPiPView;
import com.tg.app.view.CameraPlayerThreeView;
import com.tg.app.view.CameraPlayerView;
import com.tg.app.view.CloudAdView;
import com.tg.app.widget.SpeedDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.helper.SpmHelper;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.helper.PopupWindowEventReporter;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.data.http.entity.EventMessageBean;
import com.tg.data.http.entity.IconEntranceBean;
import com.tg.data.http.entity.ServiceStatusBean;
import com.tg.data.http.entity.ServiceStatusData;
import com.tg.data.http.entity.WheelData;
import com.tg.data.media.MediaDecoderConfig;
import com.tg.data.media.VideoDecoder;
import com.tg.message.adapter.MessageDateAdapter;
import com.tg.message.helper.MessageHelper;
import com.tg.message.msg.ServiceInfoHelper;
import com.tg.message.msg.TGServiceErrorView;

import dagger.hilt.android.AndroidEntryPoint;

import com.tg.app.WebViewHelper;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import kotlinx.coroutines.Job;

/**
 * Abstract base for playback fragments. Subclasses supply the playback object, the play type, the
 * date UI style and record loading, while this class acts as both the media listener and the
 * runnable listener of its PlaybackRunnableHelper.
 */
@AndroidEntryPoint
public abstract class PlayBackBaseFragment extends HiltInjectedCameraFragment implements PlaybackMediaListener, PlaybackRunnableHelper.RunnableListener {
    /**
     * Chosen per subclass through dateUiStyle() and read only in initDateList: ROLL builds the
     * horizontal list of the last 30 days, CALENDAR sets up the calendar control with its portrait
     * and landscape dialogs.
     */
    public enum DateUiStyle {
        ROLL,
        CALENDAR
    }

    public static final String TAG = "PlayBackFragment-log";

    /**
     * 跳转进PlayBackFragment的消息的时间
     */
    protected String mJumpEventTime;

    /**
     * 跳转消息时间的备份
     */
    protected String mJumpEventTimeBak;

    /**
     * Read from arguments. When it is true and the play type is not 1, resume() skips
     * rePlayCurrentTime; addPlayBackFooterView clears it, so later resumes replay again.
     */
    protected boolean mIsAnimationsStart;
    /**
     * Maximum age of a markDatesCache entry, measured from MarkDatesCache.cachedAt;
     * getCachedMarkDates drops entries older than this.
     */
    public static final long CACHE_TIMEOUT_MILLIS = 120_000L; // 2 分钟
    /**
     * Argument keys. readArguments reads the start-animation flag, web URL, web view height and
     * SD-card size under these names.
     */
    public static final String EXT_PLAYBACK_TYPE = "ext_playback_type";
    public static final String EXT_PLAYBACK_START = "ext_playback_start_animations";
    public static final String EXT_WEBURL = "ext_playback_weburl";
    public static final String EXT_WEBVIEW_HEIGHT = "ext_playback_web_height";
    public static final String EXT_SDCARD_SIZE = "EXT_SDCARD_SIZE";

    /**
     * Stays false until stopLive first runs. It decides whether stopLive resets the player,
     * whether onPause pauses media sync, which branch resume() takes, and whether cloudNoneService
     * notifies the error listener.
     */
    protected boolean mIsPlaybackRunning = false;
    /**
     * -999 marks a size that was not passed in arguments. Any value of 0 or below keeps the
     * SD-card bottom bar hidden after a touch and suppresses the SD upgrade banner.
     */
    protected int mSdCardSize = -999;
    protected RelativeLayout playbackLayout;

    protected RelativeLayout rlWebView;
    protected RelativeLayout rlStatusView;
    protected ACPlayBackView playBackView;
    protected TGServiceErrorView mServiceShowErrorView;
    protected RoundWebview webView;
    protected CloudAdView adView;
    protected ACCameraPlayerView cameraPlayerView;
    /**
     * Returned by getNowTimeValue only while playBackView exists; otherwise that getter reports 0.
     */
    protected int nowTimeValue;
    protected int curTimeValue;
    protected TextView mStatusView;
    protected ProgressBar mStatusLoading;
    protected SpeedDialog mSpeedDialog;
    /**
     * Called with true on every stopLive call, not only the first one.
     */
    protected OnPlaybackRunListener mPlaybackRunListener;

    protected boolean isPlaybackPause;
    protected RecyclerView mRollDateRv;
    protected MessageDateAdapter mMessageDateAdapter;
    /**
     * Time parts of the current day in seconds. findTimePartIndex and isJump search this list by
     * index, and setPlaybackOff clears it.
     */
    protected ArrayList<TimeRuleView.TimePart> timeRuleList = new ArrayList<>();
    /**
     * Event list pushed to playBackView; setPlaybackOff and cloudNoneService clear it and push the
     * empty list.
     */
    protected List<EventMessageBean> eventList = new ArrayList<>();
    /**
     * Backing list shared by reference with MessageDateAdapter, so updateRollDateList refills it
     * in place and then notifies the adapter.
     */
    protected List<WheelData> wheelData = new ArrayList<>();
    /**
     * Any incoming video frame hides this popup.
     */
    protected LostFilePopupWindowHelper mLostFilePopupWindowHelper = new LostFilePopupWindowHelper();
    /**
     * Its listener is set to this fragment in readArguments. Its auto-scroll and jump-next
     * runnables are cancelled in onPause and restarted in onMediaPlayChanged.
     */
    protected PlaybackRunnableHelper mPlaybackRunnableHelper = new PlaybackRunnableHelper();
    /**
     * Built by the subclass in createTGPlayback during onCreate. It can be null, so every use here
     * is guarded.
     */
    protected TGPlayback mTGPlayback;
    protected boolean ossFailed;
    protected ErrorMessageListener mErrorMessageListener;
    protected DeviceUIHelper mDeviceUIHelper;
    /**
     * Set from the device by updateTimeZone and defaulted in onCreate to the system zone when
     * still null. It feeds the record day, the roll dates and isOverseasDevice.
     */
    protected TimeZone mTimeZone;
    /**
     * The day being played back. The calendar path writes it with ISO_LOCAL_DATE and
     * setupCalendarData parses it with LocalDate.parse, so it is expected in yyyy-MM-dd form.
     */
    protected String mRecordDay;
    protected View mPlayerSpeedLayout;
    public DeviceFacade deviceFacade;
    protected FrameLayout screenshotGroup, speedGroup;
    protected FrameLayout bottomControlView,screenCapGroup,downloadGroup;
    protected OnBottomControlViewListener onBottomControlViewListener;

    /**
     * Hilt-injected source of the days that have SD recordings, used by
     * requestSdVideoRecordedDates.
     */
    @Inject
    public SDVideoRepositoryBridge sdVideoRepositoryBridge;
    protected ImageView speedIcon;

    /**
     * An empty value means no banner: showWebView hides both containers and removes the web view.
     */
    protected String webUrl = "";
    /**
     * Passed to PopupWindowEventReporter.reportClose when the banner is closed and isPopupWebEvent
     * is set.
     */
    protected String popupRawUrl = "";

    public View dateContainer;

    /**
     * Final instances reused across openings. initCalendarControl sets their day-click listeners,
     * and setCalendarDialogInfo refreshes their lock dates before each show.
     */
    public final CalendarDialog calendarDialog = new CalendarDialog();
    public final CalendarLanscape calendarLandscape = new CalendarLanscape();
    /**
     * Starts as today; setupCalendarData replaces it with the parsed mRecordDay, and selectDate
     * replaces it on each accepted pick.
     */
    public LocalDate selectedDate = LocalDate.now();
    /**
     * The update methods replace both mark lists wholesale with copies; only
     * addSdCardVideoMarkDate appends in place.
     */
    public List<LocalDate> sdMarkDates = new ArrayList<>();
    public List<LocalDate> cloudMarkDates = new ArrayList<>();

    /**
     * If mRecordDay is null or not an ISO date, the parse fails, the exception is printed, and the
     * previous selectedDate stays shown. The label uses the MM-dd pattern, so it shows month and
     * day only.
     */
    private void setupCalendarData() {
        try {
            selectedDate = LocalDate.parse(mRecordDay);
        } catch (Exception e) {
            e.printStackTrace();
        }
        recordDayText.setText(selectedDate.format(DateTimeFormatter.ofPattern("MM-dd")));
        updateNextDayEnabled();
        updateCloudServiceWarning();
        updateCalendarRightActionView();
    }

    /**
     * The listener field is read at click time, so a listener set after binding is still used, and
     * a click with no listener does nothing.
     */
    private void bindScreenshotClick(){
        if (screenshotGroup != null) {
            screenshotGroup.setOnClickListener(v -> {
                if (onBottomControlViewListener != null) {
                    onBottomControlViewListener.onScreenshotClick();
                }
            });
        }
    }

    /**
     * The buttons are looked up inside bottom_control_view rather than the fragment root, so they
     * must be children of that view in the layout.
     */
    private void initBottomControlViews(View rootView){
        if (rootView==null) return;
        bottomControlView = rootView.findViewById(R.id.bottom_control_view);
        screenshotGroup = bottomControlView.findViewById(R.id.screenshotGroup);
        screenCapGroup = bottomControlView.findViewById(R.id.screencapGroup);
        downloadGroup = bottomControlView.findViewById(R.id.downloadGroup);
        speedGroup = bottomControlView.findViewById(R.id.speedGroup);
        speedIcon = bottomControlView.findViewById(R.id.speedIcon);

    }

    /**
     * Set by the host; tells the web-banner close handler to report a popup-close event.
     */
    protected boolean isPopupWebEvent;

    public void setPopupWebEvent(boolean isPopupWebEvent) {
        this.isPopupWebEvent = isPopupWebEvent;
    }

    /**
     * 免费领取云存付费服务的状态
     */
    protected boolean isFreeReceiveCloudService = false;
    protected ServiceStatusData mFreeReceiveCloudServiceData = null;
    protected ServiceStatusBean mFreeReceiveCloudServiceBean = null;


    /**
     * Returns -1 when the host is not a CameraBaseActivity; callers treat any negative value as an
     * unknown percentage.
     */
    private double getSdCardRemainingPercent2() {
        Activity activity = getActivity();
        if (activity instanceof CameraBaseActivity) {
            return ((CameraBaseActivity) activity).getSdCardRemainingPercent();
        }
        return -1;
    }

    /**
     * Each of these four handlers passes the tapped label's text, such as a speed string from
     * playback_speeds, to the activity. setSpeedInfo wires the speed8 label to this one.
     */
    public final void onSpeedThreeClicked(TextView speed8, View v) {
        selectSpeedFromActivity(speed8.getText().toString());
    }

    public final void onSpeedFourClicked(TextView speed4, View v) {
        selectSpeedFromActivity(speed4.getText().toString());
    }

    public final void onSpeedTwoClicked(TextView speed2, View v) {
        selectSpeedFromActivity(speed2.getText().toString());
    }

    public final void onSpeedOneClicked(TextView speed1, View v) {
        selectSpeedFromActivity(speed1.getText().toString());
    }

    /**
     * Does nothing unless the host is a CameraViewActivity.
     */
    private void selectSpeedFromActivity(String item) {
        android.app.Activity activity = getActivity();
        if (activity instanceof com.tg.app.activity.device.CameraViewActivity) {
            ((com.tg.app.activity.device.CameraViewActivity) activity).onSelectSpeedClick(item);
        }
    }
    /**
     * Also clears mIsAnimationsStart, so the next resume() replays the current time.
     */
    public void addPlayBackFooterView(){
        playBackView.addEventFooterView();
        mIsAnimationsStart = false;
    }

    /**
     * The click is forwarded to the screen-recording callback of the bottom-bar listener, read at
     * click time.
     */
    private void bindScreenCapClick(){
        if (screenCapGroup != null) {
            screenCapGroup.setOnClickListener(v -> {
                if (onBottomControlViewListener != null) {
                    onBottomControlViewListener.onScreencapClick();
                }
            });
        }
    }

    /**
     * Runs after onCreateView has found the views, so playBackView and mServiceShowErrorView are
     * expected to be non-null here.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a CameraBaseActivity, because this cast fails for any other activity
        // type.
        final CameraBaseActivity currActivity = (CameraBaseActivity) getActivity();
        if (currActivity != null) {
            // The player view belongs to the activity and is shared, so this fragment registers
            // its format listener and status listener on it.
            cameraPlayerView = currActivity.getPlayerView();
            cameraPlayerView.setLiveViewShow(false, true);
            cameraPlayerView.setFormatChangedListener(this::onVideoFormatChanged);
            if (mDeviceItem != null && !TextUtils.isEmpty(mDeviceItem.uuid)) {
                // A ResolutionHelper is created only when the device has a non-empty uuid;
                // otherwise getResolutionFromHelper reports 0x0.
                resolutionHelper = new ResolutionHelper(getContext(), mDeviceItem.uuid);
                TGLog.d(TAG, "ResolutionHelper initialized for device: " + mDeviceItem.uuid);
            }
        }
        if (!TextUtils.isEmpty(mJumpEventTime)) {
            // The first ten characters are taken as the day, so a jump time must start with a
            // yyyy-MM-dd date and have at least ten characters.
            mRecordDay = mJumpEventTime.substring(0, 10).trim();
            playBackView.isEventForward = true;
        } else {
            // Without a jump time, the day defaults to today in the device's time zone.
            mRecordDay = DateUtil.getSDFTimeYMd(mTimeZone);
        }
        playBackView.setPlayType(getPlayType());
        refreshDisplayModeAndActions();
        boolean isScrolled = mDeviceUIHelper != null && mDeviceUIHelper.isScrolled(); //已有服务、已滚动或直连时，不设置进度条触底时间
        if ((!DeviceHelper.hasServe(mDeviceItem,getPlayType() == 1)) && !isScrolled && !ActivityHelper.isLocalConnect(getActivity())) {
            // 86400 is the number of seconds in a day, so the time rule is placed at the very end
            // of the day.
            playBackView.setCurrentTime(86400, false);
        }

        // getView() already returns the inflated view at this point, which initDateList needs.
        initDateList();
        setListener();
        initSdCardUpgradeBanner(view);
        updateSdCardCloudUpgradeBanner();
        showWebView();
        // The error view's button opens the cloud-service page for this device and play type.
        mServiceShowErrorView.getButton().setOnClickListener(v -> PlaybackCloudServiceNavigator.openPlaybackCloudService(getActivity(), mDeviceItem, getPlayType()));
        if (cameraPlayerView != null) {
            // The reported status is stored so that isCameraNormalStatus can compare it with 0.
            cameraPlayerView.setOnCameraPlayerStatusListener(integer -> {
                setCameraPlayerStatus(integer);
            });
        }
    }

    /**
     * Stores the latest player status reported by the camera player view.
     */
    public void setCameraPlayerStatus(int status){
        cameraPlayerStatus = status;
    }

    /**
     * Applies only when playback switches to audio only. Both scroll runnables are cancelled, and
     * auto-scroll is re-posted after 1000 divided by the speed in milliseconds, using integer
     * division: speed 4 gives 250 ms, and a speed of 0 would throw ArithmeticException.
     */
    public void onMediaPlayChanged(boolean isAudioOnly) {
        if (isAudioOnly) {
            mPlaybackRunnableHelper.removeAutoScrollRunnable();
            mPlaybackRunnableHelper.removeTimeRuleViewJumpNextRunnable();
            if (mTGPlayback != null) {
                mPlaybackRunnableHelper.postDelayedForAutoScrollRunnable(1000 /mTGPlayback.getSpeed());
            }
        }
    }

    /**
     * Finds views by id in the layout from getLayoutResID. Bottom-bar setup must follow
     * initBottomControlViews, because the bind methods check those fields.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResID(), container, false);
        dateContainer = view.findViewById(R.id.dateContainer);

        mServiceShowErrorView = view.findViewById(R.id.error_lock_service);
        playBackView = view.findViewById(R.id.playback_view);
        mStatusView = view.findViewById(R.id.status_view);
        mStatusLoading = view.findViewById(R.id.status_loading);
        rlStatusView = view.findViewById(R.id.rl_status);
        // The device and UI helper may have been set before the view existed, so they are pushed
        // into the playback view now.
        if (playBackView != null) {
            playBackView.setDeviceItem(mDeviceItem);
            playBackView.setDeviceUIHelper(mDeviceUIHelper);
        }
        playbackLayout = view.findViewById(R.id.playbackview);
        mPlayerSpeedLayout = view.findViewById(R.id.camera_live_player_speed_layout);
        adView = view.findViewById(R.id.play_back_sdcard_ad);
        initWebView(view);
        initBottomControlViews(view);
        // Applies the bar style for the current isLandscape value before any click handlers are
        // bound.
        refreshBottomControlButtonStyle();
        setupPlaybackViewListener();
        bindScreenshotClick();
        bindScreenCapClick();
        setupDownloadGroup();
        bindSpeedGroupClick();

        return view;
    }

    /**
     * The enabled state is checked inside the click, so disabling speedGroup later blocks the
     * dialog without rebinding.
     */
    public final void bindSpeedGroupClick() {
        if (speedGroup != null) {
            speedGroup.setOnClickListener(v -> {
                if (!speedGroup.isEnabled()) {
                    return;
                }
                showSpeedDialog();
            });
        }
    }

    /**
     * Subclasses may return another layout, but onCreateView expects the same view ids in it.
     */
    public int getLayoutResID() {
        return R.layout.play_back_fragment;
    }

    /**
     * Called at the end of the setup in onViewCreated, after the date list is built.
     */
    public abstract void setListener();

    /**
     * Called from resume() to restart playback at the current position.
     */
    public abstract void rePlayCurrentTime();

    /**
     * Called from onConfigurationChanged and onResume. isLandscape is updated first, because the
     * banner, bar style and right-side actions read it.
     */
    @Override
    public void configurationView(int orientation) {
        if (playBackView != null) {
            playBackView.onConfigurationChanged(orientation);
        }
        if (cameraPlayerView != null) {
            cameraPlayerView.onConfigurationChanged(orientation);
        }

        // 横屏隐藏事件播放控件
        isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateSdCardCloudUpgradeBanner();
        refreshBottomControlButtonStyle();
        // Landscape hides the ad, display-mode button, AI tags and bottom line directly.
        if (isLandscape){
            playbackLayout.setBackgroundResource(com.welveto.custom.R.color.camera_content_bg);
            showPlaybackControl(false);
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
            if (mDisplayMode!=null){
                mDisplayMode.setVisibility(View.GONE);
            }
            if (aiServiceTagsView!=null){
                aiServiceTagsView.setVisibility(View.GONE);
            }
            if (bottomLine != null) {
                bottomLine.setVisibility(View.GONE);
            }
        }else {
            // Portrait shows the playback view, hides the speed layout and shows the calendar
            // control again.
            setLayoutShow(true,false);
            playbackLayout.setBackgroundResource(com.welveto.custom.R.color.global_customize_fixed_color_light_gray);
            showPlaybackControl(true);
            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }
            if (bottomLine != null) {
                bottomLine.setVisibility(View.VISIBLE);
            }
            // In portrait the display-mode and tag visibility are recomputed here rather than
            // simply restored.
            updateCalendarRightActionView();
        }
        // Recolors the date control; this does nothing if the calendar control was never built.
        changeCalendarView(orientation);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configurationView(newConfig.orientation);
    }

    /**
     * Subclass hook for showing or hiding the playback controls on rotation.
     */
    public abstract void showPlaybackControl(boolean isShow);

    public abstract void playBackControl(boolean isShow);

    /**
     * The values 1 and 2 are the ones tested in this class, for service checks, decoder choice,
     * reconnection and banners.
     */
    public abstract int getPlayType();

    /**
     * Width of channel 0, or 0 when its decoder has no positive size yet.
     */
    public int getCurrentVideoWidth() {
        int[] resolution = getCurrentVideoResolution();
        return resolution[0];
    }

    /**
     * Height of channel 0, or 0 when its decoder has no positive size yet.
     */
    public int getCurrentVideoHeight() {
        int[] resolution = getCurrentVideoResolution();
        return resolution[1];
    }

    /**
     * Compatibility entry point that always reads channel 0.
     */
    public int[] getCurrentVideoResolution() {
        return getVideoResolution(0); // 获取主摄像头分辨率
    }

    /**
     * Reads the decoder's aligned size. It returns {0, 0} when there is no player, no decoder, or
     * a width or height that is not positive, so callers can test for 0.
     */
    public int[] getVideoResolution(int playerIndex) {
        if (cameraPlayerView != null) {
            VideoDecoder decoder = getVideoDecoder(playerIndex);
            if (decoder != null) {
                int width = decoder.getAlignWidth();
                int height = decoder.getAlignHeight();

                if (width > 0 && height > 0) {
                    TGLog.d(TAG, "getVideoResolution[" + playerIndex + "]: " + width + "x" + height);
                    return new int[]{width, height};
                }
            }
        }

        TGLog.d(TAG, "getVideoResolution[" + playerIndex + "]: unable to get resolution");
        return new int[]{0, 0};
    }

    /**
     * Returns the stored resolution from ResolutionHelper, or {0, 0} when the helper was never
     * created or holds a size that is not positive.
     */
    public int[] getResolutionFromHelper() {
        if (resolutionHelper != null) {
            int width = resolutionHelper.getResolutionWidth();
            int height = resolutionHelper.getResolutionHeight();

            if (width > 0 && height > 0) {
                TGLog.d(TAG, "getResolutionFromHelper: " + width + "x" + height);
                return new int[]{width, height};
            }
        }

        TGLog.d(TAG, "getResolutionFromHelper: unable to get resolution");
        return new int[]{0, 0};
    }

    /**
     * Contains only channels whose decoder reports a positive size, so a four-channel view with
     * two active decoders yields two entries, and no player view yields an empty map.
     */
    public Map<Integer, int[]> getAllVideoResolutions() {
        Map<Integer, int[]> resolutions = new HashMap<>();

        if (cameraPlayerView == null) {
            return resolutions;
        }

        for (int i : getPlayerChannelIndices()) {
            int[] resolution = getVideoResolution(i);
            if (resolution[0] > 0 && resolution[1] > 0) {
                resolutions.put(i, resolution);
            }
        }

        TGLog.d(TAG, "getAllVideoResolutions: found " + resolutions.size() + " channels");
        return resolutions;
    }

    /**
     * The channel count follows the player view class: four, three, two for picture-in-picture,
     * and one for any other view.
     */
    public final int[] getPlayerChannelIndices() {
        if (cameraPlayerView == null) {
            return new int[0];
        }

        CameraPlayerView playerView = cameraPlayerView.getPlayerView();
        if (playerView == null) {
            return new int[0];
        }

        if (playerView instanceof CameraPlayerFourView) {
            return new int[]{0, 1, 2, 3};
        } else if (playerView instanceof CameraPlayerThreeView) {
            return new int[]{0, 1, 2};
        } else if (playerView instanceof CameraPlayerPiPView) {
            return new int[]{0, 1};
        } else {
            return new int[]{0};
        }
    }

    /**
     * Channel 0 always comes from getMediaSync. Channel 1 of the PiP view comes from
     * getMediaSyncMini, and the three- and four-channel views read their extra decoders from
     * private fields by reflection; any other combination returns null.
     */
    public final VideoDecoder getVideoDecoder(int playerIndex) {
        if (cameraPlayerView == null) {
            return null;
        }

        CameraPlayerView playerView = cameraPlayerView.getPlayerView();
        if (playerView == null) {
            return null;
        }

        if (playerIndex == 0) {
            return playerView.getMediaSync();
        }

        try {
            if (playerView instanceof CameraPlayerPiPView) {
                CameraPlayerPiPView piPView = (CameraPlayerPiPView) playerView;
                if (playerIndex == 0) {
                    return piPView.getMediaSync();
                } else if (playerIndex == 1) {
                    return piPView.getMediaSyncMini();
                }
            } else if (playerView instanceof CameraPlayerThreeView) {
                CameraPlayerThreeView threeView = (CameraPlayerThreeView) playerView;
                if (playerIndex == 0) {
                    return threeView.getMediaSync();
                } else if (playerIndex == 1) {
                    return getReflectedVideoDecoder(threeView, "mediaSyncSecond");
                } else if (playerIndex == 2) {
                    return getReflectedVideoDecoder(threeView, "mediaSyncThree");
                }
            } else if (playerView instanceof CameraPlayerFourView) {
                CameraPlayerFourView fourView = (CameraPlayerFourView) playerView;
                if (playerIndex == 0) {
                    return fourView.getMediaSync();
                } else if (playerIndex == 1) {
                    return getReflectedVideoDecoder(fourView, "mediaSyncSecond");
                } else if (playerIndex == 2) {
                    return getReflectedVideoDecoder(fourView, "mediaSyncThree");
                } else if (playerIndex == 3) {
                    return getReflectedVideoDecoder(fourView, "mediaSyncFour");
                }
            }
        } catch (Exception e) {
            TGLog.e(TAG, "Error getting VideoDecoder for player " + playerIndex, e);
        }

        return null;
    }

    /**
     * getDeclaredField searches only the runtime class of obj, not its superclasses. A missing
     * field, an access error or a value that is not a VideoDecoder is logged and yields null.
     */
    public final VideoDecoder getReflectedVideoDecoder(Object obj, String fieldName) {
        try {
            Field field = obj.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return (VideoDecoder) field.get(obj);
        } catch (Exception e) {
            TGLog.e(TAG, "Error accessing field " + fieldName, e);
            return null;
        }
    }

    /**
     * Registered on the player view in onViewCreated. It logs each channel's size and passes the
     * map on only when at least one channel has a size.
     */
    public final void onVideoFormatChanged() {
        TGLog.d(TAG, "onVideoFormatChanged: video format changed");

        Map<Integer, int[]> resolutions = getAllVideoResolutions();
        if (!resolutions.isEmpty()) {
            TGLog.i(TAG, "Video resolutions changed:");
            for (Map.Entry<Integer, int[]> entry : resolutions.entrySet()) {
                int channelIndex = entry.getKey();
                int[] resolution = entry.getValue();
                TGLog.i(TAG, "  Channel " + channelIndex + ": " + resolution[0] + "x" + resolution[1]);
            }

            onVideoResolutionsChanged(resolutions);
        }
    }

    /**
     * Subclass hook; the default passes channel 0's size on to onVideoResolutionChanged when that
     * channel is present.
     */
    public void onVideoResolutionsChanged(Map<Integer, int[]> allResolutions) {
        TGLog.d(TAG, "onVideoResolutionsChanged: " + allResolutions.size() + " channels");

        int[] mainResolution = allResolutions.get(0);
        if (mainResolution != null) {
            onVideoResolutionChanged(mainResolution[0], mainResolution[1]);
        }
    }
    /**
     * Subclass hook; the default only logs.
     */
    public void onVideoResolutionChanged(int width, int height) {
        TGLog.d(TAG, "onVideoResolutionChanged: " + width + "x" + height);
    }
    /**
     * Diagnostic logging only: it prints the player layout kind, each channel's size and whether
     * the decoders for channels 0 and 1 were found, without changing any state.
     */
    public void testMultiChannelResolution() {
        TGLog.i(TAG, "=== Testing Multi-Channel Resolution ===");

        if (cameraPlayerView != null) {
            CameraPlayerView playerView = cameraPlayerView.getPlayerView();
            if (playerView != null) {
                String deviceType;
                if (playerView instanceof CameraPlayerPiPView) {
                    deviceType = "Dual Camera (PiP)";
                } else if (playerView instanceof CameraPlayerThreeView) {
                    deviceType = "Three Camera";
                } else if (playerView instanceof CameraPlayerFourView) {
                    deviceType = "Four Camera";
                } else {
                    deviceType = "Single Camera";
                }
                TGLog.i(TAG, "Device type: " + deviceType);
            }
        }

        Map<Integer, int[]> allResolutions = getAllVideoResolutions();
        TGLog.i(TAG, "Found " + allResolutions.size() + " video channels");

        for (Map.Entry<Integer, int[]> entry : allResolutions.entrySet()) {
            int channelIndex = entry.getKey();
            int[] resolution = entry.getValue();
            String camera = getChannelName(channelIndex);
            TGLog.i(TAG, camera + " (ID:" + channelIndex + "): " + resolution[0] + "x" + resolution[1]);
        }

        int[] mainResolution = getVideoResolution(0);
        TGLog.i(TAG, "Main channel test: " + mainResolution[0] + "x" + mainResolution[1]);

        int[] subResolution = getVideoResolution(1);
        TGLog.i(TAG, "Second channel test: " + subResolution[0] + "x" + subResolution[1]);

        int[] currentResolution = getCurrentVideoResolution();
        TGLog.i(TAG, "Current resolution (compatibility): " + currentResolution[0] + "x" + currentResolution[1]);

        VideoDecoder mainDecoder = getVideoDecoder(0);
        VideoDecoder subDecoder = getVideoDecoder(1);
        TGLog.i(TAG, "Main VideoDecoder: " + (mainDecoder != null ? "Found" : "NULL"));
        TGLog.i(TAG, "Mini VideoDecoder: " + (subDecoder != null ? "Found" : "NULL"));

        TGLog.i(TAG, "=== End Testing ===");
    }

    /**
     * Logs each channel's size, width-to-height ratio and orientation. For example, 1920x1080 logs
     * a ratio of about 1.78 and Landscape. The map holds only positive heights, so the division
     * cannot be by zero.
     */
    public void demonstrateMultiChannelVideoResolution() {
        TGLog.i(TAG, "=== Multi-Channel Video Resolution Demo ===");

        Map<Integer, int[]> allResolutions = getAllVideoResolutions();

        if (allResolutions.isEmpty()) {
            TGLog.w(TAG, "No video channels found or resolutions not available yet");
            return;
        }

        for (Map.Entry<Integer, int[]> entry : allResolutions.entrySet()) {
            int channelIndex = entry.getKey();
            int[] resolution = entry.getValue();
            int width = resolution[0];
            int height = resolution[1];
            String camera = getChannelName(channelIndex);
            TGLog.i(TAG, camera + " resolution: " + width + "x" + height);

            float aspectRatio = (float) width / height;
            TGLog.i(TAG, camera + " aspect ratio: " + aspectRatio);

            String orientation;
            if (width > height) {
                orientation = "Landscape";
            } else if (height > width) {
                orientation = "Portrait";
            } else {
                orientation = "Square";
            }
            TGLog.i(TAG, camera + " orientation: " + orientation);
        }

        int[] mainResolution = getVideoResolution(0);
        TGLog.i(TAG, "Main channel resolution: " + mainResolution[0] + "x" + mainResolution[1]);

        TGLog.i(TAG, "=== End Multi-Channel Video Resolution Demo ===");
    }

    /**
     * Picture-in-picture views name channels 0 and 1 only; other views name 0 to 3, and any other
     * index is Unknown Channel.
     */
    public final String getChannelName(int channelIndex) {
        if (cameraPlayerView != null && cameraPlayerView.getPlayerView() instanceof CameraPlayerPiPView) {
            switch (channelIndex) {
                case 0: return "Main Camera";
                case 1: return "Mini Camera";
                default: return "Unknown Channel";
            }
        } else {
            switch (channelIndex) {
                case 0: return "Main Channel";
                case 1: return "Second Channel";
                case 2: return "Third Channel";
                case 3: return "Fourth Channel";
                default: return "Unknown Channel";
            }
        }
    }

    /**
     * Returns early before initCalendarControl has run, so the roll-date style is never touched.
     * Landscape uses a gray background with white text and arrows and a 10 dp top margin; portrait
     * uses a white rounded background, dark text and no margin.
     */
    public void changeCalendarView(int configurationChanged) {
        if (calendarControlView == null) {
            return;
        }
        if (configurationChanged == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            dateBackground.setBackgroundResource(com.module.commonui.R.drawable.bg_gray999);
            recordDayText.setTextColor(getResources().getColor(com.welveto.custom.R.color.white));
            lastDayArrow.setImageResource(com.welveto.custom.R.drawable.selector_arrow_white);
            nextDayArrow.setImageResource(com.welveto.custom.R.drawable.selector_arrow_white);
            ptzArrow.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_icon_ptz_down_white);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) calendarControlView.getLayoutParams();
            layoutParams.topMargin = DimenUtil.dp2px(getActivity(), 10f);
            calendarControlView.setLayoutParams(layoutParams);
        } else { // 竖屏
            dateBackground.setBackgroundResource(com.ixdevex.icam.feat.device.R.drawable.bg_white_round_999dp);
            recordDayText.setTextColor(Color.parseColor("#0E1012"));
            lastDayArrow.setImageResource(com.welveto.custom.R.drawable.selector_arrow);
            nextDayArrow.setImageResource(com.welveto.custom.R.drawable.selector_arrow);
            ptzArrow.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_icon_ptz_down_black);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) calendarControlView.getLayoutParams();
            layoutParams.topMargin = DimenUtil.dp2px(getActivity(), 0f);
            calendarControlView.setLayoutParams(layoutParams);
        }

    }

    /**
     * The corner rounding is posted to the view's queue so that it runs after the web view is
     * attached.
     */
    public void initWebView(View view) {
        rlWebView = (RelativeLayout) view.findViewById(R.id.rl_webview);
        webView = view.findViewById(R.id.cloud_service_webview);
        webView.post(()->roundWebViewCornersOnInit());
    }

    /**
     * Applies a 10-pixel corner radius to the web view from the layout, if it still exists.
     */
    public final void roundWebViewCornersOnInit() {
        if (webView != null) {
            webView.setRadius(10);
        }
    }

    /**
     * Owns loading and removing the banner page; showWebView and removeView hand it the current
     * web view.
     */
    protected final WebViewHelper webViewHelper = new WebViewHelper();

    /**
     * Switches the shared player from live view to playback. The first call also resets and hides
     * the player, and every call marks playback as running.
     */
    public void stopLive() {
        // Passing null removes every pending callback and message on the shared main handler, not
        // only the ones this fragment posted.
        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
        if (mCamera != null) {
            // The live stream is stopped only when the camera is connected and is streaming live.
            if (mCamera.isConnected()&&mCamera.isRunningLiveVideo()) {
                CameraBaseActivity currActivity = (CameraBaseActivity) getActivity();
                if (currActivity != null) {
                    currActivity.stopShow();
                }
            }
        }
        if (mPlaybackRunListener != null) {
            mPlaybackRunListener.onPlaybackRun(true);
        }
        TGLog.i("SdCardPlayBackFragment","stopLive mIsPlayblackRunning = "+mIsPlaybackRunning+"cameraPlayerView = "+cameraPlayerView);
        if (cameraPlayerView != null) {
            // The player is told the playback type on every call, even when the reset below is
            // skipped.
            cameraPlayerView.setCameraType(getPlayType(), mDeviceItem);
            TGLog.i("SdCardPlayBackFragment","stopLive mIsPlayblackRunning = "+mIsPlaybackRunning);
            // The player is reset and hidden only on the first call. mIsPlaybackRunning is set to
            // true at the end, so later calls skip this.
            if (!mIsPlaybackRunning) {
                cameraPlayerView.playbackResetMin();
                cameraPlayerView.switchPlayerHide();
                cameraPlayerView.playerHide();
            }
            cameraPlayerView.showControlBtn(true);
            // Runs on every call, so the minimum frame buffer is set to 0 again each time.
            updateMediaBuffer();
        }
        mIsPlaybackRunning = true;
        TGLog.i(TAG, "mIsPlayblackRunning4 ");
    }

    /**
     * Callers must ensure cameraPlayerView is non-null; only the media sync is null-checked here.
     */
    public void updateMediaBuffer() {
        if (cameraPlayerView.getMediaSync() != null) {
            cameraPlayerView.getMediaSync().setFrameBufferMin(0);
        }
    }

    /**
     * Subclass hook called from onPause while playback is running.
     */
    public abstract void playbackMediaSyncPause();

    /**
     * Hides the bottom bar in portrait while a finger is on the playback view. On release, the
     * SD-card fragment shows it again only when mSdCardSize is positive, so the default -999 keeps
     * it hidden; other fragments always show it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void setupPlaybackViewListener() {
        // 监听播放控制模块手指按下滑动事件
        if (playBackView != null) {
            playBackView.setOnPlayBackViewEventListener(new ACPlayBackView.OnPlayBackViewEventListener() {
                @Override
                public void onDown() {
                    if (bottomControlView != null && !isLandscape)
                        bottomControlView.setVisibility(View.GONE);
                }

                @Override
                public void onUp() {
                    if (bottomControlView != null && !isLandscape) {
                        if (PlayBackBaseFragment.this instanceof SdCardPlayBackFragment) {
                            bottomControlView.setVisibility(mSdCardSize <= 0 ? View.GONE : View.VISIBLE);
                        } else {
                            bottomControlView.setVisibility(View.VISIBLE);
                        }

                    }
                }
            });
        }
    }

    /**
     * Sends the setup command at most once per fragment life, and only to a connected battery
     * device; onDestroy resets the flag. mDeviceItem must be non-null whenever the camera is
     * connected.
     */
    @Override
    public void setEnterSetupCMD() {
        if (!setupCmdSent && (mCamera != null) && mCamera.isConnected() && DeviceTypeHelper.isBatteryDevice(mDeviceItem.device_type)) {
            mCamera.setEnterSetupCMD();
            setupCmdSent = true;
        }
    }
    /**
     * True after the setup command has been sent; cleared in onDestroy.
     */
    public boolean setupCmdSent = false;

    /**
     * Does nothing without a view. Calendar style builds the control, shows mRecordDay and
     * requests SD recorded days; roll style builds and fills the date list.
     */
    public void initDateList() {
        View view = getView();
        if (view == null) return;

        if (dateUiStyle() == DateUiStyle.CALENDAR) {
            initCalendarControl(view);
            setupCalendarData();
            requestSdVideoRecordedDates();
        } else {
            initRollDateView(view);
            updateRollDateList();
        }
    }

    /**
     * Both dialogs pick through selectDate and then dismiss themselves. The arrows step one day
     * from selectedDate, and the display-mode button first calls the subclass hook and then
     * refreshes the icon and right-side actions.
     */
    public final void initCalendarControl(View view) {
        calendarDialog.setOnCalendarDayClickListener((CalendarDay day) -> {
            selectDate(day.getDate());
            calendarDialog.tryDismiss();
        });
        calendarLandscape.setOnCalendarDayClickListener((CalendarDay day) -> {
            selectDate(day.getDate());
            calendarLandscape.tryDismiss();
        });
        calendarControlView = view.findViewById(R.id.calendarControl);
        calendarControlView.setVisibility(View.VISIBLE);
        recordDayText = calendarControlView.findViewById(com.tg.message.R.id.recordDay);
        ptzArrow = calendarControlView.findViewById(com.tg.message.R.id.tv_message_filter_device_name_arrow);
        dateBackground = calendarControlView.findViewById(com.tg.message.R.id.dateBg);
        // The dialog variant is chosen by orientation at click time.
        recordDayText.setOnClickListener(v -> {
            if (isLandscape) {
                showCalendarDialogLanscape();
            } else {
                showCalendarDialog();
            }
        });
        lastDayArrow = calendarControlView.findViewById(com.tg.message.R.id.lastDay);
        nextDayArrow = calendarControlView.findViewById(com.tg.message.R.id.nextDay);
        lastDayArrow.setOnClickListener(v -> selectDate(CalendarExtKt.getPreviousDay(selectedDate)));
        nextDayArrow.setOnClickListener(v -> selectDate(CalendarExtKt.getNextDay(selectedDate)));
        mDisplayMode = calendarControlView.findViewById(com.tg.message.R.id.displayMode);
        aiServiceTagsView = calendarControlView.findViewById(com.tg.message.R.id.rv_ai_service_tags);
        bottomLine = calendarControlView.findViewById(com.tg.message.R.id.bottomLine);
        mDisplayMode.setOnClickListener(v -> {
            onDisplayModeClick();
            refreshDisplayModeAndActions();
        });
        setupAiServiceTagsView();
        refreshDisplayModeAndActions();
        setCalendarDialogInfo();
        // Colors are applied here because configurationView may have run before this control
        // existed.
        changeCalendarView(isLandscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
    }

    // 选中日期；云存下早于可查看日期的不处理
    public final void selectDate(LocalDate date) {
        // Dates after today are ignored, and nothing changes.
        if (date == null || date.isAfter(LocalDate.now())) {
            return;
        }
        LocalDate preLockDate = calendarDialog.getPreLockDate();
        boolean isCloud = this instanceof CloudPlayBackFragment;
        // The cloud fragment refuses days before the earliest viewable day unless the preference
        // bypass is on.
        if (isCloud && !shouldBypassPlaybackDateLock() && preLockDate != null && date.isBefore(preLockDate)) {
            return;
        }
        selectedDate = date;
        updateNextDayEnabled();
        hideStatus();
        // mRecordDay is updated before onCalendarDateChanged, so the subclass loads the new day.
        mRecordDay = selectedDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        recordDayText.setText(selectedDate.format(DateTimeFormatter.ofPattern("MM-dd")));
        // A cloud fragment on a device without storage updates only the label and next-day arrow;
        // it neither refreshes the warning nor reloads.
        if (!isCloud || mDeviceItem.haveStorage) {
            updateCloudServiceWarning();
            // Days on or before the last lock date are shown with the warning but not reloaded.
            if (!isDayLockedByCurrent()) {
                onCalendarDateChanged();
            }
        }
    }

    /**
     * The next-day arrow is disabled when the selected day is today or later; a null selection
     * leaves it enabled.
     */
    public final void updateNextDayEnabled() {
        boolean isTodayOrLater = selectedDate != null && (LocalDate.now().isEqual(selectedDate) || selectedDate.isAfter(LocalDate.now()));
        nextDayArrow.setEnabled(!isTodayOrLater);
    }

    /**
     * Locked means on or before calendarDialog's last lock date, both ends inclusive. No lock
     * date, no selection, or the preference bypass all count as unlocked.
     */
    public boolean isDayLockedByCurrent() {
        if (shouldBypassPlaybackDateLock()) {
            return false;
        }
        LocalDate lastLockDate = calendarDialog.getLastLockDate();
        if (selectedDate != null && lastLockDate != null) {
            return selectedDate.isBefore(lastLockDate) || selectedDate.isEqual(lastLockDate);
        }
        return false;
    }

    /**
     * Acts only in the cloud fragment. A locked day with a service reminder shows the upgrade
     * view; any other case hides the error view, and other fragments are untouched.
     */
    public void updateCloudServiceWarning() {
        if (this instanceof CloudPlayBackFragment) {
            if (isDayLockedByCurrent() && playBackView.haveServiceReminder()) {
                showCloudUpgrade();
                return;
            }
            mServiceShowErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Lock dates are refreshed on every opening. Unmarked days are dimmed for device-cloud
     * playback or when SD dates can be fetched, and the marks come from the cloud or SD list to
     * match. The cloud fragment also gets one FALSE entry per save day, so 7 save days give seven
     * entries.
     */
    public void showCalendarDialog() {
        setCalendarDialogInfo();
        boolean supportNewApp = DeviceItemHelper.isSupportNewApp(mDeviceItem, true);
        boolean canFetchSdDates = canFetchSdCardDates();
        if (this instanceof SdCardPlayBackFragment) {
            calendarDialog.setSupportNewApp(supportNewApp);
            calendarDialog.setFilterByMarkDates(false);
        } else {
            calendarDialog.setSupportNewApp(false);
            calendarDialog.setFilterByMarkDates(false);
        }
        boolean isDeviceCloud = this instanceof DeviceCloudPlayBackFragment;
        calendarDialog.setDimUnmarkedDates(isDeviceCloud || canFetchSdDates);
        calendarDialog.setSelectedDate(selectedDate);
        calendarDialog.setMarkDates(isDeviceCloud ? cloudMarkDates : sdMarkDates);
        if (this instanceof CloudPlayBackFragment) {
            int saveDays = getCloudSaveDays();
            List<Boolean> events = new ArrayList<>();
            for (int i = 0; i < saveDays; i++) {
                events.add(Boolean.FALSE);
            }
            calendarDialog.setEventsEntity(events);
        }
        calendarDialog.show(this);
    }

    /**
     * Landscape counterpart of showCalendarDialog; it configures calendarLandscape with the same
     * rules.
     */
    public void showCalendarDialogLanscape() {
        setCalendarDialogInfo();
        boolean supportNewApp = DeviceItemHelper.isSupportNewApp(mDeviceItem, true);
        boolean canFetchSdDates = canFetchSdCardDates();
        if (this instanceof SdCardPlayBackFragment) {
            calendarLandscape.setSupportNewApp(supportNewApp);
            calendarLandscape.setFilterByMarkDates(false);
        } else {
            calendarLandscape.setSupportNewApp(false);
            calendarLandscape.setFilterByMarkDates(false);
        }
        boolean isDeviceCloud = this instanceof DeviceCloudPlayBackFragment;
        calendarLandscape.setDimUnmarkedDates(isDeviceCloud || canFetchSdDates);
        calendarLandscape.setSelectedDate(selectedDate);
        calendarLandscape.setMarkDates(isDeviceCloud ? cloudMarkDates : sdMarkDates);
        if (this instanceof CloudPlayBackFragment) {
            int saveDays = getCloudSaveDays();
            List<Boolean> events = new ArrayList<>();
            for (int i = 0; i < saveDays; i++) {
                events.add(Boolean.FALSE);
            }
            calendarLandscape.setEventsEntity(events);
        }
        calendarLandscape.show(this);
    }

    /**
     * Hides the whole date area found in onCreateView.
     */
    public void hideDateView() {
        dateContainer.setVisibility(View.GONE);
    }

    /**
     * Shows the whole date area found in onCreateView.
     */
    public void showDateView() {
        dateContainer.setVisibility(View.VISIBLE);
    }

    /**
     * A prestore extends the days to the larger of the save days and preview_days and counts as a
     * service. Example: 3 save days, a prestore and 7 preview days give 7. Without any service the
     * result is 0.
     */
    public final int getCloudSaveDays() {
        boolean bHaveServe = DeviceHelper.hasServe(mDeviceItem,getPlayType() == 1);
        int savedays = DeviceHelper.getSaveDays(mDeviceItem);
        boolean bHavePrestore = DeviceHelper.hasPrestore(mDeviceItem);
        if (bHavePrestore) {
            savedays = Math.max(savedays, mDeviceItem.server_data.preview_days);
            bHaveServe = true;
        }

        if (!bHaveServe){
            return 0;
        }
        return savedays;
    }

    /**
     * Read by initDateList to pick the roll or calendar date UI.
     */
    public abstract DateUiStyle dateUiStyle();

    /**
     * Runs only for an SD-card fragment on a device that supports date fetching. A fresh cache hit
     * is delivered synchronously; otherwise the repository job is kept so onDestroy can cancel it,
     * and the host must be a CameraBaseActivity.
     */
    public final void requestSdVideoRecordedDates() {
        if (!canFetchSdCardDates() || !shouldFetchSdVideoRecordedOnInit()) {
            return;
        }

        onSdVideoRecordedDatesLoadStarted();
        List<LocalDate> cachedDates = getCachedMarkDates(mDeviceItem.uuid);
        if (cachedDates != null) {
            TGLog.i(TAG, "SDVideoMarkDates: reuse successful cache, uuid=" + mDeviceItem.uuid + ", count=" + cachedDates.size());
            updateSdCardVideoMarkDates(cachedDates);
            onSdVideoRecordedDatesLoaded(cachedDates);
            return;
        }

        CameraBaseActivity activity = (CameraBaseActivity) getActivity();
        Log.i(TAG,"SDVideoMarkDates: getSDVideoRecorded start");
        sdVideoRecordedJob = sdVideoRepositoryBridge.getSDVideoRecorded(
                mDeviceItem.uuid,
                activity.isLocalConnect(),
                result -> onSdVideoRecordedResult(result)
        );
    }

    /**
     * Empty successful results are not cached, so the next request asks the repository again. UI
     * updates are posted to the main thread, and any result other than Success reports a failure.
     */
    public final void onSdVideoRecordedResult(Result result) {
        if (result instanceof Result.Success) {
            List<LocalDate> dates = YearDayKt.toLocalDateList((List) ((Result.Success) result).getData());
            if (!dates.isEmpty()) {
                markDatesCache.put(mDeviceItem.uuid, new MarkDatesCache(dates));
            }
            TGThreadPool.executeOnUiThread(() -> onSdVideoDatesLoadedUi(dates));
            return;
        }
        TGThreadPool.executeOnUiThread(() -> onSdVideoDatesLoadFailedUi());
    }

    /**
     * Results that arrive after the fragment is detached are dropped.
     */
    public final void onSdVideoDatesLoadedUi(List<LocalDate> dates) {
        if (!isAdded()) return;

        updateSdCardVideoMarkDates(dates);
        onSdVideoRecordedDatesLoaded(dates);
        Log.i(TAG, "SDVideoMarkDates:"+sdMarkDates.size());
    }

    /**
     * A failure is reported to the subclass hook only while the fragment is attached.
     */
    public final void onSdVideoDatesLoadFailedUi() {
        if (isAdded()) {
            onSdVideoRecordedDatesLoadFailed();
        }
    }


    /**
     * Scans from the last part to the first. It returns the index of the first part from the end
     * whose inclusive start and end contain second, and returns -1 as soon as a non-null part
     * starts after second or when nothing matches.
     */
    public final int findTimePartIndex(int second) {
        for (int i = timeRuleList.size() - 1; i >= 0; i--) {
            TimeRuleView.TimePart timePart = timeRuleList.get(i);
            if (timePart != null) {
                if (second >= timePart.startTime && second <= timePart.endTime) {
                    return i;
                } else if (second < timePart.startTime) {
                    return -1;
                }
            }
        }

        return -1;
    }

    /**
     * False when either time falls in no part, or both fall in the same part. Indexes two or more
     * apart give true, for example 0 and 3. Adjacent indexes compare the end of the higher-indexed
     * part with the start of the lower-indexed one.
     */
    public boolean isJump(int _startTime, int _endTime) {
        TGLog.d("startTime = " + _startTime + ", endTime = " + _endTime);
        int startIndex = findTimePartIndex(_startTime);
        if (startIndex == -1) {
            return false;
        }

        int endIndex = findTimePartIndex(_endTime);
        if (endIndex == -1) {
            return false;
        }

        if (startIndex != endIndex) {
            int tempIndex = startIndex - endIndex;
            if (Math.abs(tempIndex) == 1) {
                TimeRuleView.TimePart part1 = timeRuleList.get(startIndex);
                TimeRuleView.TimePart part2 = timeRuleList.get(endIndex);
                if (startIndex > endIndex) {
                    return part1.endTime < part2.startTime;
                } else return part2.endTime < part1.startTime;
            }
            return true;
        }

        return false;
    }

    /**
     * 更新滚轮日期数据
     *
     */
    @SuppressLint("NotifyDataSetChanged")
    public final void updateRollDateList() {
        if (mMessageDateAdapter == null) {
            return;
        }

        wheelData.clear();
        // The service flag and day count follow the same prestore rule as getCloudSaveDays and are
        // passed to getDateStatus for each day.
        boolean bHaveServe = DeviceHelper.hasServe(mDeviceItem,getPlayType() == 1);
        int savedays = DeviceHelper.getSaveDays(mDeviceItem);
        boolean bHavePrestore = DeviceHelper.hasPrestore(mDeviceItem);
        if (bHavePrestore) {
            savedays = Math.max(savedays, mDeviceItem.server_data.preview_days);
            bHaveServe = true;
        }


        int todayIndex = 29;
        boolean isAdd = false;
        String[] weeks = getResources().getStringArray(com.welveto.custom.R.array.calendar_weeks);
        for (int i = 29; i >= 0; i--) {
            WheelData data = new WheelData();
            data.status = getDateStatus(bHaveServe, i, savedays);
            // The weekday array is indexed by getDayOffWeek minus 1, so that method must return
            // values from 1 to the array length.
            data.week = weeks[DateUtil.getDayOffWeek(i,
                    mTimeZone) - 1];
            data.date = DateUtil.getLastSomeDate(i, mTimeZone);
            wheelData.add(data);

            if (TextUtils.equals(data.date, mRecordDay) && !isAdd) {
                isAdd = true;
                todayIndex = wheelData.size() - 1;
            }
        }

        mMessageDateAdapter.setSelectedDay(todayIndex);
        mMessageDateAdapter.notifyDataSetChanged();
        mRollDateRv.scrollToPosition(wheelData.size() - 1);
    }

    /**
     * Subclass hook; the default returns 1 for every day.
     */
    public int getDateStatus(boolean haveServe, int i, int saveDays) {
        return 1;
    }

    /**
     * The adapter wraps wheelData itself, so later refills appear after notifyDataSetChanged. The
     * center line is shown together with the list.
     */
    public final void initRollDateView(View view) {
        mRollDateRv = (RecyclerView) view.findViewById(R.id.rv_playback_date);
        View lineView = view.findViewById(R.id.playback_center_line);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRollDateRv.setLayoutManager(mLayoutManager);
        mMessageDateAdapter = new MessageDateAdapter(wheelData);
        mRollDateRv.setAdapter(mMessageDateAdapter);
        mRollDateRv.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
    }
    /**
     * Forwards audio to the AV listener when one is set; otherwise the frames are dropped.
     */
    @Override
    public void onPlaybackAudioData(AVFrames avFrames) {
        if (onICameraAVListener != null) {
            onICameraAVListener.receiveAudioData(avFrames);
        }
    }


    /**
     * Subtype 0 goes to the main video path and any other subtype to the sub-video path. The
     * lost-file popup is hidden even when no listener is set.
     */
    @Override
    public void onPlaybackVideoData(AVFrames avFrames) {
        TGLog.d("CameraPlayerPiPVerticalView" ,"onPlaybackVideoData  getSubType:"+avFrames.getSubType());
        if (onICameraAVListener != null) {
            if (avFrames.getSubType() == 0) {
                onICameraAVListener.receiveVideoData(avFrames);
            } else {
                onICameraAVListener.receiveSubVideoData(avFrames);
            }
        }

        mLostFilePopupWindowHelper.hide();
    }

    /**
     * Empty default; subclasses may react when the explicit files decode to nothing.
     */
    @Override
    public void onPlaybackExplicitFilesDecodeEmpty(long startTimeStamp) {

    }

    /**
     * Empty default; subclasses may react when seek data is invalid.
     */
    @Override
    public void onPlaybackSeekDataInvalid(long startTimeStamp) {

    }

    /**
     * Restyles the bottom bar for the current orientation.
     */
    public void refreshBottomControlButtonStyle() {
        BottomControlStyleHelper.apply(bottomControlView, isLandscape);
    }

    /**
     * Returns 0 until the playback view exists.
     */
    public int getNowTimeValue() {
        if (playBackView == null) return 0;
        return nowTimeValue;
    }

    /**
     * Created in onViewCreated only when the device has a uuid.
     */
    protected ResolutionHelper resolutionHelper;
    /**
     * Its onNoServe is called by cloudNoneService, and only while playback is running.
     */
    public interface ErrorMessageListener {
        void onNoServe();
    }

    /**
     * Handle for the SD recorded-days request; onDestroy cancels it.
     */
    public Job sdVideoRecordedJob;

    public void setErrorMessageListener(ErrorMessageListener errorMessageListener) {
        mErrorMessageListener = errorMessageListener;
    }

    /**
     * If the view is not built yet, onCreateView pushes the stored helper later.
     */
    public void setDeviceUIHelper(DeviceUIHelper deviceUIHelper) {
        mDeviceUIHelper = deviceUIHelper;
        if (playBackView != null) {
            playBackView.setDeviceUIHelper(deviceUIHelper);
        }
    }

    public abstract void onPlaybackPause();

    /**
     * The device's zone replaces whatever was set, including the default from onCreate.
     */
    public final void updateTimeZone(DeviceItem deviceItem) {
        mTimeZone = DeviceHelper.getTimeZone(deviceItem);
    }

    /**
     * readArguments runs first, so the device and camera exist before createTGPlayback. Playback
     * callbacks are forwarded through an anonymous listener, and AOV devices with play type 1 are
     * switched to the software decoder here and back in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        createTGPlayback();
        if (mTGPlayback != null) {
            // The system zone is used only when setDeviceItem has not already set one.
            if (mTimeZone == null) {
                mTimeZone = TimeZone.getDefault();
            }
            mTGPlayback.setTimeZone(mTimeZone);

            mTGPlayback.setPlaybackMediaListener(new PlaybackMediaListener() {
                @Override
                public void onPlaybackAudioData(AVFrames avFrames) {
                    PlayBackBaseFragment.this.onPlaybackAudioData(avFrames);
                }

                @Override
                public void onPlaybackExplicitFilesDecodeEmpty(long startTimeStamp) {
                    PlayBackBaseFragment.this.onPlaybackExplicitFilesDecodeEmpty(startTimeStamp);
                }

                @Override
                public void onPlaybackOssFailed(long startTimeStamp, int errorNo) {
                    PlayBackBaseFragment.this.onPlaybackOssFailed(startTimeStamp, errorNo);
                }

                @Override
                public void onPlaybackRecordListResp(boolean isSuccess, boolean isByManual) {
                    // Record-list responses are moved to the UI thread and dropped once the
                    // fragment is detached. The SD-card fragment then refreshes the right-side
                    // calendar actions.
                    TGThreadPool.executeOnUiThread(() -> {
                        if (isAdded()) {
                            PlayBackBaseFragment.this.onPlaybackRecordListResp(isSuccess, isByManual);
                            if (PlayBackBaseFragment.this instanceof SdCardPlayBackFragment) {
                                refreshCalendarRightAction(PlayBackBaseFragment.this);
                            }
                        }
                    });
                }

                @Override
                public void onPlaybackSDNextTimePart(long startTimeStamp) {
                    PlayBackBaseFragment.this.onPlaybackSDNextTimePart(startTimeStamp);
                }

                @Override
                public void onPlaybackSeekDataInvalid(long startTimeStamp) {
                    PlayBackBaseFragment.this.onPlaybackSeekDataInvalid(startTimeStamp);
                }

                @Override
                public void onPlaybackVideoData(AVFrames avFrames) {
                    PlayBackBaseFragment.this.onPlaybackVideoData(avFrames);
                }
            });
        }
        Log.i(TAG, "oncreate PlayType ="+getPlayType()+ "isAov = "+ DeviceItemHelper.isAovDevice(mDeviceItem));
        if (getPlayType() == 1&& DeviceItemHelper.isAovDevice(mDeviceItem)){
            MediaDecoderConfig.getInstance().setUseSoftDecoder(true);
        }
    }

    /**
     * Releases the fragment's resources: the dialog, the date job, and the playback with its
     * listener. It resets the saved speed index for this class to 0 and the setup-command flag,
     * and restores the decoder setting for AOV devices with play type 1.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissAiUnlockDialog();
        if (sdVideoRecordedJob != null) {
            sdVideoRecordedJob.cancel(null);
        }
        TGLog.i(TAG, "onDestroy");
        if (mTGPlayback != null) {
            mTGPlayback.clear();
            mTGPlayback.setPlaybackMediaListener(null);
        }

        SpeedDialog.saveIndex(getActivity(), 0, getClass().getSimpleName());
        setupCmdSent = false;
        Log.i(TAG, "onDestroy PlayType ="+getPlayType()+ "isAov = "+ DeviceItemHelper.isAovDevice(mDeviceItem));
        if (getPlayType() == 1&& DeviceItemHelper.isAovDevice(mDeviceItem)){
            MediaDecoderConfig.getInstance().setUseSoftDecoder(false);
        }
    }



    /**
     * Must set mTGPlayback or leave it null; onCreate configures it right after.
     */
    public abstract void createTGPlayback();
    /**
     * The runnable listener is set before the argument check so it is always wired. When the
     * device is missing, the method stops before creating the camera and all other fields keep
     * their defaults.
     */
    public final void readArguments() {
        mPlaybackRunnableHelper.setRunnableListener(this);
        if (getArguments() != null) {
            mDeviceItem = getArguments().getParcelable("ext_device_info");
            if (mDeviceItem == null) return;
            createP2p();
            mIsAnimationsStart = getArguments().getBoolean(EXT_PLAYBACK_START, false);
            webUrl = getArguments().getString(EXT_WEBURL);
            webViewHeight = getArguments().getInt(EXT_WEBVIEW_HEIGHT, 0);
            mSdCardSize = getArguments().getInt(EXT_SDCARD_SIZE,-999);
            TGLog.d(TAG,"getArguments,mSdCardSize = "+mSdCardSize);

        }
    }

    /**
     * Audio is stopped only when the camera is not streaming live, and playback output is always
     * stopped and cleared. A running playback also pauses media sync and resets the player, then
     * every pending scroll runnable and main-handler callback is removed.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissAiUnlockDialog();
        TGLog.i(TAG, "onPause");
        if (mCamera != null) {
            if (mTGPlayback != null) {
                if (!mCamera.isRunningLiveVideo()) {
                    mTGPlayback.stopAudio();
                }
                mTGPlayback.stopShow();
                mTGPlayback.clear();
            }
        }
        if (mIsPlaybackRunning && cameraPlayerView != null) {
            playbackMediaSyncPause();
            cameraPlayerView.playbackResetMin();
            cameraPlayerView.switchPlayerHide();
        }
        mPlaybackRunnableHelper.removeTimeRuleViewJumpNextRunnable();
        mPlaybackRunnableHelper.removeAutoScrollRunnable();
        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Re-applies the orientation layout, shows the control buttons only while playback runs, and
     * looks up the display-mode and tag views if the calendar control did not already find them.
     */
    @Override
    public void onResume() {
        super.onResume();
        configurationView(getResources().getConfiguration().orientation);
        if (cameraPlayerView != null) {
            cameraPlayerView.showControlBtn(mIsPlaybackRunning);
        }
        if (mDisplayMode==null&&getView()!=null){
            mDisplayMode = getView().findViewById(com.tg.message.R.id.displayMode);
        }
        if (aiServiceTagsView==null&&getView()!=null){
            aiServiceTagsView = getView().findViewById(com.tg.message.R.id.rv_ai_service_tags);
        }
        refreshDisplayModeAndActions();
    }

    /**
     * The icon is updated only when both views exist, but the right-side actions are always
     * re-evaluated.
     */
    public final void refreshDisplayModeAndActions() {
        if (mDisplayMode != null && playBackView != null) {
            updateDisplayModeIcon();
        }
        updateCalendarRightActionView();
    }

    /**
     * The icon mirrors the current mode of playBackView, list or combined.
     */
    public final void updateDisplayModeIcon() {
        int iconRes = playBackView.isListMode() ? com.welveto.custom.R.drawable.ic_event_display_mode_menu_list
                : com.welveto.custom.R.drawable.ic_event_display_mode_menu_combine;
        mDisplayMode.setImageResource(iconRes);
    }

    /**
     * The calendar control and the speed layout are exclusive: showing the speed layout hides the
     * calendar control.
     */
    public void setLayoutShow(boolean playBackShow,boolean speedLayoutShow){
        playBackView.setVisibility(playBackShow ? View.VISIBLE : View.GONE);
        mPlayerSpeedLayout.setVisibility(speedLayoutShow ? View.VISIBLE : View.GONE);
        if (calendarControlView != null) {
            calendarControlView.setVisibility(speedLayoutShow ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Opens the same cloud-service page as the error-view button.
     */
    public void openCloudStorageUpgradePage() {
        PlaybackCloudServiceNavigator.openPlaybackCloudService(
            getActivity(),
            mDeviceItem,
            getPlayType()
        );
    }
    /**
     * Also refreshes the time zone and the free-receive cloud state for the new device.
     */
    @Override
    public void setDeviceItem(DeviceItem deviceItem) {
        mDeviceItem = deviceItem;
        if (playBackView != null) {
            playBackView.setDeviceItem(deviceItem);
        }
        updateTimeZone(deviceItem);
        updateFreeReceiveState();
    }

    /**
     * Clears the previous result first. It reads the card service list or the bean list depending
     * on useServiceIcon and stops at the first entry whose type maps to CLOUD, whether or not that
     * entry is free-receive.
     */
    public final void updateFreeReceiveState() {
        isFreeReceiveCloudService = false;
        mFreeReceiveCloudServiceData = null;
        mFreeReceiveCloudServiceBean = null;

        if (mDeviceItem == null) {
            return;
        }
        if (mDeviceItem.useServiceIcon) {
            if (mDeviceItem.serviceStatusOfDeviceCard == null || mDeviceItem.serviceStatusOfDeviceCard.isEmpty()) {
                return;
            }
            for (ServiceStatusData serviceStatusBean : mDeviceItem.serviceStatusOfDeviceCard) {
                if (!TextUtils.isEmpty(serviceStatusBean.getType()) && DeviceHelper.getServiceType(mDeviceItem, serviceStatusBean.getType()) == DeviceHelper.UIServiceType.CLOUD) {
                    if (serviceStatusBean.isFreeReceive()) {
                        isFreeReceiveCloudService = true;
                        mFreeReceiveCloudServiceData = serviceStatusBean;
                    }
                    break;
                }
            }
        } else {
            if (mDeviceItem.serviceStatusBeans == null || mDeviceItem.serviceStatusBeans.isEmpty()) {
                return;
            }
            for (ServiceStatusBean serviceStatusBean : mDeviceItem.serviceStatusBeans) {
                if (!TextUtils.isEmpty(serviceStatusBean.getType()) && DeviceHelper.getServiceType(mDeviceItem, serviceStatusBean.getType()) == DeviceHelper.UIServiceType.CLOUD) {
                    if (serviceStatusBean.isFreeReceive()) {
                        isFreeReceiveCloudService = true;
                        mFreeReceiveCloudServiceBean = serviceStatusBean;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Stored for the close report sent by the web banner.
     */
    public void setPopupRawUrl(String popupRawUrl) {
        this.popupRawUrl = popupRawUrl;
    }



    /**
     * Before playback starts, the player is set to type 0 and the camera connects. Once running,
     * battery devices with play type 2 return early with no replay or audio; others reconnect if
     * disconnected. Play type 1 always replays, and other types replay only without a start
     * animation.
     */
    public void resume() {
        CameraBaseActivity activity = (CameraBaseActivity) getActivity();
        if (!mIsPlaybackRunning) {
            if (cameraPlayerView != null) {
                cameraPlayerView.setCameraType(0, mDeviceItem);
            }
            ActivityHelper.connect(activity, mCamera);
        } else {
            if (getPlayType() == 2 && DeviceHelper.isBatteryDevice(mDeviceItem)) {
                return;
            }
            if (mCamera != null && !mCamera.isConnected() && activity != null) {
                activity.connect();
            }
        }

        if (activity != null) {
            playBackView.setLocal(activity.isLocalConnect());
        }

        if (getPlayType() == 1) {
            rePlayCurrentTime();
        } else {
            if (!mIsAnimationsStart) {
                rePlayCurrentTime();
            }
        }

        if (cameraPlayerView != null) {
            cameraPlayerView.setDateLine(mRecordDay);
        }
        if (mTGPlayback != null) {
            mTGPlayback.startAudio();
        }
    }

    /**
     * Subclass hook for the SD media timestamp, in milliseconds.
     */
    public abstract void onMediaPlayUpdated(long timestampMs);
    public abstract void onMediaCloudPlayUpdated(long timestampMs);

    /**
     * Delete Record
     */
    public void onDeleteRecord() {
    }

    /**
     * Download Record
     */
    public void onDownloadRecord() {
    }

    /**
     * Subclass hook called by selectDate after mRecordDay changes on an unlocked day.
     */
    public void onCalendarDateChanged() {
    }

    /**
     * -999 when no size was provided.
     */
    public int getSdCardSize() {
        return mSdCardSize;
    }

    /**
     * Shows the empty-data text without a spinner. The web banner is brought above it, and nothing
     * happens if the status view was not found.
     */
    public void showEmptyDataStatus() {
        if (mStatusView != null) {
            mStatusLoading.setVisibility(View.GONE);
            mStatusView.setText(com.welveto.custom.R.string.sd_playback_empty);
            mStatusView.setVisibility(View.VISIBLE);
            rlStatusView.setVisibility(View.VISIBLE);
            bringWebViewToFront();
        }
    }

    /**
     * Uses the device's foreign_iccid_notice as the error text and hides the status overlay.
     */
    public void setVideoNone() {
        //Play Back No Data
        cameraPlayerView.setPlayerStatus(18);
        cameraPlayerView.setErrorText(mDeviceItem.foreign_iccid_notice);
        playBackView.setSdCardVideoNone();
        hideStatus();
    }

    /**
     * Clears the time parts and events, rebuilds the date list, and pushes the empty lists to the
     * playback view.
     */
    public void setPlaybackOff() {
        timeRuleList.clear();
        initDateList();
        cameraPlayerView.setPlayerStatus(4);
        eventList.clear();
        playBackView.setEventList(eventList);
        playBackView.setTimePartList(timeRuleList);
    }

    /**
     * Devices with a foreign ICCID never show the loading overlay; it is hidden instead.
     */
    public void showLoadingStatus() {
        if (mStatusView != null) {
            if (DeviceHelper.isDeviceForeignIccid(mDeviceItem)) {
                hideStatus();
                return;
            }
            mStatusLoading.setVisibility(View.VISIBLE);
            mStatusView.setText(com.welveto.custom.R.string.record_video_loading);
            mStatusView.setVisibility(View.VISIBLE);
            rlStatusView.setVisibility(View.VISIBLE);
            rlStatusView.bringToFront();
            bringWebViewToFront();
        }
    }

    /**
     * Keeps the web banner above the status overlay when both are visible.
     */
    public final void bringWebViewToFront(){
        if (rlWebView != null){
            rlWebView.bringToFront();
        }
    }

    /**
     * Posted to the UI thread so playback callbacks can call it from any thread.
     */
    public void hideStatus() {
        TGThreadPool.executeOnUiThread(() -> hideStatusView());
    }

    /**
     * Hides the spinner, the text and their container together.
     */
    public final void hideStatusView() {
        if (mStatusView != null) {
            mStatusLoading.setVisibility(View.GONE);
            mStatusView.setVisibility(View.GONE);
            rlStatusView.setVisibility(View.GONE);
        }
    }

    /**
     * Mute stops the playback audio and unmute starts it; nothing happens when there is no
     * playback.
     */
    public void setMute(boolean mute) {
        if (mute) {
            if (mTGPlayback != null) {
                mTGPlayback.stopAudio();
            }
        } else {
            if (mTGPlayback != null) {
                mTGPlayback.startAudio();
            }
        }

    }

    /**
     * Without a player view this reports not paused.
     */
    public boolean isVideoPause() {
        if (cameraPlayerView != null) {
            return cameraPlayerView.isVideoPause();
        }
        return false;
    }

    /**
     * Without a player view this reports not finished.
     */
    public boolean isPlaybackFinish() {
        return cameraPlayerView != null && cameraPlayerView.isPlaybackFinish();

    }

    /**
     * Compares raw offsets only, ignoring daylight saving, so any zone with the same raw offset as
     * Asia/Shanghai counts as not overseas. mTimeZone must be set, as onCreate ensures.
     */
    public boolean isOverseasDevice() {
        return mTimeZone.getRawOffset() != TimeZone.getTimeZone("Asia/Shanghai").getRawOffset();
    }


    /**
     * Non-vertical devices ignore the passed flag and use the real orientation. Only landscape
     * fills the four labels from playback_speeds, which must have at least four entries, and each
     * label is shown only if allowedSpeeds contains its text.
     */
    public void setSpeedInfo(List<String> allowedSpeeds, boolean isLandscape) {
        if (!DeviceItemHelper.isVerticalDevice(mDeviceItem)) {
            isLandscape = AppUtil.isLandscape(requireContext());
        }
        if (!isLandscape) {
            return;
        }

        TextView speed1 = mPlayerSpeedLayout.findViewById(R.id.camera_live_player_speed);
        TextView speed2 = mPlayerSpeedLayout.findViewById(R.id.camera_live_player_speed2);
        TextView speed4 = mPlayerSpeedLayout.findViewById(R.id.camera_live_player_speed4);
        TextView speed8 = mPlayerSpeedLayout.findViewById(R.id.camera_live_player_speed8);
        String[] speedVals = getResources().getStringArray(com.welveto.custom.R.array.playback_speeds);
        speed1.setText(speedVals[0]);
        speed2.setText(speedVals[1]);
        speed4.setText(speedVals[2]);
        speed8.setText(speedVals[3]);
        speed1.setVisibility(allowedSpeeds.contains(speed1.getText().toString()) ? View.VISIBLE : View.GONE);
        speed2.setVisibility(allowedSpeeds.contains(speed2.getText().toString()) ? View.VISIBLE : View.GONE);
        speed4.setVisibility(allowedSpeeds.contains(speed4.getText().toString()) ? View.VISIBLE : View.GONE);
        speed8.setVisibility(allowedSpeeds.contains(speed8.getText().toString()) ? View.VISIBLE : View.GONE);

        updateSpeedTextColor(allowedSpeeds, speed1);
        updateSpeedTextColor(allowedSpeeds, speed2);
        updateSpeedTextColor(allowedSpeeds, speed4);
        updateSpeedTextColor(allowedSpeeds, speed8);

        speed1.setOnClickListener(v -> onSpeedOneClicked(speed1, v));
        speed2.setOnClickListener(v -> onSpeedTwoClicked(speed2, v));
        speed4.setOnClickListener(v -> onSpeedFourClicked(speed4, v));
        speed8.setOnClickListener(v -> onSpeedThreeClicked(speed8, v));
    }

    // 与列表首项相同的倍速用正文色，其余用白色
    private void updateSpeedTextColor(List<String> allowedSpeeds, TextView speed) {
        // allowedSpeeds must be non-empty, because its first element is read.
        if (allowedSpeeds.get(0).equals(speed.getText().toString())) speed.setTextColor(getResources().getColor(com.welveto.custom.R.color.message_body_text_color));
        else speed.setTextColor(getResources().getColor(com.welveto.custom.R.color.white));
    }

    /**
     * Keeps a backup copy alongside the jump time.
     */
    public void setJumpEventTime(String jumpEventTime) {
        mJumpEventTime = jumpEventTime;
        mJumpEventTimeBak = jumpEventTime;
    }

    /**
     * Status 0 is the only value treated as normal.
     */
    public boolean isCameraNormalStatus() {
        return cameraPlayerStatus == 0;
    }

    /**
     * Updated by the player's status listener set in onViewCreated.
     */
    public int cameraPlayerStatus = 0;

    /**
     * Read by the bottom-bar click handlers at click time.
     */
    public void setBottomControlViewListener(OnBottomControlViewListener listener) {
        onBottomControlViewListener = listener;
    }

    /**
     * The activity's open-web flag removes the view first. An empty URL or landscape hides both
     * containers. After removeView, the web view is rebuilt with the stored height, and a height
     * of 0 wraps the page's content.
     */
    public void showWebView() {
        // The local copy keeps one value of the field for the whole call, including the lambda.
        String webUrl = this.webUrl;
        CameraBaseActivity activity = (CameraBaseActivity) getActivity();
        if (activity instanceof CameraViewActivity && ((CameraViewActivity) activity).isOpenWebview()) {
            removeView();
            return;
        }

        if (rlWebView != null) {
            // Landscape hides both containers, but the page is still set up below.
            rlWebView.setVisibility((StringUtils.isEmpty(webUrl) || isLandscape) ? View.GONE : View.VISIBLE);
        }
        if (webView != null) {
            webView.setVisibility((StringUtils.isEmpty(webUrl) || isLandscape) ? View.GONE : View.VISIBLE);
        }
        if (StringUtils.isEmpty(webUrl)) {
            removeView();
            return;
        }

        webViewHelper.setContext(getActivity());
        // Closing the banner reports the popup close, clears the activity's open flag and
        // refreshes it, then hides the container, all on the UI thread.
        webViewHelper.setOnWebViewClickListener(() -> {
            TGThreadPool.executeOnUiThread(() -> {
                if (isPopupWebEvent) {
                    PopupWindowEventReporter.reportClose(getContext(), popupRawUrl);
                }

                if (activity instanceof CameraViewActivity) {
                    CameraViewActivity cameraViewActivity = (CameraViewActivity) activity;
                    cameraViewActivity.setOpenWebview(false);
                    cameraViewActivity.showWebView();
                }
                rlWebView.setVisibility(View.GONE);
            });
        });

        // webView is null after removeView, so a new one is built with the stored layout params
        // and added to the container.
        if (webView == null) {
            webView = new RoundWebview(getContext());
            // The params are created once and reused; a stored height of 0 keeps wrap_content.
            if (webViewLayoutParams == null) {
                webViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                webViewLayoutParams.height = webViewHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : webViewHeight;
            }
            webView.setLayoutParams(webViewLayoutParams);
            rlWebView.addView(webView);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            webView.post(()->roundWebViewCorners());
        }
        webViewHelper.setWebView(webView);
        webViewHelper.setWebUrl(webUrl);
        webViewHelper.initWeb(true, true);

        // 根据 webViewHeight 重新设置高度
        webView.post(() -> {
            adjustWebViewHeight();
        });
    }

    /**
     * Applies a 10-pixel corner radius to the rebuilt web view once it is attached.
     */
    public final void roundWebViewCorners() {
        if (webView != null) {
            webView.setRadius(10);
        }
    }

    /**
     * Shared between showWebView and adjustWebViewHeight so a rebuilt view keeps the same size.
     */
    public RelativeLayout.LayoutParams webViewLayoutParams = null;

    /**
     * A height of 0 leaves the current layout height unchanged.
     */
    public final void adjustWebViewHeight() {
        if (webViewHeight != 0 && webView != null) {
            // 修改 webView 的 layout_height
            webViewLayoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            webViewLayoutParams.height = webViewHeight;
            webView.setLayoutParams(webViewLayoutParams);
        }
    }


    /**
     * If the first removal returns false, the current web view is handed to the helper and removal
     * is retried. The field is cleared so the next showWebView builds a new view.
     */
    public void removeView() {
        TGLog.d(TAG, "removeView");
        if (!webViewHelper.removeView()) {
            webViewHelper.setWebView(webView);
        }
        webViewHelper.removeView();
        webView = null;
    }

    /**
     * Used by the next showWebView or adjustWebViewHeight.
     */
    public void setWebHeight(int height) {
        webViewHeight = height;
    }

    /**
     * webview高度
     */
    protected int webViewHeight = 0;

    /**
     * Takes effect on the next showWebView.
     */
    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /**
     * Stores the size and re-evaluates the SD upgrade banner, which needs a positive size.
     */
    public void setSdCardSize(int sdCardSize, boolean isHide) {
        TGLog.d("sdCardSize = " + sdCardSize + ", mSdCardSize = " + this.mSdCardSize);
        mSdCardSize = sdCardSize;
        updateSdCardCloudUpgradeBanner();
    }

    /**
     * May be null if the subclass created no playback.
     */
    public TGPlayback getTGPlayback() {
        return mTGPlayback;
    }

    /**
     * Controls whether resume() replays when the play type is not 1.
     */
    public void setAnimationsStart(boolean animationsStart) {
        mIsAnimationsStart = animationsStart;
    }

    /**
     * Looks the camera up by uuid and falls back to one built from the device's basic data, then
     * attaches the camera listeners. mDeviceItem must be non-null.
     */
    public void createP2p() {
        mCamera = CameraHub.getInstance().getCamera(mDeviceItem.uuid);
        if (mCamera == null) {
            TGLog.d(TAG, "camera == null, uuid = " + mDeviceItem.uuid);
            mCamera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(mDeviceItem));
        }
        setCameraListener();
    }

    /**
     * Empty hook for time-lapse frame counts.
     */
    public void fixVideoFrame(TimeLapseAVFrames frameCount) {
    }

    public String getRecordDay() {
        return mRecordDay;
    }

    /**
     * The cloud fragment's current getting day is reset to empty before the service status is
     * queried again and the banners are refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this instanceof CloudPlayBackFragment) {
            ((CloudPlayBackFragment) this).setCurrentGettingRecordDay("");
        }
        TGLog.d(TAG, "onActivityResult");
        queryServiceStatus();
        updateCalendarRightActionView();
        updateSdCardCloudUpgradeBanner();
    }

    /**
     * 查询设备服务状态，并据此刷新回放界面。
     */
    private void queryServiceStatus() {
        if (mDeviceItem == null) {
            return;
        }
        ServiceInfoHelper.getServiceInfo(mDeviceItem.uuid, new ServiceInfoHelper.ServiceInfoListener<HashMap<String, DeviceServiceStatusBean>>() {
            @Override
            public void onError(int errorCode, String errorInfo) {
                String respMsg = "errorCode = " + errorCode + " , errorInfo = " + errorInfo;
                TGLog.i(TAG, "[query][onResponseError] " + respMsg);
            }

            @Override
            public void onSuccess(HashMap<String, DeviceServiceStatusBean> resp) {
                TGLog.i(TAG, "[query][onSuccess] resp = " + resp);
                if (resp != null) {
                    DeviceServiceStatusBean statusBean = resp.get(mDeviceItem.uuid);
                    if (statusBean != null) {
                        // The fetched status is written into mDeviceItem, so the later service
                        // checks see the new state.
                        DeviceFieldMappingKt.applyService(mDeviceItem, statusBean);
                        TGThreadPool.executeOnUiThread(() -> refreshCalendarRightAction(PlayBackBaseFragment.this));
                        // For play type 2, a device with none of the listed services shows the
                        // no-service state. Car primary devices show the car prompt, and any other
                        // device reloads the record list for mRecordDay and hides the buy prompt.
                        if (getPlayType() == 2) {
                            if (!DeviceHelper.hasLampServerProfessional(mDeviceItem)
                                && !DeviceHelper.hasCloudService(mDeviceItem)
                                && !DeviceHelper.isSupportStorage4GDevice(mDeviceItem)
                                && !DeviceHelper.hasBirdFeederServer(mDeviceItem)
                                && !DeviceItemHelper.isTrailcam(mDeviceItem)) {
                                cloudNoneService();
                            } else {
                                if (DeviceHelper.isCarPrimary(mDeviceItem)) {
                                    setCarPrimaryService();
                                } else {
                                    clearGettingRecordDay(PlayBackBaseFragment.this);
                                    getRecordList(mRecordDay);
                                    playBackView.setBuyCloudServiceHidden(true);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Static entry point used from callbacks that hold a fragment reference.
     */
    public static void clearGettingRecordDay(PlayBackBaseFragment fragment) {
        fragment.resetCurrentGettingRecordDay();
    }

    /**
     * Affects only the cloud fragment.
     */
    public final void resetCurrentGettingRecordDay() {
        if (this instanceof CloudPlayBackFragment) {
            ((CloudPlayBackFragment) this).setCurrentGettingRecordDay("");
        }
    }


    /**
     * Empty hook called before the display-mode icon refreshes.
     */
    public void onDisplayModeClick() {
    }

    /**
     * The second flag tells the view whether the player shows more than one channel.
     */
    public void setCarPrimaryService() {
        playBackView.setBuyCloudServiceShow(getPlayType() == 2, cameraPlayerView != null && cameraPlayerView.isMultiChannels());
    }

    /**
     * Clears the time parts and events, then picks one prompt. Free-receive devices without a
     * storage entry get the upgrade view, and those with one get the free-receive prompt.
     * Otherwise overseas 4G or storage 4G devices get the store variant, 4G cloud devices get
     * expired or buy SIM, and all others get the plain buy prompt.
     */
    public void cloudNoneService() {
        timeRuleList.clear();
        eventList.clear();
        playBackView.setTimePartList(timeRuleList);
        playBackView.setEventList(eventList);
        if (mIsPlaybackRunning && mErrorMessageListener != null) {
            mErrorMessageListener.onNoServe();
        }
        if (isFreeReceiveCloudService) {
            if (mDeviceItem.findService("CLOUD_SERVICE_STORAGE") == null) {
                showCloudUpgrade();
            } else {
                playBackView.setFreeReceiveCloudShow();
            }
        } else {
            if ((DeviceHelper.is4GDevice(mDeviceItem) && isOverseasDevice()) || DeviceHelper.showSupportStorage4GDevice(mDeviceItem)) {
                playBackView.setBuyCloudServiceFromGoogle4gShow();
            } else if (DeviceHelper.is4GSupportCloud(mDeviceItem)) {
                if (DeviceHelper.hasServe(mDeviceItem, (getPlayType() == 1)) && !DeviceHelper.is4GHasCloud(mDeviceItem)) {
                    playBackView.setExpiredSimCloudServiceShow();
                } else {
                    playBackView.setBuySimCloudServiceShow();
                }
            } else {
                playBackView.setBuyCloudServiceShow(getPlayType() == 2, cameraPlayerView != null && cameraPlayerView.isMultiChannels());
            }
        }
    }

    /**
     * The error view is made visible before its text is filled; with a null device it shows
     * whatever text it had.
     */
    public void showCloudUpgrade() {
        mServiceShowErrorView.setVisibility(View.VISIBLE);
        if (mDeviceItem != null) {
            if (DeviceHelper.isCar(mDeviceItem)) {
                showCarUpgradeMessage();
            } else {
                showCloudUpgradeMessage();
            }
        }
    }

    /**
     * Expired car service shows the disabled text with an activate button; otherwise it shows the
     * primary-service text with no tip and an upgrade button.
     */
    public final void showCarUpgradeMessage() {
        if (DeviceHelper.isCarExpired(mDeviceItem)) {
            mServiceShowErrorView.setText(getString(com.welveto.custom.R.string.playback_car_service_disable));
            mServiceShowErrorView.setTextTip(getString(com.welveto.custom.R.string.playback_car_service_disable_tips));
            mServiceShowErrorView.setButtonText(getString(com.welveto.custom.R.string.text_activate_now));
        } else {
            mServiceShowErrorView.setText(getString(com.welveto.custom.R.string.playback_car_service_primary1));
            mServiceShowErrorView.setTextTip(null);
            mServiceShowErrorView.setButtonText(getString(com.welveto.custom.R.string.upgrade_now));
        }
    }

    /**
     * Devices with a service get an upgrade tip without a title. Devices without one get the
     * activate text when a storage entry exists or haveStorage is set, and an empty-data text
     * otherwise.
     */
    public final void showCloudUpgradeMessage() {
        IconEntranceBean bean = mDeviceItem.findService("CLOUD_SERVICE_STORAGE");
        if (DeviceHelper.hasServe(mDeviceItem, false)) {
            mServiceShowErrorView.hideTitle();
            mServiceShowErrorView.setTextTip(getString(com.welveto.custom.R.string.upgrade_cloud_desc));
            mServiceShowErrorView.setButtonText(getString(com.welveto.custom.R.string.upgrade_now));
            mServiceShowErrorView.getButton().setVisibility(View.VISIBLE);
        } else {
            if (bean != null || mDeviceItem.haveStorage) {
                mServiceShowErrorView.setText(getString(com.welveto.custom.R.string.playback_none_cloud));
                mServiceShowErrorView.setTextTip(getString(com.welveto.custom.R.string.no_sdcard_restart_camera));
                mServiceShowErrorView.setButtonText(getString(com.welveto.custom.R.string.text_activate_now));
            } else {
                mServiceShowErrorView.setEmptyDataText(getString(com.welveto.custom.R.string.upgrade_cloud_desc));
            }
        }
    }

    /**
     * Number of status days for devices that are not lamps; lamps use 7.
     */
    protected static final int DAY_OF_AGO = 30;

    public void setPlaybackRunning(boolean isPlaybackRunning) {
        mIsPlaybackRunning = isPlaybackRunning;
        TGLog.i(TAG, "mIsPlayblackRunning5" + mIsPlaybackRunning);
    }

    /**
     * Called after a service refresh with the current mRecordDay.
     */
    public abstract void getRecordList(String date);

    public void setPlaybackRunListener(OnPlaybackRunListener listener) {
        mPlaybackRunListener = listener;
    }

    /**
     * 调整倍速
     */
    public void setSpeed(int speed) {
        if (mTGPlayback != null) {
            mTGPlayback.setSpeed(speed);
            if (speedIcon!=null){
                // Speeds 1, 2, 4 and 8 map to indexes 0 to 3, which are saved per fragment class
                // name. Other speeds reach the playback but change neither the icon nor the saved
                // index, and a null speedIcon skips both.
                int index = -1;
                if (speed == 1) {
                    speedIcon.setImageResource(com.welveto.custom.R.drawable.speed1);
                    index = 0;
                }
                if (speed == 2) {
                    speedIcon.setImageResource(com.welveto.custom.R.drawable.speed2);
                    index = 1;
                }
                if (speed == 4) {
                    speedIcon.setImageResource(com.welveto.custom.R.drawable.speed4);
                    index = 2;
                }
                if (speed == 8) {
                    speedIcon.setImageResource(com.welveto.custom.R.drawable.speed8);
                    index = 3;
                }
                if (index != -1) {
                    SpeedDialog.saveIndex(getActivity(), index, getClass().getSimpleName());
                }
            }

        }
    }

    /**
     * The dialog is built once with the player's current speed and reused, so later openings keep
     * its first configuration.
     */
    public void showSpeedDialog() {
        if (mSpeedDialog == null) {
            synchronized (this) {
                mSpeedDialog = SpeedDialog.newInstance(this::onSpeedSelected, cameraPlayerView.getSpeedNew(),getClass().getSimpleName());
            }
        }
        mSpeedDialog.show(this);
    }

    /**
     * The host must be a CameraViewActivity and speedIcon must exist. Rates other than 1, 2, 4 and
     * 8 leave the icon unchanged.
     */
    public final void onSpeedSelected(int rate){
        ((CameraViewActivity)getActivity()).onSpeedClick(rate);
        if(rate == 1){
            speedIcon.setImageResource(com.welveto.custom.R.drawable.speed1);
        }
        if(rate == 2){
            speedIcon.setImageResource(com.welveto.custom.R.drawable.speed2);
        }
        if(rate == 4){
            speedIcon.setImageResource(com.welveto.custom.R.drawable.speed4);
        }
        if(rate == 8){
            speedIcon.setImageResource(com.welveto.custom.R.drawable.speed8);
        }
    }

    /**
     * These views stay null until initCalendarControl runs, which happens only in calendar style.
     */
    public View calendarControlView;

    public View dateBackground;
    public TextView sdCardUpgradeRemainText;
    public TextView recordDayText;
    public ImageView lastDayArrow;
    public ImageView nextDayArrow;
    public ImageView ptzArrow;


    /**
     * Separate log tag used by logAiServiceTag.
     */
    public static final String AI_SERVICE_LOG_TAG = "TG_AIServiceTags";
    /**
     * Order is priority: getTargetAiServiceType scans these types in this order.
     */
    public static final String[] AI_SERVICE_TYPES = {
            "CLOUD_SERVICE_OUTDOOR_SECURITY",
            "CLOUD_SERVICE_AI_MARKET",
            "CLOUD_SERVICE_AI_SUMMARY"
    };
    // 按设备 uuid 缓存 SD 卡录像日期打点
    public static final Map<String, MarkDatesCache> markDatesCache = new ConcurrentHashMap<>();

    /**
     * Lamps use 7 status days, other devices 30. With the bypass the window is the status days
     * ending at endDate. Otherwise it is the smaller of the save days and the status days, so 7
     * save days on a non-lamp give endDate minus 6 days; no save days give null.
     */
    @Nullable
    public LocalDate getCloudVideoStatusStartDate(@NonNull LocalDate endDate) {
        boolean isLamp = DeviceHelper.isLamp(mDeviceItem);
        int statusDays = isLamp ? 7 : DAY_OF_AGO;
        if (shouldBypassPlaybackDateLock()) {
            return endDate.minusDays(statusDays - 1L);
        }

        int cloudSaveDays = getCloudSaveDays();
        if (cloudSaveDays <= 0) {
            // 无可回放天数时不计算起始日期
            return null;
        }
        // 取云存保存天数与状态天数中较小者
        int lockDays = Math.min(cloudSaveDays, statusDays);
        return endDate.minusDays(lockDays - 1L);
    }

    /**
     * Only the cloud fragment is configured. The bypass clears both locks; otherwise the last lock
     * date comes from the save days and the pre-lock date from 7 or 30 minus one, and selectDate
     * and isDayLockedByCurrent enforce them.
     */
    public void setCalendarDialogInfo() {
        if (this instanceof CloudPlayBackFragment) {
            calendarDialog.setFromMessagePage(true);
            calendarLandscape.setFromMessagePage(true);

            if (shouldBypassPlaybackDateLock()) {
                calendarDialog.setLastLockDate(null);
                calendarLandscape.setLastLockDate(null);
                calendarDialog.setPreLockDate(null);
                calendarLandscape.setPreLockDate(null);
                return;
            }

            int msgDays = getCloudSaveDays();
            int days = DeviceHelper.isLamp(mDeviceItem) ? 7 : 30;
            calendarDialog.setLastLockDate(MessageHelper.getPreviousDate(msgDays));
            calendarLandscape.setLastLockDate(MessageHelper.getPreviousDate(msgDays));
            calendarDialog.setPreLockDate(MessageHelper.getPreviousDate(days - 1));
            calendarLandscape.setPreLockDate(MessageHelper.getPreviousDate(days - 1));

        }
    }

    /**
     * 是否跳过回放日期锁定
     */
    public boolean shouldBypassPlaybackDateLock() {
        // Read from application-wide preferences on every call, so a change applies at the next
        // check.
        return PreferenceUtil.getBoolean(TGApplicationBase.getApplication(), "sp_pre_bypass_playback_date_lock");
    }

    /**
     * Remaining percentages below 1 show two decimals, so 0.456 shows 0.46, and others are
     * truncated, so 12.9 shows 12. A negative value shows the failure text. The activity is told
     * only when the banner's visibility actually flips.
     */
    public void updateSdCardCloudUpgradeBanner() {
        if (sdCardUpgradeBanner == null) {
            return;
        }
        boolean shouldShow = shouldShowSdCardCloudUpgradeBanner();
        if (shouldShow && sdCardUpgradeRemainText != null) {
            double remainingPercent = getSdCardRemainingPercent2();
            if (remainingPercent >= 0) {
                String remainText;
                if (remainingPercent < 1) {
                    remainText = String.format(Locale.getDefault(), "%.2f", remainingPercent);
                } else {
                    remainText = String.valueOf((int) remainingPercent);
                }
                sdCardUpgradeRemainText.setText(getString(com.welveto.custom.R.string.sdcard_cloud_upgrade_banner_remain, remainText));
            } else {
                String prefix = getString(com.welveto.custom.R.string.sdcard_cloud_upgrade_banner_remain_prefix);
                String fallback = getString(com.welveto.custom.R.string.get_failed);
                sdCardUpgradeRemainText.setText(prefix + fallback);
            }
        }
        boolean changed = (sdCardUpgradeBanner.getVisibility() == View.VISIBLE) != shouldShow;
        sdCardUpgradeBanner.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        if (changed && getActivity() instanceof CameraViewActivity) {
            ((CameraViewActivity) getActivity()).showDeviceBannerState(false);
        }
    }

    /**
     * All conditions must hold: a banner exists, portrait, play type 1, a positive SD size, a
     * known remaining percentage and a storage service that needs upgrading.
     */
    public boolean shouldShowSdCardCloudUpgradeBanner() {
        return sdCardUpgradeBanner != null
                && !isLandscape
                && getPlayType() == 1
                && mSdCardSize > 0
                && getSdCardRemainingPercent2() >= 0
                && isStorageUpgradeNeeded();
    }

    /**
     * Normal or about-to-expire storage needs no upgrade. Expired, non-activated, free-receive and
     * trial states do, and a missing device or entry or any other state returns false.
     */
    public final boolean isStorageUpgradeNeeded() {
        if (mDeviceItem == null) {
            return false;
        }
        IconEntranceBean storageService = mDeviceItem.findService("CLOUD_SERVICE_STORAGE");
        if (storageService == null) {
            return false;
        }
        if (storageService.isNormal() || storageService.isAboutToExpire()) {
            return false;
        }
        return storageService.isExpired()
                || storageService.isNonactivated()
                || storageService.isFreeReceive()
                || storageService.isInTrial();
    }

    /**
     * The banner starts hidden, and its action reports a click event before opening the upgrade
     * page.
     */
    public final void initSdCardUpgradeBanner(View view) {
        sdCardUpgradeBanner = view.findViewById(R.id.ll_sdcard_cloud_upgrade_banner);
        if (sdCardUpgradeBanner == null) {
            return;
        }
        sdCardUpgradeRemainText = sdCardUpgradeBanner.findViewById(R.id.tv_sdcard_cloud_upgrade_remain);
        TextView actionView = sdCardUpgradeBanner.findViewById(R.id.tv_sdcard_cloud_upgrade_action);
        if (actionView != null) {
            actionView.setOnClickListener(v -> {
                SdCardEventReporter.report(mDeviceItem, "storage_click_upgrade");
                openCloudStorageUpgradePage();
            });
        }
        sdCardUpgradeBanner.setVisibility(View.GONE);
    }

    /**
     * Found by initCalendarControl or onResume; either may stay null if the layout lacks it.
     */
    public ImageView mDisplayMode;
    public RecyclerView aiServiceTagsView;
    public ServiceTagAdapter aiServiceTagAdapter;

    /**
     * At most one unlock dialog is kept; dismissAiUnlockDialog closes it and clears the field.
     */
    public BottomFullDialog aiUnlockDialog;
    public View bottomLine;

    public View sdCardUpgradeBanner;

    /**
     * Receives the display name of the tapped AI tag.
     */
    public interface OnTagSelectListener {
        void onTagSelected(String tagName);
    }

    /**
     * Holds the tag list by reference and forwards each tap's tag name to the listener.
     */
    public static class ServiceTagAdapter extends RecyclerView.Adapter<ServiceTagAdapter.TagViewHolder> {
        public final List<String> tags;
        public final OnTagSelectListener listener;

        public ServiceTagAdapter(List<String> tags, OnTagSelectListener listener) {
            this.tags = tags;
            this.listener = listener;
        }

        @NonNull
        @Override
        public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_playback_ai_service_tag, parent, false);
            return new TagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
            String tagName = tags.get(position);
            holder.nameText.setText(tagName);
            // The listener is rebound on every bind, so a recycled holder reports its current tag.
            holder.itemView.setOnClickListener(v -> onTagItemClicked(tagName, v));
        }

        public final void onTagItemClicked(String tagName, View v) {
            if (listener != null) {
                listener.onTagSelected(tagName);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return tags == null ? 0 : tags.size();
        }

        /**
         * Caches the tag-name text view of one chip.
         */
        public static class TagViewHolder extends RecyclerView.ViewHolder {
            public final TextView nameText;

            public TagViewHolder(@NonNull View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tv_ai_service_tag_name);
            }

        }
    }

    /**
     * Copies the dates and timestamps the copy at construction; getCachedMarkDates measures the
     * entry's age from this timestamp.
     */
    public static final class MarkDatesCache {
        public final List<LocalDate> dates;
        public final long cachedAt;

        public MarkDatesCache(List<LocalDate> dates) {
            this.dates = new ArrayList<>(dates);
            this.cachedAt = System.currentTimeMillis();
        }
    }

    /**
     * True only in the SD-card fragment for devices that support the new app or SD date fetching.
     */
    public final boolean canFetchSdCardDates() {
        return this instanceof SdCardPlayBackFragment
                && (DeviceItemHelper.isSupportNewApp(mDeviceItem, true)
                || DeviceItemHelper.isShouldGetSdcardDate(mDeviceItem, true));
    }

    /**
     * Subclass switch; the default lets requestSdVideoRecordedDates run when the calendar is
     * built.
     */
    public boolean shouldFetchSdVideoRecordedOnInit() {
        return true;
    }

    /**
     * Writes the same line to both TGLog and the Android log.
     */
    public final void logAiServiceTag(String message) {
        String content = "[ai-service-tags] " + message;
        TGLog.i(AI_SERVICE_LOG_TAG, content);
        Log.i(AI_SERVICE_LOG_TAG, content);
    }
    /**
     * Logs a warning instead of binding when the layout has no download group.
     */
    public final void setupDownloadGroup() {
        if (downloadGroup!=null){
            downloadGroup.setOnClickListener(v -> onDownloadClicked(v));
        }else{
            Log.w("PlayBackBaseFragment", "setupDownloadGroup: downloadGroup is null");
        }

    }

    /**
     * Delegates to the overridable onDownloadRecord.
     */
    public final void onDownloadClicked(View v) {
        Log.i("PlayBackBaseFragment", "Download button clicked - calling onDownloadRecord()");
        onDownloadRecord();
    }

    /**
     * A null list becomes empty, and the copy is pushed to both dialogs. The SD variant pushes to
     * the same dialogs, so whichever runs last sets the marks.
     */
    public void updateCloudVideoMarkDates(List<LocalDate> dates) {
        List<LocalDate> newList = dates == null ? new ArrayList<>() : new ArrayList<>(dates);
        cloudMarkDates = newList;
        calendarDialog.updateMarkDates(cloudMarkDates);
        calendarLandscape.updateMarkDates(cloudMarkDates);
    }

    /**
     * A null list becomes empty; the copy replaces sdMarkDates and updates both dialogs.
     */
    public final void updateSdCardVideoMarkDates(@Nullable List<LocalDate> dates) {
        List<LocalDate> newList = dates == null ? new ArrayList<>() : new ArrayList<>(dates);
        sdMarkDates = newList;
        calendarDialog.updateMarkDates(sdMarkDates);
        calendarLandscape.updateMarkDates(sdMarkDates);
    }

    /**
     * Appends in place and refreshes both dialogs; nulls and duplicates are ignored.
     */
    public final void addSdCardVideoMarkDate(@Nullable LocalDate date) {
        if (date != null && !sdMarkDates.contains(date)) {
            sdMarkDates.add(date);
            calendarDialog.updateMarkDates(sdMarkDates);
            calendarLandscape.updateMarkDates(sdMarkDates);
        }
    }

    /**
     * An entry cached 121 seconds ago is 121000 ms old, above 120000, so it is removed and null is
     * returned. The two-argument remove only deletes that same entry, so a newer one stored
     * meanwhile survives. Callers get a copy they may change.
     */
    @Nullable
    public static List<LocalDate> getCachedMarkDates(@Nullable String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        MarkDatesCache cache = markDatesCache.get(uuid);
        if (cache == null) {
            return null;
        }
        if (System.currentTimeMillis() - cache.cachedAt > CACHE_TIMEOUT_MILLIS) {
            markDatesCache.remove(uuid, cache);
            return null;
        }
        return new ArrayList<>(cache.dates);
    }

    /**
     * Read, add and put: an expired or missing entry starts an empty list. The new entry gets a
     * fresh timestamp, which restarts its two-minute lifetime.
     */
    public final void cacheSdCardVideoMarkDate(@Nullable String uuid, @Nullable LocalDate date) {
        if (TextUtils.isEmpty(uuid) || date == null) {
            return;
        }
        List<LocalDate> cached = getCachedMarkDates(uuid);
        if (cached == null) {
            cached = new ArrayList<>();
        }
        if (!cached.contains(date)) {
            cached.add(date);
        }
        markDatesCache.put(uuid, new MarkDatesCache(cached));
    }

    /**
     * Empty hook called before the cache lookup or the request.
     */
    public void onSdVideoRecordedDatesLoadStarted() {
    }

    /**
     * Empty hook receiving the loaded or cached days on the UI thread.
     */
    public void onSdVideoRecordedDatesLoaded(@NonNull List<LocalDate> dates) {
    }

    /**
     * Empty hook for a failed load while attached.
     */
    public void onSdVideoRecordedDatesLoadFailed() {
    }

    /**
     * Static entry point for callbacks that hold a fragment reference.
     */
    public static void refreshCalendarRightAction(PlayBackBaseFragment fragment) {
        fragment.updateCalendarRightActionView();
    }

    /**
     * Landscape hides both views. In portrait the display-mode button shows everywhere except the
     * SD-card fragment, and the AI tags show only there, when shouldShowAiServiceTags allows.
     */
    public final void updateCalendarRightActionView() {
        logAiServiceTag("updateCalendarRightActionView enter. isLandscape=" + isLandscape
                + ", fragment=" + getClass().getSimpleName()
                + ", rv=" + aiServiceTagsView
                + ", displayMode=" + mDisplayMode);
        if (isLandscape) {
            if (mDisplayMode != null) {
                mDisplayMode.setVisibility(View.GONE);
            }
            if (aiServiceTagsView != null) {
                aiServiceTagsView.setVisibility(View.GONE);
            }
        } else {
            boolean isSdCard = this instanceof SdCardPlayBackFragment;
            String targetServiceType = getTargetAiServiceType();
            boolean shouldShowTags = isSdCard && shouldShowAiServiceTags();
            TGLog.i("PlayBackFragment-log", "[ai-service-tags] update isSdCardPlayback="
                    + isSdCard
                    + ", showAiTags=" + shouldShowTags
                    + ", targetServiceByPriority=" + targetServiceType
                    + ", serviceStates=" + describeServiceStates());
            logAiServiceTag("update result isSdCardPlayback=" + isSdCard
                    + ", showAiTags=" + shouldShowTags
                    + ", targetServiceByPriority=" + targetServiceType
                    + ", serviceStates=" + describeServiceStates());

            if (mDisplayMode != null) {
                mDisplayMode.setVisibility(isSdCard ? View.GONE : View.VISIBLE);
            }
            if (aiServiceTagsView != null) {
                aiServiceTagsView.setVisibility(shouldShowTags ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * False when the device has no AI entry or any AI service is already open. Otherwise true if
     * some listed service is expired, non-activated or free-receive.
     */
    public final boolean shouldShowAiServiceTags() {
        if (!hasAnyAiService()) {
            return false;
        }
        if (isAnyAiServiceOpened()) {
            return false;
        }
        for (String serviceType : AI_SERVICE_TYPES) {
            if (hasServiceEntry(serviceType) && isServiceNotActivated(serviceType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first not-activated service that has a URL wins; otherwise the first not-activated one,
     * or null. Example: outdoor security not activated without a URL and AI market not activated
     * with one gives AI market.
     */
    @Nullable
    public final String getTargetAiServiceType() {
        String fallbackServiceType = null;
        for (String serviceType : AI_SERVICE_TYPES) {
            if (!hasServiceEntry(serviceType) || !isServiceNotActivated(serviceType)) {
                continue;
            }
            if (fallbackServiceType == null) {
                fallbackServiceType = serviceType;
            }
            if (hasServiceUrl(serviceType)) {
                return serviceType;
            }
        }
        return fallbackServiceType;
    }

    /**
     * True if the device has an entry for any listed AI type.
     */
    public final boolean hasAnyAiService() {
        for (String serviceType : AI_SERVICE_TYPES) {
            if (hasServiceEntry(serviceType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any listed AI service is normal, about to expire or in trial.
     */
    public final boolean isAnyAiServiceOpened() {
        for (String serviceType : AI_SERVICE_TYPES) {
            if (hasServiceEntry(serviceType) && isServiceOpened(serviceType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Presence only; the entry's state is not checked.
     */
    public final boolean hasServiceEntry(@Nullable String serviceType) {
        return findServiceBean(serviceType) != null;
    }

    /**
     * Trial counts as opened here, not as not activated.
     */
    public final boolean isServiceNotActivated(@Nullable String serviceType) {
        IconEntranceBean bean = findServiceBean(serviceType);
        if (bean == null) {
            return false;
        }
        return bean.isExpired() || bean.isNonactivated() || bean.isFreeReceive();
    }

    /**
     * Normal, about to expire or in trial; a missing entry is false.
     */
    public final boolean isServiceOpened(@Nullable String serviceType) {
        IconEntranceBean bean = findServiceBean(serviceType);
        if (bean == null) {
            return false;
        }
        return bean.isNormal() || bean.isAboutToExpire() || bean.isInTrial();
    }

    /**
     * True only when the entry exists with a non-empty URL.
     */
    public final boolean hasServiceUrl(@Nullable String serviceType) {
        IconEntranceBean bean = findServiceBean(serviceType);
        return bean != null && !TextUtils.isEmpty(bean.getUrl());
    }

    /**
     * A null device or an empty type returns null without a lookup.
     */
    @Nullable
    public final IconEntranceBean findServiceBean(@Nullable String serviceType) {
        return mDeviceItem != null && !TextUtils.isEmpty(serviceType)
                ? mDeviceItem.findService(serviceType)
                : null;
    }

    /**
     * An empty type is rejected before the URL check.
     */
    public final boolean canOpenService(@Nullable String serviceType) {
        if (TextUtils.isEmpty(serviceType)) {
            return false;
        }
        return hasServiceUrl(serviceType);
    }

    /**
     * The layout manager is replaced on every call, but the adapter is created once and reused.
     */
    public final void setupAiServiceTagsView() {
        if (aiServiceTagsView == null || getContext() == null) {
            logAiServiceTag("setupAiServiceTags skip. rv=" + aiServiceTagsView + ", context=" + getContext());
            return;
        }
        logAiServiceTag("setupAiServiceTags init. rv=" + aiServiceTagsView);
        aiServiceTagsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        if (aiServiceTagAdapter == null) {
            aiServiceTagAdapter = new ServiceTagAdapter(getAiServiceTagNames(), this::onAiServiceTagClicked);
        }
        aiServiceTagsView.setAdapter(aiServiceTagAdapter);
    }

    /**
     * Four localized names in fixed order; every chip leads to the same target service.
     */
    public final List<String> getAiServiceTagNames() {
        List<String> names = new ArrayList<>();
        names.add(getString(com.welveto.custom.R.string.playback_ai_service_tag_package));
        names.add(getString(com.welveto.custom.R.string.playback_ai_service_tag_fall));
        names.add(getString(com.welveto.custom.R.string.playback_ai_service_tag_vehicle));
        names.add(getString(com.welveto.custom.R.string.playback_ai_service_tag_pet));
        return names;
    }

    /**
     * The click is reported before any check. No target means no dialog; otherwise any previous
     * dialog is closed and a new one opens whose button opens the target chosen at this click.
     */
    public final void onAiServiceTagClicked(String tagName) {
        SdCardEventReporter.report(mDeviceItem, "ai_tag_click");
        String targetServiceType = getTargetAiServiceType();
        if (TextUtils.isEmpty(targetServiceType)) {
            logAiServiceTag("click ignored. targetServiceType empty, tag=" + tagName);
            return;
        }

        TGLog.i("PlayBackFragment-log", "[ai-service-tags] click tag=" + tagName + ", targetServiceType=" + targetServiceType);
        logAiServiceTag("click tag=" + tagName + ", targetServiceType=" + targetServiceType);
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            logAiServiceTag("click ignored. activity invalid. activity=" + activity);
            return;
        }

        View dialogView = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_playback_ai_service_unlock_new, null);
        TextView openBtn = dialogView.findViewById(R.id.tv_ai_service_unlock_open);

        openBtn.setOnClickListener(v -> onAiUnlockOpenClicked(targetServiceType, v));

        // Closes any earlier dialog so only one stays on screen.
        dismissAiUnlockDialog();
        aiUnlockDialog = new BottomFullDialog(activity, dialogView);
        aiUnlockDialog.setCancelable(true);
        aiUnlockDialog.setCanceledOnTouchOutside(true);
        aiUnlockDialog.setOnTouchDismiss(false);
        aiUnlockDialog.show();
    }

    /**
     * The three known service types get fixed descriptions; any other type uses the tag-specific
     * text when a tag name is given, and the generic text otherwise.
     */
    public final String getAiServiceUnlockDesc(String serviceType, String tagName) {
        if ("CLOUD_SERVICE_OUTDOOR_SECURITY".equals(serviceType)) {
            return getString(com.welveto.custom.R.string.text_one_stop_ai_protection_1);
        }
        if ("CLOUD_SERVICE_AI_MARKET".equals(serviceType)) {
            return getString(com.welveto.custom.R.string.text_one_stop_ai_protection);
        }
        if ("CLOUD_SERVICE_AI_SUMMARY".equals(serviceType)) {
            return getString(com.welveto.custom.R.string.ai_sentinel_desc);
        }
        if (!TextUtils.isEmpty(tagName)) {
            return getString(com.welveto.custom.R.string.playback_ai_service_unlock_desc_tag, tagName);
        }
        return getString(com.welveto.custom.R.string.playback_ai_service_unlock_desc);
    }

    /**
     * The three known service types get their own titles; any other type gets the generic unlock
     * title.
     */
    public final String getAiServiceNotActivatedTitle(String serviceType) {
        if ("CLOUD_SERVICE_OUTDOOR_SECURITY".equals(serviceType)) {
            return getString(com.welveto.custom.R.string.text_outdoor_security_not_activated);
        }
        if ("CLOUD_SERVICE_AI_MARKET".equals(serviceType)) {
            return getString(com.welveto.custom.R.string.text_ai_scenario_not_activated);
        }
        if ("CLOUD_SERVICE_AI_SUMMARY".equals(serviceType)) {
            return getString(com.welveto.custom.R.string.ai_sentinel_expired);
        }
        return getString(com.welveto.custom.R.string.playback_ai_service_unlock_title);
    }

    /**
     * The click is reported and the dialog closed before the checks. The service opens only with a
     * URL, a device and a live activity; otherwise the skip is logged with all states.
     */
    public final void onAiUnlockOpenClicked(String serviceType, View v) {
        SdCardEventReporter.report(mDeviceItem, "ai_popup_click_open");
        dismissAiUnlockDialog();
        if (!canOpenService(serviceType) || mDeviceItem == null || getActivity() == null) {
            TGLog.w("PlayBackFragment-log", "[ai-service-tags] open skipped, service url missing. serviceType="
                    + serviceType + ", serviceStates=" + describeServiceStates());
            logAiServiceTag("open skipped. serviceType=" + serviceType + ", serviceStates=" + describeServiceStates());
            return;
        }
        logAiServiceTag("open service. serviceType=" + serviceType);
        SpmHelper.openServiceByMessage(requireActivity(), mDeviceItem, serviceType);
    }

    /**
     * Clears the field even when the dialog was not showing.
     */
    public final void dismissAiUnlockDialog() {
        if (aiUnlockDialog != null && aiUnlockDialog.isShowing()) {
            aiUnlockDialog.dismiss();
        }
        aiUnlockDialog = null;
    }

    /**
     * Builds a log line for each AI type separated by semicolons; the exists and supported flags
     * come from the same lookup, so they always match.
     */
    public final String describeServiceStates() {
        StringBuilder builder = new StringBuilder();
        for (String serviceType : AI_SERVICE_TYPES) {
            IconEntranceBean bean = findServiceBean(serviceType);
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(serviceType)
                    .append("={exists=")
                    .append(bean != null)
                    .append(", supported=")
                    .append(hasServiceEntry(serviceType))
                    .append(", opened=")
                    .append(isServiceOpened(serviceType))
                    .append(", notActivated=")
                    .append(isServiceNotActivated(serviceType))
                    .append(", canOpen=")
                    .append(hasServiceUrl(serviceType))
                    .append("}");
        }
        return builder.toString();
    }

}
