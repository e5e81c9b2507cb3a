/*
 * Plays back one recorded event clip for a device, with a day picker that chooses which day's
 * records are loaded. onCreate reads the device and day offsets from the arguments and resolves
 * the device's feature set, which later sizes the player area for portrait or landscape. fillPage
 * builds a downloader for one event and passes its decoded audio and video frames to the player
 * view, while the player's play callbacks switch between the loading overlay, the replay banner,
 * the progress bar and the toolbar. One Handler sequences the delayed UI work, such as hiding the
 * toolbar after 3 seconds. The date bar and calendar dialog call getRecordList, whose body is
 * empty here. initView must run before initData, initCalendarView and setListener, because those
 * read the views it looks up.
 */
package com.tg.app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.welveto.custom.base.DeviceFeatureSettings;
import com.welveto.custom.base.ServiceBought;
import com.base.BaseFragment;
import com.blankj.utilcode.util.ScreenUtils;
import com.zaldefen.view.PullLoadMoreRecyclerView;
import com.ixdevex.icam.core.widget.calendar.CalendarDialog;
import com.ixdevex.icam.core.widget.calendar.CalendarExtKt;
import com.kizitonwose.calendar.core.CalendarDay;
import com.magicindicator.buildins.UIUtil;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.CameraViewHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.view.ACCameraPlayerView;
import com.tg.app.view.ACCameraShowErrorView;
import com.tg.app.view.CameraPlayerPiPView;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.data.http.entity.LampEventMessageBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.WheelData;
import com.tg.data.media.OnICameraAVListener;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.OnScreencapListener;
import com.tg.data.media.VideoDecoder;
import com.tg.lamp.view.LampPlayerProgressView;
import com.tg.message.adapter.MessageDateAdapter;
import com.tg.message.msg.MessageDataHolder;
import com.tg.message.msg.ServiceInfoHelper;
import com.widget.OnRangeChangedListener;
import com.widget.RangeSeekBar;

import io.objectbox.Box;

import com.tg.app.LampVideoDownloader;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Serves as its own click listener, its own player-view callback target and its own frame sink.
 * Many of the player-view callbacks further down have empty bodies.
 */
public class VideoBaseFragment extends BaseFragment implements View.OnClickListener, ACCameraPlayerView.ACCameraPlayerViewClickListener, OnICameraAVListener {
    /**
     * Read in onCreate with getInt and no default, so when arguments exist but lack this key,
     * dayOfAgo becomes 0 rather than keeping its field default of 7.
     */
    public static final String KEY_DAY_OF_AGO = "key_day_of_ago";
    /**
     * Read with a default of 0. initData adds it to today as a number of days, so a value of -2
     * opens the day two days ago.
     */
    public static final String KEY_WEEK_INDEX = "KEY_WEEK_INDEX";
    public static final String TAG = "LampVideoTabFragment";
    /**
     * Appended to the device uuid to form the preference key, so each device keeps its own mute
     * setting.
     */
    public static final String KEY_MUTE_ON = "lamp_key_mute_on";
    @NonNull
    protected final List<WheelData> wheelData = new ArrayList<>();
    protected DeviceItem mDeviceItem;
    protected TimeZone mTimeZone;
    /**
     * The selected day as a yyyy-MM-dd string. It is set in initData and selectDate;
     * ISO_LOCAL_DATE in selectDate gives the same form.
     */
    protected String mRecordDay;
    protected RecyclerView mDateStudyVideoRecyclerView;
    protected ACCameraPlayerView mPlayerView;
    protected LinearLayout llPlayerIcon;
    protected RelativeLayout cameraRl;
    protected ImageButton btnMute;
    protected LampPlayerProgressView lampPlayerProgressView;
    /**
     * Set to false whenever the loading state is shown. onMediaPlayUpdated checks it before asking
     * to hide the controls.
     */
    protected boolean isPlayToolbarShow = false;
    protected ACCameraShowErrorView acCameraShowErrorView;
    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected MessageDateAdapter messageDateAdapter;
    protected LinearLayout mDateRecyclerView;
    /**
     * Becomes true once the downloader reports it has finished. onMediaPlayChanged then reads a
     * play stop as the end of the clip rather than as a stall waiting for data.
     */
    protected boolean mPlayerFinished = false;
    protected DeviceFeature mDeviceFeature;
    /**
     * Holds the last playStart value seen by onMediaPlayChanged. checkReplayVisible only acts
     * while it is false.
     */
    protected boolean mPlayerStarted = false;
    protected DeviceUIHelper mDeviceUIHelper = new DeviceUIHelper();
    /**
     * Index into lampEventMessageBeanList of the clip being played, with -1 meaning none. Every
     * read checks it against the list size first.
     */
    protected int mPosition = -1;
    protected boolean mIsLandscape = false;
    /**
     * True while a screen recording is running. recordStart sets it, and recordEnd and
     * onSaveFinished clear it.
     */
    protected boolean isSaving;
    protected boolean isMuteOn = false;
    protected int playHeight = 0;
    /**
     * Computed as playHeight minus the player_height dimension minus 50dp; see
     * computePlayerHeightDiff.
     */
    public int heightDiff;
    /**
     * The container height captured by applyCameraViewHeight just before it is overwritten.
     */
    public int previousCameraHeight;
    /**
     * When non-null, releasing the seek thumb replays with isReplayTs true, without checking
     * mPosition.
     */
    protected LampEventMessageBean lampEventReplayMessageBean;
    /**
     * One downloader per fillPage call, owned by this fragment. clearPlayerData and onDestroy
     * clear it, destroy it and null it.
     */
    protected LampVideoDownloader lampVideoDownloader;
    /**
     * Background of the replay banner. It is shown when a clip has ended and hidden while video is
     * playing or loading.
     */
    protected RelativeLayout relativeLayout;
    /**
     * Label on the replay banner. While the user drags the seek bar it shows the time under the
     * thumb instead.
     */
    protected TextView textView;
    protected int dayOfAgo = 7;
    protected int weekIndex = 0;
    protected LinearLayout emptyDataLayout;
    protected int page = 1;
    @NonNull
    protected final List<LampEventMessageBean> lampEventMessageBeanList = new ArrayList<>();
    public RelativeLayout relToolbar;
    /**
     * The day whose records are shown. selectDate never moves it past today, although initData may
     * set it to any offset.
     */
    public LocalDate currentDate;
    public ImageView nextDayButton;
    public ImageView mDisplayMode;
    public ImageView lastDayButton;
    public View calendarControlView;
    @NonNull
    public final CalendarDialog calendarDialog = new CalendarDialog();
    public TextView recordDayText;
    public View dateBackgroundView;
    public ImageView dateArrowView;

    @NonNull
    protected final Handler mHandler = new Handler(this::onMessage);
    @NonNull
    protected final OnRangeChangedListener onRangeChangedListener = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            TGLog.d(TAG, "isFromUser:" + isFromUser + ",leftValue = " + leftValue + ", right = " + rightValue + ", seekbar-left = " + view.getLeftSeekBar().getProgress());
            // Only drags by the user move the label; progress set by the code also fires this
            // callback and is ignored here.
            if (isFromUser) {
                // While the loading overlay is up, the banner is not used as a time label.
                if (mPlayerView.getLoadingVisibility() != View.VISIBLE) {
                    relativeLayout.setVisibility(View.VISIBLE);
                    TGLog.d(TAG, "relativeLayout visible");
                    // The bar value is an offset from the clip start, so adding getStartTs gives
                    // the absolute time that gets formatted. For example, a start of 1000 and a
                    // thumb at 30.7 give 1000 + 30 = 1030, because the cast drops the fraction.
                    String timeLabel = DateUtil.getSecStrToTime((long) leftValue + lampPlayerProgressView.getStartTs());
                    setTimeLabel(VideoBaseFragment.this, timeLabel);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            TGLog.d(TAG, "onStartTrackingTouch");
            if (lampPlayerProgressView != null) {
                // While tracking is true, the toolbar auto-hide reschedules itself and
                // onMediaPlayUpdated stops moving the thumb under the user's finger.
                lampPlayerProgressView.setTrackingTouch(true);
            }
        }

        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            TGLog.d(TAG, "onStopTrackingTouch isLeft = " + isLeft);
            if (lampPlayerProgressView != null) {
                lampPlayerProgressView.setTrackingTouch(false);
            }
            // Only the left thumb seeks. Its float progress is truncated to whole units before
            // being passed as the start offset.
            if (isLeft) {
                int val = (int) view.getLeftSeekBar().getProgress();
                TGLog.d(TAG, "val = " + val);
                if (null != lampEventReplayMessageBean) {
                    onItemClick(mPosition, val, true);
                } else {
                    // Without a replay bean, the seek only happens when mPosition is a valid index
                    // into the event list; otherwise the release does nothing but reset the label.
                    if (lampEventMessageBeanList.size() > mPosition && mPosition > -1) {
                        onItemClick(mPosition, val, false);
                    }
                }
            }
            // After release, the banner stays visible only if the clip had already finished. Its
            // label goes back to the replay text, which setDisplayText draws in the smaller normal
            // style.
            boolean isPlayFinished = lampPlayerProgressView.isFinished();
            TGLog.d("onStopTrackingTouch Finish " + isPlayFinished);
            relativeLayout.setVisibility(isPlayFinished ? View.VISIBLE : View.GONE);
            TGLog.d("autoCameraLoading1");
            setTimeLabel(VideoBaseFragment.this, ResourcesUtil.getString(R.string.message_play_replay));
        }

        @Override
        public float onModifyProgress(float progress) {
            // Leaves the progress value unchanged.
            return progress;
        }
    };

    /**
     * Stores the device under the same key that onCreate reads. The week index is left out, so it
     * defaults to 0.
     */
    public static Bundle newBundle(DeviceItem device, int dayOfAgo) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("ext_device_info", device);
        bundle.putInt(KEY_DAY_OF_AGO, dayOfAgo);
        return bundle;
    }

    /**
     * Same as the two-argument form, plus the day offset that initData adds to today.
     */
    public static Bundle newBundle(DeviceItem device, int dayOfAgo, int weekIndex) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("ext_device_info", device);
        bundle.putInt(KEY_DAY_OF_AGO, dayOfAgo);
        bundle.putInt(KEY_WEEK_INDEX, weekIndex);
        return bundle;
    }

    /**
     * Uses the two-argument bundle, so the new fragment opens on today.
     */
    public static VideoBaseFragment newInstance(DeviceItem device, int dayOfAgo) {
        VideoBaseFragment lampVideoTabFr = new VideoBaseFragment();
        lampVideoTabFr.setArguments(newBundle(device, dayOfAgo));
        return lampVideoTabFr;
    }

    /**
     * Static forwarding helper, so anonymous listeners can reach the instance method through
     * VideoBaseFragment.this.
     */
    public static void setControlsVisible(VideoBaseFragment fragment, boolean visible) {
        fragment.setToolbarShown(visible);
    }

    public static void setTimeLabel(VideoBaseFragment fragment, String label) {
        fragment.setDisplayText(label);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setupSurfaceView(newConfig.orientation);
    }

    /**
     * In landscape, the window goes fullscreen, the lists below the player are hidden, and the
     * camera container and player fill the screen with no bottom margin. In portrait this is
     * undone, and the container height comes from CameraViewHelper.getPlaybackHeight.
     * mDateRecyclerView, cameraRl and mPlayerView must already be set, since they are used without
     * null checks.
     */
    public void setupSurfaceView(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandscape = true;
        } else {
            mIsLandscape = false;
        }
        if (mIsLandscape) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
            mDateRecyclerView.setVisibility(View.GONE);
            if (mDateStudyVideoRecyclerView != null) {
                mDateStudyVideoRecyclerView.setVisibility(View.GONE);
            }
            if (pullLoadMoreRecyclerView != null) {
                pullLoadMoreRecyclerView.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams layoutParams = cameraRl.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            cameraRl.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayerView.getLayoutParams();
            // Removes the bottom margin so the video reaches the screen edge in fullscreen.
            params.bottomMargin = 0;
            mPlayerView.setLayoutParams(params);
            mPlayerView.requestLayout();
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(0);
            mDateRecyclerView.setVisibility(View.VISIBLE);
            if (mDateStudyVideoRecyclerView != null) {
                mDateStudyVideoRecyclerView.setVisibility(View.VISIBLE);
            }
            if (pullLoadMoreRecyclerView != null) {
                pullLoadMoreRecyclerView.setVisibility(View.VISIBLE);
            }
            //竖屏执行
            ViewGroup.LayoutParams layoutParams = cameraRl.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Refreshes playHeight and heightDiff, although the height applied below comes from
            // CameraViewHelper rather than from playHeight.
            computePlayerHeightDiff();
            layoutParams.height = CameraViewHelper.getPlaybackHeight(mDeviceFeature, mDeviceItem, getActivity());
            cameraRl.setLayoutParams(layoutParams);
            // The player is told the new height before the next layout pass, so its inner views
            // can size themselves to match.
            mPlayerView.setCameraViewSize(layoutParams.height);

            ConstraintLayout.LayoutParams cameraViewLayoutParams = new ConstraintLayout.LayoutParams(
                    0, 0);
            cameraViewLayoutParams.bottomToBottom = 0;
            cameraViewLayoutParams.topToBottom = com.tg.app.R.id.rel_camera_view_layout;
            cameraViewLayoutParams.rightToRight = 0;
            cameraViewLayoutParams.leftToLeft = 0;
            cameraViewLayoutParams.width = 0;
            // Setting the existing params again, together with requestLayout, forces the player to
            // be measured once more.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPlayerView.getLayoutParams();
            mPlayerView.setLayoutParams(params);
            mPlayerView.requestLayout();

            ViewGroup.LayoutParams temp = cameraRl.getLayoutParams();
            TGLog.i("CameraPlayerView", "height=" + temp.height + ", w = " + temp.width);
        }
        // Called in both orientations, after the container has been resized.
        mPlayerView.onOrientationChanged(orientation, true, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDeviceItem = getArguments().getParcelable("ext_device_info");
            @Nullable Box<DeviceFeature> deviceFeatureBox = DeviceFeatureObjectBox.getDeviceFeature();
            if (null != deviceFeatureBox) {
                // mDeviceItem must be non-null here, because its uuid is read whenever the box is
                // available.
                mDeviceFeature = deviceFeatureBox.query(DeviceFeature_.uuid.equal(mDeviceItem.uuid)).build().findFirst();
            }
            if (null == mDeviceFeature) {
                mDeviceFeature = DeviceFeatureHelper.getDeviceFeatureByDevice(mDeviceItem);
            }
            if (null != mDeviceFeature) {
                TGApplicationBase.getInstance().putGlobalObject("cur_device_feature", mDeviceFeature);
            }
            // Read after the feature lookup. The values only matter once initData runs.
            dayOfAgo = getArguments().getInt(KEY_DAY_OF_AGO);
            weekIndex = getArguments().getInt(KEY_WEEK_INDEX, 0);
        }
        // Called even without arguments. It returns at once when a feature has already been found.
        parseServerDeviceFeature();
    }

    /**
     * Must run after initView and after onCreate has found a feature, since mPlayerView, btnMute
     * and mDeviceFeature are used without null checks.
     */
    public void initData() {
        mPlayerView.setDeviceItem(mDeviceItem);
        if (DeviceHelper.isReadCompanionDevice(mDeviceItem)) {
            // For companion devices the PTZ flags are switched on in the shared feature object
            // itself, so every other holder of that object sees the change too.
            mDeviceFeature.supportPTZ = true;
            mDeviceFeature.supportPTZ2 = true;
        }
        mPlayerView.setDeviceFeature(mDeviceFeature);
        TGLog.d(TAG, "imDeviceFeature supportPTZ" + mDeviceFeature.supportPTZ + ", supportPTZ2 = " + mDeviceFeature.supportPTZ2);
        // The mute state is restored per device through the uuid-prefixed key, then applied to
        // both the icon and the player.
        isMuteOn = PreferenceUtil.getBoolean(getContext(), mDeviceItem.uuid + KEY_MUTE_ON);
        updateMuteIcon(isMuteOn);
        TGLog.d(TAG, "isMuteOn initData" + isMuteOn);
        mPlayerView.setLampMuteOn(isMuteOn);
        // For example, a weekIndex of -1 makes currentDate yesterday and mRecordDay that day in
        // yyyy-MM-dd form. setSelectedDay then fetches that day's records.
        currentDate = LocalDate.now().plusDays(weekIndex);
        mRecordDay = currentDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        setSelectedDay();
    }

    /**
     * Returns true for any non-null item and false only for null.
     */
    public boolean hasServer(DeviceItem item) {
        if (item != null) {
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        TGLog.d(TAG, "h = " + requireActivity().getResources().getDisplayMetrics().heightPixels + ", h1 = " + DimenUtil.dp2px(requireContext(), 640));
        if (!mIsLandscape) {
            updatePlayHeight();
            if (mDeviceItem != null && !StringUtils.isEmpty(mDeviceItem.uuid)) {
                queryServiceStatus(mDeviceItem.uuid);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TGLog.d(TAG, "onDestroyView");
        if (lampVideoDownloader != null) {
            lampVideoDownloader.destroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TGLog.d(TAG, "onDestroy");
        if (mPlayerView != null) {
            clearListener();
            mPlayerView.getPlayerView().mediaSyncStop();
        }
        if (lampVideoDownloader != null) {
            lampVideoDownloader.clear();
            lampVideoDownloader.destroy();
            lampVideoDownloader = null;
        }
    }

    /**
     * Asynchronous. On success, the entry keyed by this device id is copied into mDeviceItem field
     * by field, with the bought flags turned into 1 or 0. A missing entry or an error leaves the
     * item as it was.
     */
    private void queryServiceStatus(final String deviceId) {
        ServiceInfoHelper.getServiceInfo(deviceId, new ServiceInfoHelper.ServiceInfoListener<HashMap<String, DeviceServiceStatusBean>>() {
            @Override
            public void onSuccess(HashMap<String, DeviceServiceStatusBean> resp) {
                TGLog.i(TAG, "[query][onSuccess] resp = " + resp);
                if (resp != null) {
                    DeviceServiceStatusBean statusBean = resp.get(deviceId);
                    if (statusBean != null && mDeviceItem != null) {
                        boolean lastHasServer = hasServer(mDeviceItem);
                        mDeviceItem.server_data = statusBean.storage;
                        mDeviceItem.sim_server_data = statusBean.sim;
                        mDeviceItem.car_server_data = statusBean.car;
                        mDeviceItem.ai_server_data = statusBean.ai;
                        mDeviceItem.deviceCameraClawTypeValue = statusBean.deviceCameraClawTypeValue;
                        mDeviceItem.foreignServiceHook = statusBean.foreign_service_hook;
                        // server_bought is created on first use so the bought flags below always
                        // have somewhere to go.
                        if (mDeviceItem.server_bought == null) {
                            mDeviceItem.server_bought = new ServiceBought();
                        }
                        mDeviceItem.server_bought.ai_server = statusBean.bought.ai ? 1 : 0;
                        mDeviceItem.server_bought.car_server = statusBean.bought.car ? 1 : 0;
                        mDeviceItem.server_bought.sim_server = statusBean.bought.sim ? 1 : 0;
                        mDeviceItem.server_bought.server = statusBean.bought.storage ? 1 : 0;
                        // The service UI is only refreshed when the hasServer result differs from
                        // its value before the copy.
                        if (hasServer(mDeviceItem) != lastHasServer) {
                            updateServiceUI();
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /**
     * Only logs here.
     */
    public void updateServiceUI() {
        TGLog.d(TAG, "updateServiceUI");
    }

    private void onBackToolbarClick(View view) {
        onBackBtnClick();
    }

    private void onScreenshotClick(View view) {
        mPlayerView.screenShotResult();
    }

    /**
     * In landscape, back returns to portrait instead of leaving the page. In portrait it finishes
     * the activity. Both need an attached activity.
     */
    public void onBackBtnClick() {
        if (mIsLandscape) {
            if (getActivity() != null) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    private void onScreenCapButtonClick(View view) {
        mPlayerView.screenCapClick();
    }

    private void onPauseButtonClick(View view) {
        onPlayerPause();
    }

    private void onFullScreenButtonClick(View view) {
        onScreenFullClick();
    }

    private void onMuteButtonClick(View view) {
        onMuteOnClick();
    }

    /**
     * Replays the current clip from offset 0, flagged as a replay timestamp.
     */
    private void onReplayClick(View view) {
        onItemClick(mPosition, 0L, true);
    }

    /**
     * Records the old height into previousCameraHeight before replacing it. The player is told the
     * new size before the container's params are applied.
     */
    private void applyCameraViewHeight(int height) {
        ViewGroup.LayoutParams cameraViewLayoutParams = cameraRl.getLayoutParams();
        cameraViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        previousCameraHeight = cameraViewLayoutParams.height;
        cameraViewLayoutParams.height = height;
        TGLog.d("CameraPlayerView", "setCameraViewHeight playHeight = " + height);
        mPlayerView.setCameraViewSize(cameraViewLayoutParams.height);
        mPlayerView.updateCameraViewSize();
        cameraRl.setLayoutParams(cameraViewLayoutParams);
    }

    /**
     * For example, a playHeight of 1200 px, a player_height dimension of 600 px and 50dp at 3x
     * density (150 px) give heightDiff = 450.
     */
    private void computePlayerHeightDiff() {
        playHeight = computePlayerHeight();
        TGLog.d("CameraPlayerView", "playHeight playHeight = " + playHeight);
        heightDiff = (int) (playHeight - getResources().getDimension(R.dimen.player_height) - DimenUtil.dp2px(getActivity(), 50));
        TGLog.d("difHeight = " + heightDiff);
    }

    /**
     * 根据屏幕高度和下面规则调整滑画面的高度
     *
     * 策略：
     *      1.要保证下面的控制区域至少有 100dp 的高度
     */
    private int resizeIfNeeded(int origin) {
        // For example, on a 2000 px screen with 100dp = 300 px, an origin of 1800 leaves 200 px,
        // which is under 300, so 1700 is returned. An origin of 1500 leaves 500 px and is returned
        // unchanged.
        TGLog.i("LampVideoTabFragment-Resize", "resizeIfNeeded: origin = " + origin);
        int screenHeight = UIUtil.getScreenHeight(getActivity());
        int ctrlHeight = UIUtil.dip2px(getActivity(), 100);
        if (screenHeight - origin < ctrlHeight) {
            int result = screenHeight - ctrlHeight;
            TGLog.i("LampVideoTabFragment-Resize", "resizeIfNeeded: resize as " + result);
            return result;
        } else {
            TGLog.i("LampVideoTabFragment-Resize", "resizeIfNeeded: no need to resize");
            return origin;
        }
    }

    /**
     * The order of the branches matters. Vertical devices are handled first, then three-way
     * channel devices, then multi-channel devices, and only single-channel devices reach the
     * record-bar rules below.
     */
    private int computePlayerHeight() {
        if (DeviceItemHelper.isVerticalDevice(mDeviceItem)) {
            int playerHeight = (int) UIUtil.getScreenHeight(getActivity());
            if (DeviceFeatureHelper.supportSpeaker(mDeviceFeature)) {
                playerHeight -= DimenUtil.dp2px(getActivity(), 90);
            }
            // Capped at a 16:9 portrait frame plus 50dp. On a 1080 px wide screen that is 1920 px
            // plus 50dp, or the screen height minus 90dp when the device has a speaker, whichever
            // is smaller.
            return Math.min(playerHeight, (ScreenUtils.getScreenWidth() * 16 / 9 + DimenUtil.dp2px(getActivity(), 50))); // 视频16*9
        } else if (DeviceHelper.supportThreeWayChannels(mDeviceFeature, mDeviceItem)) {
            int ret = mPlayerView.getCurPlayerHeight();
            // Falls back to a 16:9 main player plus a half-height second row when the player has
            // no height yet. On a 1080 px screen that is 607 + 303 px plus 2dp, and 50dp is then
            // added.
            if (ret == 0) {
                int screenWidth = UIUtil.getScreenWidth(getActivity());
                int playerHeight = (screenWidth * 9 / 16); // 默认第一个播放器为16/9
                ret = playerHeight + playerHeight / 2 + DimenUtil.dp2px(getActivity(), 2); // 默认第二行是1/2
            }
            ret += DimenUtil.dp2px(getActivity(), 50);
            return ret;
        } else if (DeviceHelper.supportMultiChannels(mDeviceFeature, mDeviceItem)) {
            // Multi-channel devices take the full screen height.
            return UIUtil.getScreenHeight(getActivity());
        }

        // Height in dp kept free for the control bar. Lamps use 50 with a single-axis mount and 80
        // otherwise. Non-lamp light-dim devices use 50 for single-axis, 80 with PTZ and 20 without
        // it. Other preset-point devices use 80, and everything else uses 0.
        int recordBarHeight;
        if (isSupportPresetPointNotMultiChannels() || DeviceHelper.isLamp(mDeviceItem) || DeviceFeatureHelper.supportLightDim(mDeviceFeature)) {
            if (DeviceHelper.isLamp(mDeviceItem)) {
                if (DeviceFeatureHelper.horZOnly(mDeviceFeature)
                        || (DeviceFeatureHelper.vertOnly(mDeviceFeature))) {
                    recordBarHeight = 50;
                } else {
                    recordBarHeight = 80;
                }
            } else {
                if (DeviceFeatureHelper.supportLightDim(mDeviceFeature)) {
                    if (DeviceFeatureHelper.horZOnly(mDeviceFeature)
                            || (DeviceFeatureHelper.vertOnly(mDeviceFeature))) {
                        recordBarHeight = 50;
                    } else {
                        if (DeviceFeatureHelper.supportPTZ(mDeviceFeature)) {
                            recordBarHeight = 80;
                        } else {
                            recordBarHeight = 20;
                        }
                    }
                } else {
                    recordBarHeight = 80;
                }
            }
        } else {
            recordBarHeight = 0;
        }
        // Starts from the maximum player dimension minus the bar. PTZ and feed devices, and
        // speaker-equipped lamps or light-dim devices, use the smaller dimension instead. Other
        // speaker devices are clamped by resizeIfNeeded, and devices with none of these features
        // return the full screen height.
        int playerHeight = (int) (int) getResources().getDimension(R.dimen.camera_view_player_height_max) - DimenUtil.dp2px(getActivity(), recordBarHeight);
        if (DeviceFeatureHelper.supportPTZ(mDeviceFeature) || DeviceItemHelper.isFeedDevice(mDeviceItem)) {
            TGLog.d("DeviceFeatureHelper.supportPTZ(mDeviceFeature)" + playerHeight);
            playerHeight = (int) getResources().getDimension(R.dimen.camera_view_player_height) - DimenUtil.dp2px(getActivity(), recordBarHeight);
        } else if (DeviceFeatureHelper.supportSpeaker(mDeviceFeature)) {
            if (DeviceHelper.isLamp(mDeviceItem)) {
                playerHeight = (int) getResources().getDimension(R.dimen.camera_view_player_height) - DimenUtil.dp2px(getActivity(), recordBarHeight);
            } else if (DeviceFeatureHelper.supportLightDim(mDeviceFeature)) {
                playerHeight = (int) getResources().getDimension(R.dimen.camera_view_player_height) - DimenUtil.dp2px(getActivity(), recordBarHeight);
            } else {
                playerHeight = resizeIfNeeded(playerHeight);
            }
        } else {
            return UIUtil.getScreenHeight(getActivity());
        }

        // Because of the early return above, this 70dp is only added for PTZ or feed devices that
        // have no speaker.
        if (!DeviceFeatureHelper.supportSpeaker(mDeviceFeature)) {
            playerHeight += DimenUtil.dp2px(getActivity(), 70);
        }
        return playerHeight;
    }

    /**
     * Puts the page into its loading state. The banner, the left icons and the progress bar are
     * hidden, and the toolbar is shown at once with a zero-duration animation that undoes any
     * earlier slide-up.
     */
    public void autoCameraLoading() {
        relativeLayout.setVisibility(View.GONE);
        TGLog.d("autoCameraLoading");
        isPlayToolbarShow = false;
        ActivityHelper.showLoading(getActivity(), mPlayerView);
        llPlayerIcon.setVisibility(View.GONE);
        TGLog.d("PassiveDeviceFragment", "showBanner7");
        relToolbar.setVisibility(View.VISIBLE);
        relToolbar.animate().translationY(0).alpha(1.0f).setDuration(0).setListener(null).start();
        lampPlayerProgressView.setVisibility(View.GONE);
    }

    /**
     * The replay text, compared without regard to case, is drawn normal at 14sp. Any other label,
     * such as the time shown while dragging, is drawn bold at 20sp.
     */
    public final void setDisplayText(String label) {
        textView.setText(label);
        if (StringUtils.equalsIgnoreCase(label, ResourcesUtil.getString(R.string.message_play_replay))) {
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setTextSize(14);
        } else {
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextSize(20);
        }
    }

    /**
     * Handler callback for the delayed UI messages: 1 hides the controls, 3 turns view-size
     * updates back on after a zoom, 5 hides the thumbnail, 8 hides the PTZ direction view, and 12
     * shows loading. Returning false lets
     * Handler.handleMessage run as well.
     */
    public boolean onMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 1:
                TGLog.i(TAG, "toolbar_hide");
                // While the user is still dragging, the hide is pushed back another 3 seconds
                // instead of running.
                if (lampPlayerProgressView.getTrackingTouch()) {
                    reToolbarHide();
                    break;
                }
                // The toolbar is only hidden when the player status is 0; otherwise only the
                // progress bar goes.
                setPlayerBarVisibility(View.INVISIBLE);
                if (mPlayerView.getPlayerStatus() == 0) {
                    setToolbarVisibility(View.INVISIBLE);
                }
                break;
            case 3:
                mPlayerView.setUpdateViewSize(true);
                break;
            case 8:
                mPlayerView.ptzDirectionHide();
                break;
            case 12:
                autoCameraLoading();
                break;
            case 5:
                mPlayerView.hideThumbnail();
            default:
                break;
        }
        return false;
    }

    /**
     * Gate for single taps on the player. It always allows them here.
     */
    public boolean isValidClick() {
        return true;
    }

    /**
     * Removing the pending message first keeps only one hide scheduled and restarts the 3 second
     * countdown from now.
     */
    public void reToolbarHide() {
        TGLog.d("EVENT_PLAY_TOOBAR_HIDE2");
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Drops every listener that setListener installs, so the player no longer calls back into this
     * fragment.
     */
    public void clearListener() {
        mPlayerView.setPlayerViewClickListener(null);
        mPlayerView.setOnMediaPlayListener(null);
        mPlayerView.setOnScreencapListener(null);
        mPlayerView.setOnZoomViewListener(null);
    }

    /**
     * mPlayerView must be set: the listener removal is guarded, but the buffer check at the end is
     * not.
     */
    public void clearPlayerData() {
        if (mPlayerView != null) {
            clearListener();
        }
        if (lampVideoDownloader != null) {
            lampVideoDownloader.clear();
            lampVideoDownloader.destroy();
            lampVideoDownloader = null;
        }
        // Buffered video is only cleared when some is actually waiting.
        if (mPlayerView.getPlayerView().getVideoBufferSize() > 0) {
            mPlayerView.getPlayerView().mediaSyncClear();
        }
    }

    public final void updateMuteIcon(boolean isMuteOn) {
        btnMute.setImageResource(isMuteOn ? R.drawable.ic_brirolin_global_icon_mute_on_white : R.drawable.ic_brirolin_global_icon_mute_off_white);
    }

    /**
     * Any value other than VISIBLE runs the hide animation.
     */
    public final void animatePlayerBar(int visible) {
        if (visible == View.VISIBLE) {
            lampPlayerProgressView.animateShow();
        } else {
            lampPlayerProgressView.animateHide();
        }
    }

    /**
     * A show request makes both bars visible and hides them after 3 seconds. A hide request keeps
     * the progress bar; if the toolbar is hidden it is shown with the usual 3 second timeout, but
     * if it is already visible the hide message is sent with no delay. A tap therefore toggles the
     * toolbar.
     */
    public final void setToolbarShown(boolean show) {
        TGLog.d(TAG, "EVENT_PLAY_TOOBAR_HIDE7 show = " + show);
        long delayMillis = 3000L;
        if (show) {
            setToolbarVisibility(View.VISIBLE);
            setPlayerBarVisibility(View.VISIBLE);
        } else {
            setPlayerBarVisibility(View.VISIBLE);
            if (relToolbar.getVisibility() != View.VISIBLE) {
                setToolbarVisibility(View.VISIBLE);
            } else {
                delayMillis = 0;
            }
        }
        // The playback control view is always closed, and any earlier hide is replaced by the new
        // one.
        mPlayerView.hidePlayBackCtlView();
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, delayMillis);
        onScreenClick();
    }

    /**
     * Animates only on a real change, so repeated calls don't restart the animation.
     */
    public void setPlayerBarVisibility(int visibility) {
        if (lampPlayerProgressView.getVisibility() != visibility) {
            animatePlayerBar(visibility);
        }
    }

    /**
     * Showing slides the toolbar down over 240 ms. Hiding slides it up by its own height and sets
     * it INVISIBLE when the animation ends, which keeps its layout space. If the toolbar is not
     * visible, it is set INVISIBLE directly.
     */
    public void setToolbarVisibility(int visible) {
        if (visible == View.VISIBLE) {
            if (relToolbar.getVisibility() != View.VISIBLE) {
                relToolbar.animate()
                        .translationY(0)
                        .alpha(1.0f)
                        .setDuration(240)
                        .setListener(null)
                        .start();
                relToolbar.setVisibility(View.VISIBLE);
                llPlayerIcon.setVisibility(View.VISIBLE);
                TGLog.d("PassiveDeviceFragment", "showBanner6");
            }
        } else {
            if (relToolbar.getVisibility() == View.VISIBLE) {
                relToolbar.animate()
                        .translationY(-relToolbar.getHeight())
                        .setDuration(240)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                relToolbar.setVisibility(View.INVISIBLE);
                            }
                        })
                        .start();
            } else {
                relToolbar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onScreenClick() {

    }

    /**
     * Clears the saving flag and returns the player's record UI to normal.
     */
    public final void onSaveFinished() {
        isSaving = false;
        mPlayerView.screenSaveEnd();
    }

    public final void onPreviousDayClick(View view) {
        selectDate(CalendarExtKt.getPreviousDay(currentDate));
    }

    /**
     * selectDate rejects days after today, so this does nothing when today is already shown.
     */
    public final void onNextDayClick(View view) {
        selectDate(CalendarExtKt.getNextDay(currentDate));
    }

    /**
     * Opens the dialog on currentDate, with this fragment as its host.
     */
    public void showCalendarDialog() {
        DeviceItemHelper.isSupportNewApp(mDeviceItem, true);
        calendarDialog.setSupportNewApp(false);
        calendarDialog.setSelectedDate(currentDate);
        calendarDialog.show(this);
    }

    public final void onCalendarClick(View view) {
        showCalendarDialog();
    }

    /**
     * The dialog is dismissed even when selectDate rejects the day.
     */
    public final void onCalendarDaySelected(CalendarDay date) {
        selectDate(date.getDate());
        calendarDialog.tryDismiss();
    }

    /**
     * True when currentDate is on or before the dialog's last lock date. It is false if either
     * date is null.
     */
    public boolean isDayLockedByCurrent() {
        LocalDate lockDate = calendarDialog.getLastLockDate();
        return this.currentDate != null && lockDate != null &&
                (this.currentDate.isBefore(lockDate) || this.currentDate.isEqual(lockDate));
    }

    /**
     * A null or future day is ignored. Otherwise the next-day button, mRecordDay and the MM-dd
     * label are updated, and records are reloaded only if the new day is not locked. For example,
     * with a lock date three days back, stepping to four days back changes the label but loads
     * nothing.
     */
    private void selectDate(LocalDate day) {
        if (day != null && (!day.isAfter(LocalDate.now()))) {
            this.currentDate = day;
            updateNextDayEnabled();
            mRecordDay = this.currentDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
            recordDayText.setText(this.currentDate.format(DateTimeFormatter.ofPattern("MM-dd")));
            if (!isDayLockedByCurrent()) {
                onCalendarDateChanged();
            }
        }
    }

    public void onCalendarDateChanged() {
        refreshRecordList();
    }

    private void refreshRecordList() {
        // Removes every pending callback and message on the shared main handler, not only this
        // fragment's, before fetching the new day.
        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
        if (mDeviceUIHelper != null) {
            mDeviceUIHelper.setIsScrolled(true);
        }
        setSelectedDay();
    }

    /**
     * The next-day button is disabled when currentDate is today or later, and enabled when
     * currentDate is null.
     */
    private void updateNextDayEnabled() {
        boolean atToday = currentDate != null && (LocalDate.now().isEqual(currentDate) || currentDate.isAfter(LocalDate.now()));
        nextDayButton.setEnabled(!atToday);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedDay() {
        if (mDeviceItem != null) {
            getRecordList(mDeviceItem.id, currentDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")), false);
        }
    }

    /**
     * fetchMoreData is false when a fresh day is selected. The body is empty here.
     */
    public void getRecordList(long deviceid, String date, boolean fetchMoreData) {

    }

    @Override
    public void onMuteOnClick() {
        isMuteOn = !isMuteOn;
        updateMuteIcon(isMuteOn);
        TGLog.d(TAG, "onMuteOnClick" + isMuteOn);
        if (mPlayerView != null) {
            mPlayerView.setLampMuteOn(isMuteOn);
        }
        PreferenceUtil.setBoolean(getContext(), mDeviceItem.uuid + KEY_MUTE_ON, isMuteOn);
        reToolbarHide();
    }

    public void onPlayerPause() {
        // Ignored while the replay banner or the loading overlay is visible, so a finished or
        // loading clip can't be paused.
        if (relativeLayout.getVisibility() == View.VISIBLE || mPlayerView.getLoadingVisibility() == View.VISIBLE) {
            return;
        }
        // The progress view's pause flag is toggled first, and its new value decides whether to
        // pause or resume.
        lampPlayerProgressView.setPause(!lampPlayerProgressView.isPause());
        if (lampPlayerProgressView.isPause()) {
            pause();
        } else {
            resume();
        }
    }

    /**
     * Also ends a recording in progress, because a paused player has nothing left to record.
     */
    private void pause() {
        if (mPlayerView != null) {
            mPlayerView.getPlayerView().pause();
        }
        stopRecordingIfSaving();
    }

    private void resume() {
        if (mPlayerView != null) {
            mPlayerView.getPlayerView().resume();
            mPlayerView.screenSaveEnd();
        }
    }

    /**
     * The record is ended right away, and onSaveFinished is posted to the UI thread because it
     * touches the player views.
     */
    public final void stopRecordingIfSaving() {
        if (isSaving) {
            mPlayerView.recordEnd();
            TGThreadPool.executeOnUiThread(this::onSaveFinished);
        }
    }

    /**
     * Offset in the clip to start from. Here it only clears the current playback.
     */
    public void onItemClick(int position, long timestamp, boolean isReplayTs) {
        resetPlayerData();
    }

    public final void resetPlayerData() {
        TGLog.d("PassiveDeviceFragment", "showBanner8");
        clearPlayerData();
    }

    @Override
    public void onScreenCapClick() {
        TGLog.d("onScreenCapClick");
    }

    @Override
    public void onScreenFullClick() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (mPlayerView != null) {
            mPlayerView.screenFullPlay();
        }
    }

    @Override
    public void onScreenShotResult(boolean success) {
        reToolbarHide();
        if (success) {
            TGToast.showToast(R.string.picture_saved_successfully);
            mHandler.sendEmptyMessageDelayed(5, 3000);
        } else {
            TGToast.showToast(R.string.picture_saved_failed);
        }
    }

    /**
     * Must run before playback starts, as fillPage does; each call replaces the player's
     * listeners. Player callbacks post their view work to the UI thread, since the views are
     * touched inside.
     */
    public void setListener() {
        mPlayerView.setCameraType(2, mDeviceItem);
        mPlayerView.setPlayerViewClickListener(this);
        mPlayerView.setOnMediaPlayListener(new OnMediaPlayListener() {
            @Override
            public void onMediaPlayChanged(boolean playStart) {
                TGLog.d(TAG, "mPlayerView onMediaPlayChanged isStart = " + playStart);
                TGLog.d(TAG, "mPlayerView onMediaPlayChanged mPlayerFinished = " + mPlayerFinished);
                if (!playStart && !mPlayerFinished) {
                    TGLog.d(TAG, "getVideoBufferSize = " + mPlayerView.getPlayerView().getVideoBufferSize());
                }
                TGThreadPool.executeOnUiThread(() -> {
                    mPlayerStarted = playStart;
                    // After the download has finished, a start hides the banner. A stop that is
                    // neither caused by dragging nor by a pause counts as the end: the banner
                    // shows, and the progress bar is marked finished and hidden along with the
                    // toolbar.
                    if (mPlayerFinished) {
                        TGLog.d(TAG, "relativeLayout visible isStart " + playStart);
                        if (playStart) {
                            relativeLayout.setVisibility(View.GONE);
                            TGLog.d("autoCameraLoading3");
                        } else if (!lampPlayerProgressView.getTrackingTouch() && !mPlayerView.getPlayerView().isVideoPause()) {
                            TGLog.d(TAG, "==========2");
                            relativeLayout.setVisibility(View.VISIBLE);
                            lampPlayerProgressView.setFinished();
                            lampPlayerProgressView.setVisibility(View.GONE);
                            relToolbar.setVisibility(View.GONE);
                            relToolbar.animate()
                                    .translationY(-relToolbar.getHeight())
                                    .setDuration(0)
                                    .setListener(null)
                                    .start();
                        }
                    } else {
                        // Before the download has finished, a stop means data ran out, so the
                        // loading state is shown unless the user paused.
                        if (!playStart) {
                            TGLog.d(TAG, "mPlayerView onMediaPlayChanged isStart ===== false" + mPlayerView.getPlayerView().getVideoBufferSize());
                            relativeLayout.setVisibility(View.GONE);
                            TGLog.d("autoCameraLoading4");
                            acCameraShowErrorView.setVisibility(View.GONE);
                            if (!lampPlayerProgressView.isPause()) {
                                autoCameraLoading();
                            }
                        }
                    }
                });
            }

            @Override
            public void onMediaPlayFirstTimestamp(long system) {
                TGLog.d(TAG, "mPlayerView onMediaPlayFirstTimestamp pts = " + system);
                TGThreadPool.executeOnUiThread(() -> {
                    if (mPlayerView.getLoadingVisibility() == View.VISIBLE) {
                        mPlayerView.setLoadingVisibility(View.GONE);
                        relToolbar.setVisibility(View.GONE);
                        relToolbar.animate()
                                .translationY(-relToolbar.getHeight())
                                .setDuration(0)
                                .setListener(null)
                                .start();
                    }
                    lampPlayerProgressView.setProgress(system);
                });
            }

            @Override
            public void onMediaPlayUpdated(long pts) {
                TGLog.d(TAG, "mPlayerView onMediaPlayUpdated pts = " + pts);
                TGThreadPool.executeOnUiThread(() -> {
                    if (mPlayerView.getLoadingVisibility() == View.VISIBLE) {
                        mPlayerView.setLoadingVisibility(View.GONE);
                        relToolbar.setVisibility(View.GONE);
                        relToolbar.animate()
                                .translationY(-relToolbar.getHeight())
                                .setDuration(0)
                                .setListener(null)
                                .start();
                        // When the first frame clears loading, the toolbar has just been set GONE,
                        // so setToolbarShown(false) shows it again with the 3 second timeout. The
                        // controls therefore appear briefly once playback starts.
                        if (!isPlayToolbarShow) {
                            setControlsVisible(VideoBaseFragment.this, false);
                            isPlayToolbarShow = false;
                        }
                    }
                    // Progress follows playback only while the user isn't dragging. A pts of 0
                    // returns from the lambda, which also skips the audio sync below.
                    if (!lampPlayerProgressView.getTrackingTouch()) {
                        relativeLayout.setVisibility(View.GONE);
                        TGLog.d("autoCameraLoading5");
                        if (pts == 0) return;
                        lampPlayerProgressView.setProgress(pts);
                    }
                    // Audio sync still runs during a drag for any non-zero pts.
                    if (pts != 0) {
                        mPlayerView.audioSyncPts(pts);
                    }
                });
            }

            @Override
            public void onMediaCloudPlayUpdated(long pts) {
                TGLog.d(TAG, "mPlayerView onMediaCloudPlayUpdated pts = " + pts);
                TGThreadPool.executeOnUiThread(() -> {
                    if (mPlayerView.getLoadingVisibility() == View.VISIBLE) {
                        mPlayerView.setLoadingVisibility(View.GONE);
                        relToolbar.setVisibility(View.GONE);
                        relToolbar.animate()
                                .translationY(-relToolbar.getHeight())
                                .setDuration(0)
                                .setListener(null)
                                .start();
                    }
                    lampPlayerProgressView.setProgress(pts);
                });
            }
        });
        mPlayerView.setOnScreencapListener(new OnScreencapListener() {
            @Override
            public void recordingUpdate(long sound) {
                if (isSaving) {
                    TGThreadPool.executeOnUiThread(() -> mPlayerView.recordingUpdate(sound));
                }
            }

            @Override
            public void recordEnd(boolean success) {
                if (success) {
                    TGToast.showToast(getString(R.string.record_save));
                }
                isSaving = false;
                mHandler.sendEmptyMessageDelayed(5, 3000);
                TGThreadPool.executeOnUiThread(() -> mPlayerView.screenSaveEnd());
                onScreenClick();
            }

            @Override
            public void recordStart(boolean isRecordStart) {
                isSaving = isRecordStart;
                reToolbarHide();
                if (isRecordStart) {
                    mPlayerView.recordingUpdate(0);
                } else {
                    mPlayerView.screenSaveEnd();
                }
            }
        });
        mPlayerView.setOnZoomViewListener(new OnZoomViewListener() {
            @Override
            public void onSingleClick(boolean status) {
                if (isValidClick()) {
                    setControlsVisible(VideoBaseFragment.this, status);
                }
            }

            @Override
            public void onScale(float factor) {
                mPlayerView.setUpdateViewSize(false);
                mHandler.removeMessages(3);
                mHandler.sendEmptyMessageDelayed(3, 3000);
            }

            @Override
            public boolean onDoubleClick(int delta) {
                return true;
            }
        });
        // This page offers no speed selector.
        mPlayerView.setSpeedVisibility(false);
    }

    /**
     * This and the following player callbacks up to onChangePlayerClick have empty bodies here.
     */
    @Override
    public void onPtzControlClick() {

    }

    @Override
    public void onWifiSettings() {

    }

    @Override
    public void onPlayBackControlClick() {

    }

    @Override
    public void onReconnectClick() {

    }

    @Override
    public void onShowNav(boolean show) {

    }

    @Override
    public void onOpenServe() {

    }

    @Override
    public void onShowBar() {

    }

    @Override
    public void onShowSpeed(List<String> speeds) {

    }

    @Override
    public void onSpeedClick(int speed) {

    }

    @Override
    public void onShowResolution(List<String> resolutions) {

    }

    @Override
    public void onSwitchPlayer(int index, boolean startPlayback) {

    }

    @Override
    public void setStreamCtrlCMD(int ch, int cmd) {

    }

    /** This page has no pan-tilt control of its own to show. */
    @Override
    public void setPtzControlViewVisible(boolean visible) {

    }

    @Override
    public void onCurrentResolutionChanged(int streamType, String resolution) {

    }

    @Override
    public void onResolutionChanged(int position, int mode) {

    }

    @Override
    public void showToolbarView() {

    }

    @Override
    public void onAdjustHeight(boolean top) {

    }

    @Override
    public void onHelpClick(boolean mute) {

    }

    @Override
    public void onMicphoneLandClick() {

    }

    @Override
    public void onDeviceOpenClick() {

    }

    @Override
    public void onLensesChanged(int id, boolean left) {

    }

    @Override
    public void onPortraitModeChanged(int id) {

    }

    @Override
    public void onChangePlayerClick() {

    }

    /**
     * Must run after initData, because setupCalendarData formats currentDate. It wires the day
     * label to the dialog, the arrows to one-day steps and the dialog's day clicks to
     * onCalendarDaySelected.
     */
    public void initCalendarView(View rootView) {
        calendarControlView = rootView.findViewById(com.tg.app.R.id.calendarControl);
        calendarControlView.setVisibility(View.VISIBLE);
        recordDayText = calendarControlView.findViewById(com.tg.message.R.id.recordDay);
        dateArrowView = calendarControlView.findViewById(com.tg.message.R.id.tv_message_filter_device_name_arrow);
        dateBackgroundView = calendarControlView.findViewById(com.tg.message.R.id.dateBg);
        recordDayText.setOnClickListener(this::onCalendarClick);
        lastDayButton = calendarControlView.findViewById(com.tg.message.R.id.lastDay);
        nextDayButton = calendarControlView.findViewById(com.tg.message.R.id.nextDay);
        lastDayButton.setOnClickListener(this::onPreviousDayClick);
        nextDayButton.setOnClickListener(this::onNextDayClick);
        mDisplayMode = calendarControlView.findViewById(com.tg.message.R.id.displayMode);
        calendarDialog.setOnCalendarDayClickListener(day -> {
            onCalendarDaySelected(day);
        });
        setupCalendarData();
    }

    /**
     * Shows currentDate as MM-dd and sets whether the next-day button is enabled.
     */
    public void setupCalendarData() {
        recordDayText.setText(currentDate.format(DateTimeFormatter.ofPattern("MM-dd")));
        updateNextDayEnabled();
    }

    /**
     * Looks up and wires the views the rest of the class uses, so it has to run before initData,
     * setListener and any playback. playHeight starts at the player_height dimension until
     * updatePlayHeight runs.
     */
    public void initView(View v) {
        mPlayerView = v.findViewById(com.tg.app.R.id.camera_view_player);
        mPlayerView.showPlayerTopInfoView(false);
        cameraRl = v.findViewById(com.tg.app.R.id.rel_camera_view_layout);
        playHeight = (int) getResources().getDimension(R.dimen.player_height);
        relativeLayout = v.findViewById(com.tg.app.R.id.replay_bg);
        textView = v.findViewById(com.tg.app.R.id.replay);
        textView.setOnClickListener(this::onReplayClick);
        TextView deviceName = v.findViewById(com.tg.app.R.id.tv_camera_view_device_name);
        if (mDeviceItem != null && !StringUtils.isEmpty(mDeviceItem.name)) {
            deviceName.setText(mDeviceItem.name);
        }
        llPlayerIcon = v.findViewById(com.tg.app.R.id.ll_lamp_player_left);
        acCameraShowErrorView = v.findViewById(com.tg.app.R.id.ll_playback_view_cloud_service_none);
        relToolbar = v.findViewById(com.tg.app.R.id.rl_camera_view_toolbar);
        lampPlayerProgressView = v.findViewById(com.tg.app.R.id.lamp_player_progress);
        lampPlayerProgressView.setOnRangeChangedListener(onRangeChangedListener);
        lampPlayerProgressView.getPlayerFull().setOnClickListener(this::onFullScreenButtonClick);
        lampPlayerProgressView.getPlayerPause().setOnClickListener(this::onPauseButtonClick);
        v.findViewById(com.tg.app.R.id.btn_camera_view_back_toolbar).setOnClickListener(this::onBackToolbarClick);
        mDeviceUIHelper.setPlaybackDisplay(1);
        mPlayerView.setDeviceUIHelper(mDeviceUIHelper);
        mPlayerView.setSpeed(1);
        mPlayerView.setVisibility(View.VISIBLE);
        acCameraShowErrorView.setVisibility(View.GONE);
        v.findViewById(com.tg.app.R.id.btn_lamp_player_screencap).setOnClickListener(this::onScreenCapButtonClick);
        v.findViewById(com.tg.app.R.id.btn_lamp_player_screenshot).setOnClickListener(this::onScreenshotClick);
        btnMute = v.findViewById(com.tg.app.R.id.btn_lamp_player_mute);
        btnMute.setOnClickListener(this::onMuteButtonClick);
        mPlayerView.setFrom("VIDEO_FROM");
    }

    @Override
    public void onStop() {
        super.onStop();
        TGLog.d(TAG, "onStop view");
    }

    @Override
    public void onPause() {
        TGLog.d(TAG, "lampVideoTabFr");
        super.onPause();
        pause();
    }

    /**
     * Resumes only if the user had not paused the clip themselves.
     */
    public void restart() {
        TGLog.d(TAG, "onRestart");
        if (lampPlayerProgressView != null) {
            if (!lampPlayerProgressView.isPause()) {
                resume();
            }
        }
    }

    @Override
    public void receiveAudioData(AVFrames avFrames) {
        mPlayerView.receiveAudioData(avFrames);
    }

    @Override
    public void receiveVideoData(AVFrames avFrames) {
        mPlayerView.receiveVideoData(avFrames);
    }

    @Override
    public void receiveSubVideoData(AVFrames avFrames) {
        TGThreadPool.executeOnUiThread(() -> receiveMiniVideoData(avFrames));
    }

    @Override
    public void onClick(View v) {
        DeviceHelper.openStudyAssistantService(mDeviceItem, getActivity());
    }

    public final void receiveMiniVideoData(AVFrames avFrames) {
        mPlayerView.receiveVideoMiniData(avFrames);
    }

    /**
     * If the event's startTime sits exactly at the end of its range, the replay banner is shown
     * and nothing is downloaded. Otherwise listeners are installed, a new downloader is created
     * for the event, both play flags are reset and the download starts.
     */
    public void fillPage(@NonNull LampEventMessageBean lampEventMessageBean) {
        LampVideoDownloader.StatusListener lampVideoDownloaderStatusListener = new LampVideoDownloader.StatusListener() {
            @Override
            public void onAudioDataDecoded(AVFrames avFrames) {
                TGLog.d(TAG, "onAudioDataDecoded === " + avFrames.getTimes());
                // Frames stamped before startTime are dropped, so playback begins at the requested
                // point. For example, with a startTime of 1030, frames stamped 1000 to 1029 never
                // reach the player.
                if (lampEventMessageBean.startTime <= avFrames.getTimes()) {
                    receiveAudioData(avFrames);
                }
            }

            @Override
            public void onVideoDataDecoded(AVFrames avFrames) {
                TGLog.d(TAG, "lampEventMessageBean.times = " + avFrames.getTimes() + ", type = " + avFrames.getSubType() + ", " + lampEventMessageBean.startTime);
                if (lampEventMessageBean.startTime <= avFrames.getTimes()) {
                    // Subtype 0 is the main stream; every other subtype goes to the mini player
                    // through the UI thread.
                    if (avFrames.getSubType() == 0) {
                        receiveVideoData(avFrames);
                    } else {
                        receiveSubVideoData(avFrames);
                    }
                }
            }

            @Override
            public void onDecodeFinished() {

            }

            @Override
            public void onStart() {
                acCameraShowErrorView.setVisibility(View.GONE);
                autoCameraLoading();
                if (lampEventMessageBean.startTime == 0) {
                    lampPlayerProgressView.setProgress(0);
                }
            }

            // Marks the download as finished and drops the loading overlay and toolbar at once.
            private void onPlayerFinished() {
                mPlayerFinished = true;
                mPlayerView.setLoadingVisibility(View.GONE);
                relToolbar.setVisibility(View.GONE);
                relToolbar.animate()
                        .translationY(-relToolbar.getHeight())
                        .setDuration(0)
                        .setListener(null)
                        .start();
            }

            // Acts only when playback never started and no video is buffered. The banner appears
            // only if the selected list entry has the finished event's start_ts and loading isn't
            // shown. The bar is marked finished and hidden either way.
            private void checkReplayVisible(@Nullable LampEventMessageBean finishedBean) {
                if (!mPlayerStarted && mPlayerView.getPlayerView().getVideoBufferSize() == 0) {
                    TGLog.d(TAG, "relativeLayout visible111 mPlayerStarted" + mPlayerStarted);
                    if (!lampPlayerProgressView.getTrackingTouch()) {
                        if (mPosition != -1 && mPosition < lampEventMessageBeanList.size()) {
                            LampEventMessageBean lampEventMessageBean = lampEventMessageBeanList.get(mPosition);
                            if (lampEventMessageBean != null) {
                                if (finishedBean != null && lampEventMessageBean.start_ts == finishedBean.start_ts) {
                                    if (mPlayerView.getLoadingVisibility() != View.VISIBLE) {
                                        TGLog.d(TAG, "==========1");
                                        relativeLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                    lampPlayerProgressView.setFinished();
                    lampPlayerProgressView.setVisibility(View.GONE);
                    relToolbar.setVisibility(View.GONE);
                    relToolbar.animate()
                            .translationY(-relToolbar.getHeight())
                            .setDuration(0)
                            .setListener(null)
                            .start();
                }
            }

            @Override
            public void onDownloadFinished() {
                TGLog.d(TAG, "mPlayerView onMediaPlayChanged isStart onDownloadFinished");
                TGThreadPool.executeOnUiThread(this::onPlayerFinished);
                TGThreadPool.executeOnUiThreadDelayed(() -> {
                    checkReplayVisible(lampEventMessageBean);
                }, 500);
            }
        };
        // Event fields are copied into a message item, and a holder is created for it.
        MessageDataBean.ItemsBean msgItem = new MessageDataBean.ItemsBean();
        msgItem.setUuid(mDeviceItem.uuid);
        msgItem.setDevice_id(String.valueOf(mDeviceItem.id));
        msgItem.setOssId(lampEventMessageBean.ossid);
        msgItem.setImage_path(lampEventMessageBean.getImage_path());
        msgItem.setStart_time(String.valueOf(lampEventMessageBean.start_ts));
        MessageDataHolder messageDataHolder = new MessageDataHolder(getContext());
        messageDataHolder.setEventMessage(msgItem);
        TGLog.d(TAG, "start_ts = " + lampEventMessageBean.start_ts + ", endTs = " + lampEventMessageBean.end_ts);
        // The seek range runs from the event's start to its end timestamp.
        lampPlayerProgressView.setRange(lampEventMessageBean.start_ts, lampEventMessageBean.end_ts);
        TGLog.d(TAG, "startTime = " + lampEventMessageBean.startTime + ", getMaxProgress = " + lampPlayerProgressView.getMaxProgress());
        if (lampEventMessageBean.startTime == 0) {
            lampPlayerProgressView.setProgress(0);
        } else {
            // For example, with start_ts 1000 and a max progress of 60, a startTime of 1060 gives
            // a diff of 60, so the clip counts as already played.
            long diff = lampEventMessageBean.startTime - lampPlayerProgressView.getStartTs();
            if (diff == lampPlayerProgressView.getMaxProgress()) {
                // already at the end: show replay instead of downloading
                TGLog.d(TAG, "==========3");
                relativeLayout.setVisibility(View.VISIBLE);
                TGLog.d(TAG, "relativeLayout visible222");
                mPlayerView.setLoadingVisibility(View.GONE);
                lampPlayerProgressView.setFinished();
                lampPlayerProgressView.setVisibility(View.GONE);
                relToolbar.setVisibility(View.GONE);
                relToolbar.animate()
                        .translationY(-relToolbar.getHeight())
                        .setDuration(0)
                        .setListener(null)
                        .start();
                return;
            }
        }
        // Listeners go in before the downloader exists, so no callback is missed.
        setListener();
        lampVideoDownloader = new LampVideoDownloader(mDeviceItem.des_key, mDeviceItem.id, lampEventMessageBean, getContext(), lampVideoDownloaderStatusListener);
        relativeLayout.setVisibility(View.GONE);
        TGLog.d("autoCameraLoading2");
        // Both flags are reset so the play callbacks treat this as a new clip.
        mPlayerFinished = false;
        mPlayerStarted = false;
        lampVideoDownloader.start();
    }

    /**
     * A picture-in-picture player uses its mini decoder; any other player uses the main media
     * sync.
     */
    private VideoDecoder getVideoDecoder() {
        return mPlayerView.getPlayerView() instanceof CameraPlayerPiPView ?
                ((CameraPlayerPiPView) mPlayerView.getPlayerView()).getMediaSyncMini() :
                mPlayerView.getMediaSync();
    }

    /**
     * Only runs when no feature was found. The abilities JSON object is flattened into a map from
     * keys to string values, and a feature is built from it only if at least one key was read. A
     * parse failure is logged and leaves the feature null.
     */
    public final void parseServerDeviceFeature() {
        if (mDeviceFeature != null) {
            TGLog.i(TAG, "[parseServerDeviceFeature] skip.");
            return;
        }
        if (mDeviceItem != null && !TextUtils.isEmpty(mDeviceItem.abilities)) {
            TGLog.i(TAG, "[parseServerDeviceFeature] mDeviceItem.abilities = " + mDeviceItem.abilities);
            HashMap<String, String> nap = new HashMap<>();
            try {
                JSONObject retJson = JSON.parseObject(mDeviceItem.abilities);
                if ((retJson != null) && (retJson.keySet() != null)) {
                    for (String k : retJson.keySet()) {
                        // Each top-level value is taken as a string, so nested objects are kept in
                        // their JSON text form.
                        nap.put(k, retJson.getString(k));
                    }
                }
                TGLog.i(TAG, "[parseServerDeviceFeature] device feature parse ret = " + retJson);
            } catch (Throwable ex) {
                TGLog.e(TAG, "[parseServerDeviceFeature] device feature parse error: " + ex.toString());
            }
            if (nap.size() > 0) {
                TGLog.i(TAG, "[parseServerDeviceFeature] nap = " + nap);
                DeviceFeatureSettings.DeviceFeatureSettingsResp resp = new DeviceFeatureSettings.DeviceFeatureSettingsResp();
                resp.uuid = mDeviceItem.uuid;
                resp.feature = nap;
                mDeviceFeature = DeviceFeature.newDeviceFeature(resp);
            }
        }
    }

    /**
     * Reads only the presetPos flag, and is false when there is no feature.
     */
    public boolean isSupportPresetPointNotMultiChannels() {
        return mDeviceFeature != null && mDeviceFeature.presetPos;
    }

    /**
     * Starts from the player_height dimension and uses the helper's playback height when vertical
     * multi-channel playback is supported. The chosen height is then applied to the container.
     */
    public final void updatePlayHeight() {
        playHeight = (int) getResources().getDimension(R.dimen.player_height);
        TGLog.d("CameraPlayerView", "playHeight playHeight = " + playHeight + ",supportMultiChannelsPlaybackVertical = "  + CameraViewHelper.supportMultiChannelsPlaybackVertical(mDeviceFeature, mDeviceItem, getActivity()));
        if (CameraViewHelper.supportMultiChannelsPlaybackVertical(mDeviceFeature, mDeviceItem, getActivity())) {
            playHeight = CameraViewHelper.getPlaybackHeight(mDeviceFeature, mDeviceItem, getActivity());
        }
        applyCameraViewHeight(playHeight);
    }
}
