/*
 * Plays back one recorded device event inside a camera player view and manages the controls around
 * it: the toolbar, the replay overlay, the mute state, recording and the selected day. onCreate
 * resolves the device and its feature set from the arguments. initView, initData and
 * initCalendarView bind views, restore state and pick the start day, and setSelectedDay passes
 * that day to the getRecordList hook. fillPage starts a LampVideoDownloader whose decoded frames
 * reach the player through receiveAudioData, receiveVideoData and receiveSubVideoData, while the
 * listeners from setListener turn player events into overlay and toolbar changes. Timed UI work
 * goes through mHandler message codes, and orientation changes re-lay out the player through
 * setupSurfaceView.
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
import com.tg.message.adapter.MessageDateAdapter;
import com.tg.message.msg.MessageDataHolder;
import com.tg.message.msg.ServiceInfoHelper;

import io.objectbox.Box;

import com.tg.app.LampVideoDownloader;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class VideoMultiBaseFragment extends BaseFragment implements View.OnClickListener, ACCameraPlayerView.ACCameraPlayerViewClickListener, OnICameraAVListener {

    /**
     * Tag shared by most log calls here; some calls use other literal tags, so a log filter on
     * this one alone misses them.
     */
    public static final String TAG = "VideoMultiBaseFragment";
    /**
     * Argument key for the number of days; onCreate reads it with getInt, so a bundle without it
     * leaves dayOfAgo at 0, not at the field's default of 7.
     */
    public static final String KEY_DAY_OF_AGO = "key_day_of_ago";
    /**
     * Argument key for a day offset added to today in initData; it is optional and read with a
     * default of 0, so only the three-argument newBundle changes the start day.
     */
    public static final String KEY_WEEK_INDEX = "KEY_WEEK_INDEX";
    protected ACCameraPlayerView mPlayerView;
    protected DeviceFeature mDeviceFeature;
    protected DeviceItem mDeviceItem;
    protected boolean isPlayToolbarShow = false;
    protected String mRecordDay;
    protected boolean mPlayerFinished = false;
    protected boolean mPlayerStarted = false;
    protected RecyclerView mDateStudyVideoRecyclerView;
    protected LinearLayout mDateRecyclerView;
    protected LinearLayout llPlayerIcon;
    protected DeviceUIHelper mDeviceUIHelper = new DeviceUIHelper();
    /**
     * Index into lampEventMessageBeanList of the selected event; -1 means none is selected, and
     * the replay check in onDownloadFinished skips its list lookup in that case.
     */
    protected int mPosition = -1;
    protected boolean mIsLandscape = false;
    protected TimeZone mTimeZone;

    protected PullLoadMoreRecyclerView pullLoadMoreRecyclerView;
    protected LinearLayout emptyDataLayout;
    protected ACCameraShowErrorView acCameraShowErrorView;
    protected boolean isMuteOn = false;
    protected RelativeLayout cameraRl;
    protected RelativeLayout relativeLayout;
    protected TextView textView;
    protected ImageButton btnMute;
    /**
     * Height in pixels last given to the camera container; updatePlayerHeight and computeDifHeight
     * both overwrite it, so its value depends on which of them ran last.
     */
    protected int playHeight = 0;
    /**
     * Appended to the device uuid to form a per-device preference key, so a uuid "abc" stores its
     * mute flag under "abclamp_key_mute_on" and devices never share the setting.
     */
    public static final String KEY_MUTE_ON = "lamp_key_mute_on";
    /**
     * Replaced in onCreate whenever arguments exist, so this default survives only for a fragment
     * created without arguments.
     */
    protected int dayOfAgo = 7;
    /**
     * Day offset from today used by initData; 0 starts on today and -1 on yesterday.
     */
    protected int weekIndex = 0;
    protected int page = 1;
    protected LampEventMessageBean lampEventReplayMessageBean;
    protected final List<WheelData> wheelData = new ArrayList<>();
    protected final List<LampEventMessageBean> lampEventMessageBeanList = new ArrayList<>();
    protected MessageDateAdapter messageDateAdapter;
    /**
     * True while a recording is in progress; it is set by recordStart, cleared by recordEnd and
     * onRecordSaveEnd, and checked by pause so that leaving the screen closes an open recording.
     */
    protected boolean isSaving;
    protected LampVideoDownloader lampVideoDownloader;

    public View calendarControlView;
    public TextView recordDayText;
    public ImageView recordDayArrow;
    public View dateBgView;
    /**
     * A single dialog instance is kept and reused, so the listener installed in initCalendarView
     * and the lock date read in isDayLockedByCurrent belong to the same object.
     */
    public final CalendarDialog calendarDialog = new CalendarDialog();
    public ImageView nextDayButton;
    public ImageView lastDayButton;
    public ImageView mDisplayMode;

    /**
     * The day whose records are shown; initData sets it, and it must be set before
     * initCalendarView or setSelectedDay runs, because both format it without a null check.
     */
    public LocalDate currentDate;

    public RelativeLayout relToolbar;

    /**
     * Builds arguments without a week index, so onCreate falls back to an offset of 0 and the view
     * starts on today.
     */
    public static Bundle newBundle(DeviceItem deviceItem, int dayOfAgo) {
        Bundle args = new Bundle();
        args.putParcelable("ext_device_info", deviceItem);
        args.putInt(KEY_DAY_OF_AGO, dayOfAgo);

        return args;
    }

    public static VideoMultiBaseFragment newInstance(DeviceItem deviceItem, int dayOfAgo) {
        VideoMultiBaseFragment pasFragment = new VideoMultiBaseFragment();
        pasFragment.setArguments(newBundle(deviceItem, dayOfAgo));

        return pasFragment;
    }

    /**
     * Same as the two-argument form but adds a day offset, so index -2 makes initData open the day
     * before yesterday.
     */
    public static Bundle newBundle(DeviceItem deviceItem, int dayOfAgo, int index) {
        Bundle args = new Bundle();
        args.putParcelable("ext_device_info", deviceItem);
        args.putInt(KEY_DAY_OF_AGO, dayOfAgo);
        args.putInt(KEY_WEEK_INDEX, index);

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The device argument must be present: the feature lookup below reads mDeviceItem.uuid
        // without a null check.
        if (getArguments() != null) {
            mDeviceItem = getArguments().getParcelable("ext_device_info");
            // Feature lookup order: the local ObjectBox record for this uuid, then
            // DeviceFeatureHelper, then (in parseServerDeviceFeature) the device's abilities JSON.
            // If the box is null, only the ObjectBox lookup is skipped. A found feature is also
            // published globally as "cur_device_feature".
            Box<DeviceFeature> deviceFeatureBox = DeviceFeatureObjectBox.getDeviceFeature();
            if (deviceFeatureBox != null) {
                mDeviceFeature = deviceFeatureBox.query(DeviceFeature_.uuid.equal(mDeviceItem.uuid)).build().findFirst();
            }
            if (mDeviceFeature == null) {
                mDeviceFeature = DeviceFeatureHelper.getDeviceFeatureByDevice(mDeviceItem);
            }
            if (mDeviceFeature != null) {
                TGApplicationBase.getInstance().putGlobalObject("cur_device_feature", mDeviceFeature);
            }
            // Read after the feature lookup, so a missing day-count key yields 0 without affecting
            // which feature is found.
            dayOfAgo = getArguments().getInt(KEY_DAY_OF_AGO);
            weekIndex = getArguments().getInt(KEY_WEEK_INDEX, 0);
        }
        // Runs after the lookups above and parses the device's abilities JSON only when neither
        // lookup found a feature, so a stored feature always takes precedence over the JSON.
        parseServerDeviceFeature();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TGLog.d(TAG, "onDestroy");
        // Listeners are removed before stopping media sync so that no stop-time playback callback
        // reaches a fragment that is being destroyed.
        if (mPlayerView != null) {
            clearListener();
            mPlayerView.getPlayerView().mediaSyncStop();
        }
        // clear, then destroy, then null, so a later clearPlayerData or onDestroy sees no
        // downloader and skips releasing it again.
        if (lampVideoDownloader != null) {
            lampVideoDownloader.clear();
            lampVideoDownloader.destroy();
            lampVideoDownloader = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TGLog.d(TAG, "onDestroyView");
        // Unlike onDestroy and clearPlayerData, this only calls destroy and keeps the reference,
        // so onDestroy will still find the downloader and run clear and destroy on it.
        if (lampVideoDownloader != null) {
            lampVideoDownloader.destroy();
        }

    }

    /**
     * Base behaviour ignores the position, start time and flag and only tears playback down
     * through resetPlayer; onReplayClick also routes here with the current mPosition.
     */
    public void onItemClick(int position, long startTime, boolean isStart) {
        resetPlayer();
    }

    private void resetPlayer() {
        TGLog.d("PassiveDeviceFragment", "showBanner8");
        clearPlayerData();
    }

    @Override
    public void onScreenShotResult(boolean success) {
        // The toolbar hide timer restarts on either outcome; only success also schedules message
        // 5, which hides the capture thumbnail three seconds later.
        reToolbarHide();
        if (success) {
            TGToast.showToast(R.string.picture_saved_successfully);
            mHandler.sendEmptyMessageDelayed(5, 3000);
        } else {
            TGToast.showToast(R.string.picture_saved_failed);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change, including ones that leave the orientation as it was, runs
        // the full re-layout in setupSurfaceView.
        setupSurfaceView(newConfig.orientation);
    }

    /**
     * mDateRecyclerView, cameraRl and mPlayerView are used without null checks here, so initView
     * must have run and mDateRecyclerView must be assigned before an orientation change arrives.
     */
    public void setupSurfaceView(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIsLandscape = true;
        } else {
            mIsLandscape = false;
        }
        // Landscape hides the date and video lists and lets the camera container fill the window,
        // so the player takes the whole screen with no bottom margin.
        if (mIsLandscape) {
            //设置成全屏
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            mDateRecyclerView.setVisibility(View.GONE);
            if (mDateStudyVideoRecyclerView != null) {
                mDateStudyVideoRecyclerView.setVisibility(View.GONE);
            }
            if (pullLoadMoreRecyclerView != null) {
                pullLoadMoreRecyclerView.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams cameraParams = cameraRl.getLayoutParams();
            cameraParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            cameraParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            cameraRl.setLayoutParams(cameraParams);

            RelativeLayout.LayoutParams playerParams = (RelativeLayout.LayoutParams) mPlayerView.getLayoutParams();
            playerParams.bottomMargin = 0;
            mPlayerView.setLayoutParams(playerParams);
            mPlayerView.requestLayout();
        } else {
            // Portrait undoes the fullscreen flags and brings back the lists hidden in landscape
            // before the container height is recalculated.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            mDateRecyclerView.setVisibility(View.VISIBLE);
            if (mDateStudyVideoRecyclerView != null) {
                mDateStudyVideoRecyclerView.setVisibility(View.VISIBLE);
            }
            if (pullLoadMoreRecyclerView != null) {
                pullLoadMoreRecyclerView.setVisibility(View.VISIBLE);
            }
            ViewGroup.LayoutParams cameraParams = cameraRl.getLayoutParams();
            cameraParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Called for its side effects on playHeight and difHeight; the container height set
            // just after comes from getPlaybackHeight, not from computeDifHeight.
            computeDifHeight();
            int height = CameraViewHelper.getPlaybackHeight(mDeviceFeature, mDeviceItem, (Activity) getActivity());
            cameraParams.height = height;
            cameraRl.setLayoutParams(cameraParams);
            mPlayerView.setCameraViewSize(cameraParams.height);

            ConstraintLayout.LayoutParams playerParams = new ConstraintLayout.LayoutParams(0, 0);
            playerParams.bottomToBottom = 0;
            playerParams.topToBottom = com.tg.app.R.id.rel_camera_view_layout;
            playerParams.rightToRight = 0;
            playerParams.leftToLeft = 0;
            playerParams.width = 0;

            // Re-applying the player's own layout params together with requestLayout makes it
            // measure again against the container height set above.
            RelativeLayout.LayoutParams playerParams2 = (RelativeLayout.LayoutParams) mPlayerView.getLayoutParams();
            mPlayerView.setLayoutParams(playerParams2);
            mPlayerView.requestLayout();
            ViewGroup.LayoutParams cameraParams2 = cameraRl.getLayoutParams();
            TGLog.i("CameraPlayerView", "height=" + cameraParams2.height + ", w = " + cameraParams2.width);
        }
        // Runs for both orientations after the layout params are applied, so the player reacts to
        // the new container size rather than the old one.
        mPlayerView.onOrientationChanged(orientation, true, true);
    }

    /**
     * difHeight is the space left over after the standard player height and 50dp; for example, a
     * 1730px maximum with a 700px dimen at density 3 gives 1730 - 700 - 150 = 880.
     */
    private void computeDifHeight() {
        playHeight = computeMaxPlayerHeight();
        TGLog.d("CameraPlayerView", "playHeight playHeight = " + playHeight);
        difHeight = (int) (playHeight - getResources().getDimension(R.dimen.player_height) - DimenUtil.dp2px(getActivity(), 50));
        TGLog.d("difHeight = " + difHeight);
    }

    public int savedCameraHeight;
    public int difHeight;

    /**
     * Picks the decoder that should be acted on: the mini-window decoder when the player view is a
     * picture-in-picture view, otherwise the player's main decoder.
     */
    private VideoDecoder getActiveMediaSync() {
        if (mPlayerView.getPlayerView() instanceof CameraPlayerPiPView) {
            return ((CameraPlayerPiPView) mPlayerView.getPlayerView()).getMediaSyncMini();
        } else {
            return mPlayerView.getMediaSync();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TGLog.d(TAG, "h = " + requireActivity().getResources().getDisplayMetrics().heightPixels + ", h1 = " + DimenUtil.dp2px(requireContext(), 640));
        // The portrait height is recomputed on every resume, since the landscape layout set by
        // setupSurfaceView leaves the container at match_parent.
        if (!mIsLandscape) {
            updatePlayerHeight();
        }
        // The service status is refreshed only in portrait and only for a device with a non-empty
        // uuid; the reply arrives asynchronously and may call updateServiceUI.
        if (!mIsLandscape && mDeviceItem != null && !StringUtils.isEmpty(mDeviceItem.uuid)) {
            queryServiceStatus(mDeviceItem.uuid);
        }
    }

    @Override
    public void onPause() {
        TGLog.d("VideoMultiBaseFragment", "lampVideoTabFr");
        super.onPause();
        pause();
    }

    /**
     * Pausing also ends an open recording, so the saved clip stops at the moment the fragment left
     * the foreground.
     */
    private void pause() {
        if (mPlayerView != null) {
            mPlayerView.getPlayerView().pause();
        }
        endRecordingIfSaving();
    }

    private void onRecordSaveEnd() {
        isSaving = false;
        mPlayerView.screenSaveEnd();
    }

    /**
     * recordEnd runs on the calling thread while the UI reset is posted to the UI thread, so
     * isSaving stays true until that posted task runs.
     */
    private void endRecordingIfSaving() {
        if (isSaving) {
            mPlayerView.recordEnd();
            TGThreadPool.executeOnUiThread(this::onRecordSaveEnd);
        }
    }

    public void restart() {
        TGLog.d(TAG, "onRestart");
        resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        TGLog.d(TAG, "onStop view");

    }

    /**
     * Resuming also calls screenSaveEnd, which puts the save controls back to their idle state
     * after pause ended a recording.
     */
    private void resume() {
        if (mPlayerView != null) {
            mPlayerView.getPlayerView().resume();
            mPlayerView.screenSaveEnd();
        }
    }

    /**
     * Message 1 is the toolbar auto-hide; removing any pending one first means each user action
     * pushes the hide three seconds into the future instead of stacking timers.
     */
    public void reToolbarHide() {
        TGLog.d("EVENT_PLAY_TOOBAR_HIDE2");
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 3000);
    }


    @Override
    public void onScreenCapClick() {
        TGLog.d("onScreenCapClick");
    }

    /**
     * 全屏
     */
    @Override
    public void onScreenFullClick() {
        // Only the requested orientation is changed here; the layout changes come later, when the
        // resulting configuration change reaches onConfigurationChanged and setupSurfaceView.
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(mIsLandscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (mPlayerView != null) {
            mPlayerView.screenFullPlay();
        }
    }

    @Override
    public void onPlayBackControlClick() {

    }

    @Override
    public void onChangePlayerClick() {

    }

    @Override
    public void onPtzControlClick() {
    }


    @Override
    public void onScreenClick() {

    }

    @Override
    public void onSpeedClick(int speed) {

    }

    @Override
    public void onWifiSettings() {

    }

    @Override
    public void onOpenServe() {

    }

    @Override
    public void onHelpClick(boolean isPlaying) {

    }

    @Override
    public void onShowBar() {

    }

    @Override
    public void showToolbarView() {

    }

    /**
     * For show=true, or for show=false while the toolbar is hidden, the toolbar appears and hides
     * after 3000 ms; for show=false while it is visible the delay stays 0, so message 1 hides it
     * at once if the player status is 0.
     */
    private void toggleToolbar(boolean show) {
        TGLog.d("VideoMultiBaseFragment", "EVENT_PLAY_TOOBAR_HIDE7" + " show = " + show);
        long delay = 0;

        if (show) {
            setToolbarVisibility(View.VISIBLE);
            delay = 3000;
        } else {
            if (relToolbar.getVisibility() != View.VISIBLE) {
                setToolbarVisibility(View.VISIBLE);
                delay = 3000;
            }
        }
        mPlayerView.hidePlayBackCtlView();

        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, delay);

        onScreenClick();
    }


    /**
     * Showing and hiding both take effect only when the visibility really changes, so repeated
     * calls start no new animation.
     */
    public void setToolbarVisibility(int videoVisibility) {
        if (videoVisibility == View.VISIBLE) {
            if (relToolbar.getVisibility() != View.VISIBLE) {
                relToolbar.animate().translationY(0).alpha(1.0f)
                        .setDuration(240)
                        .setListener(null).start();

                relToolbar.setVisibility(View.VISIBLE);
                TGLog.d("PassiveDeviceFragment", "showBanner6");
            }
        } else {
            // Hiding slides the toolbar up by its own height over 240 ms and marks it INVISIBLE
            // only when the animation ends, so it stays clickable while it moves.
            if (relToolbar.getVisibility() == View.VISIBLE) {
                relToolbar.animate().translationY(-relToolbar.getHeight())
                        .setDuration(240)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                relToolbar.setVisibility(View.INVISIBLE);
                            }
                        }).start();
            } else {
                // Without an animation to wait for, an already hidden or GONE toolbar is simply
                // set to INVISIBLE.
                relToolbar.setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * Starts from the standard player height and replaces it with the vertical multi-channel
     * playback height only when CameraViewHelper says that mode applies to this device and
     * feature.
     */
    private void updatePlayerHeight() {
        playHeight = (int) getResources().getDimension(R.dimen.player_height);
        TGLog.d("CameraPlayerView", "playHeight playHeight = " + playHeight + ",supportMultiChannelsPlaybackVertical = " + CameraViewHelper.supportMultiChannelsPlaybackVertical(mDeviceFeature, mDeviceItem, (Activity) getActivity()));
        if (CameraViewHelper.supportMultiChannelsPlaybackVertical(mDeviceFeature, mDeviceItem, (Activity) getActivity())) {
            playHeight = CameraViewHelper.getPlaybackHeight(mDeviceFeature, mDeviceItem, (Activity) getActivity());
        }
        setCameraViewHeight(playHeight);
    }


    /**
     * The old container height is kept in savedCameraHeight before it is replaced, and the player
     * learns the new size before the params are applied to the container.
     */
    private void setCameraViewHeight(int playHeight) {
        ViewGroup.LayoutParams params = cameraRl.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        savedCameraHeight = params.height;
        params.height = playHeight;
        TGLog.d("CameraPlayerView", "setCameraViewHeight playHeight = " + playHeight);
        mPlayerView.setCameraViewSize(params.height);
        mPlayerView.updateCameraViewSize();
        cameraRl.setLayoutParams(params);
    }

    private void setReplayText(String text) {
        textView.setText(text);
        // The replay label gets normal 14sp text, and any other text gets bold 20sp; the
        // comparison ignores case.
        if (StringUtils.equalsIgnoreCase(text, ResourcesUtil.getString(R.string.message_play_replay))) {
            textView.setTypeface(null, Typeface.NORMAL);
            textView.setTextSize(14);
            return;
        }
        textView.setTypeface(null, Typeface.BOLD);
        textView.setTextSize(20);
    }

    @Override
    public void onShowNav(boolean isPlaying) {
    }

    @Override
    public void onMuteOnClick() {
        // The new state is shown, pushed to the player and saved under the per-device key, so
        // initData restores it next time; mDeviceItem must be non-null for the key.
        isMuteOn = !isMuteOn;
        setMuteIcon(isMuteOn);
        TGLog.d(TAG, "onMuteOnClick" + isMuteOn);
        if (mPlayerView != null) {
            mPlayerView.setLampMuteOn(isMuteOn);
        }
        // Saved on every toggle, so the stored value always matches the last state the user
        // picked.
        PreferenceUtil.setBoolean(getContext(), mDeviceItem.uuid + KEY_MUTE_ON, isMuteOn);
        reToolbarHide();
    }

    @Override
    public void onMicphoneLandClick() {

    }

    @Override
    public void onCurrentResolutionChanged(int index, String quality) {

    }

    @Override
    public void onResolutionChanged(int resolution, int index) {

    }

    @Override
    public void onSwitchPlayer(int index, boolean isMuteOn) {

    }

    @Override
    public void onLensesChanged(int index, boolean isReset) {

    }

    @Override
    public void onReconnectClick() {

    }

    @Override
    public void setStreamCtrlCMD(int front, int back) {

    }

    @Override
    public void onPortraitModeChanged(int direction) {

    }

    @Override
    public void setPtzControlViewVisible(boolean isVisible) {

    }

    @Override
    public void onDeviceOpenClick() {

    }

    @Override
    public void onShowSpeed(List<String> speedList) {

    }

    @Override
    public void onShowResolution(List<String> resList) {

    }

    @Override
    public void onAdjustHeight(boolean adjust) {

    }


    @Override
    public void receiveAudioData(AVFrames avFrames) {
        // Main audio and video go straight to the player on the decoder's thread, while sub-stream
        // frames in receiveSubVideoData are first posted to the UI thread.
        mPlayerView.receiveAudioData(avFrames);
    }

    @Override
    public void receiveVideoData(AVFrames avFrame) {
        mPlayerView.receiveVideoData(avFrame);
    }

    @Override
    public void receiveSubVideoData(AVFrames avFrames) {
        TGThreadPool.executeOnUiThread(() -> sendVideoMiniData(avFrames));
    }

    public final void sendVideoMiniData(AVFrames avFrames) {
        mPlayerView.receiveVideoMiniData(avFrames);
    }

    /**
     * Created with the plain Handler(Callback) constructor during field setup, so it uses the
     * looper of the thread that constructs the fragment.
     */
    protected final Handler mHandler = new Handler(this::onMessage);

    /**
     * Codes: 1 hides the toolbar, 5 hides the capture thumbnail, 8 hides the PTZ direction hint
     * and 12 shows the loading state; the method returns false, so the Handler's own handleMessage
     * is still called afterwards.
     */
    public boolean onMessage(@NonNull Message msg) {
        switch (msg.what) {
            case 1:
                TGLog.i(TAG, "toolbar_hide");
                // The toolbar is only hidden when the player reports status 0; otherwise it stays
                // visible until another hide message arrives.
                if (mPlayerView.getPlayerStatus() == 0) {
                    setToolbarVisibility(View.INVISIBLE);
                }
                break;
            case 8:
                mPlayerView.ptzDirectionHide();
                break;
            case 5:
                mPlayerView.hideThumbnail();
                break;
            case 12:
                autoCameraLoading();
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Hides the replay overlay and the player's left icons, shows the loading indicator and snaps
     * the toolbar into view with a zero-length animation, which also cancels any half-finished
     * slide.
     */
    public void autoCameraLoading() {
        relativeLayout.setVisibility(View.GONE);
        TGLog.d("autoCameraLoading");
        isPlayToolbarShow = false;
        ActivityHelper.showLoading(getActivity(), mPlayerView);
        llPlayerIcon.setVisibility(View.GONE);
        TGLog.d("PassiveDeviceFragment", "showBanner7");
        relToolbar.setVisibility(View.VISIBLE);
        relToolbar.animate().translationY(0).alpha(1.0f)
                .setDuration(0)
                .setListener(null).start();
    }


    @Override
    public void onClick(View v) {
        DeviceHelper.openStudyAssistantService(mDeviceItem, getActivity());
    }


    /**
     * Returns at once when a feature already exists, so this JSON fallback never replaces a stored
     * or helper-provided feature.
     */
    private void parseServerDeviceFeature() {
        if (mDeviceFeature != null) {
            TGLog.i(TAG, "[parseServerDeviceFeature] skip.");
            return;
        }
        if (mDeviceItem != null && !TextUtils.isEmpty(mDeviceItem.abilities)) {
            TGLog.i(TAG, "[parseServerDeviceFeature] mDeviceItem.abilities = " + mDeviceItem.abilities);
            HashMap<String, String> nap = new HashMap<>();
            try {
                JSONObject obj = JSON.parseObject(mDeviceItem.abilities);
                if (obj != null && obj.keySet() != null) {
                    // Every top-level key is kept with its value as a string, so a nested object
                    // is stored as its JSON text and is not flattened.
                    for (String key : obj.keySet()) {
                        String val = obj.getString(key);
                        nap.put(key, val);
                    }
                }
                TGLog.i(TAG, "[parseServerDeviceFeature] device feature parse ret = " + obj);
            } catch (Throwable e) {
                TGLog.e(TAG, "[parseServerDeviceFeature] device feature parse error: " + e.toString());
            }
            // An empty map, from empty JSON or a failure before the first entry, leaves
            // mDeviceFeature null.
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
     * Each call creates a new downloader and assigns it to lampVideoDownloader; a previous one is
     * released only by clearPlayerData, which onItemClick reaches through resetPlayer.
     */
    public void fillPage(LampEventMessageBean eventMessage) {
        LampVideoDownloader.StatusListener statusListener = new LampVideoDownloader.StatusListener() {

            @Override
            public void onAudioDataDecoded(AVFrames frames) {
                // Frames stamped before the event's start time are dropped, so a frame at
                // startTime - 1 is skipped and one at startTime plays.
                if (eventMessage.startTime <= frames.getTimes()) {
                    receiveAudioData(frames);
                }
            }

            @Override
            public void onDownloadFinished() {
                TGLog.d(TAG, "mPlayerView onMediaPlayChanged isStart onDownloadFinished");
                // Once the download ends, mPlayerFinished lets onMediaPlayChanged treat the next
                // stop as the end of playback and not as a stall.
                TGThreadPool.executeOnUiThread(() -> {
                    mPlayerFinished = true;
                    mPlayerView.setLoadingVisibility(View.GONE);
                    relToolbar.setVisibility(View.GONE);
                    relToolbar.animate().translationY(-relToolbar.getHeight()).setDuration(0)
                            .setListener(null).start();
                });
                // After 500 ms, if playback never started and nothing is buffered, the replay
                // overlay appears only when the item at mPosition has the same start_ts as this
                // event and the loading indicator is hidden.
                TGThreadPool.executeOnUiThreadDelayed(() -> {
                    if (!mPlayerStarted && mPlayerView.getPlayerView().getVideoBufferSize() == 0) {
                        TGLog.d(TAG, "relativeLayout visible111 mPlayerStarted" + mPlayerStarted);
                        if (mPosition != -1) {
                            LampEventMessageBean selected = lampEventMessageBeanList.get(mPosition);
                            if (selected != null && eventMessage != null && selected.start_ts == eventMessage.start_ts
                                    && mPlayerView.getLoadingVisibility() != View.VISIBLE) {
                                TGLog.d(TAG, "==========1");
                                relativeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        relToolbar.setVisibility(View.GONE);
                        relToolbar.animate().translationY(-relToolbar.getHeight()).setDuration(0)
                                .setListener(null).start();
                    }
                }, 500);
            }

            @Override
            public void onStart() {
                acCameraShowErrorView.setVisibility(View.GONE);
                autoCameraLoading();
                long startTime = eventMessage.startTime;
            }

            @Override
            public void onVideoDataDecoded(AVFrames frames) {
                if (eventMessage.startTime <= frames.getTimes()) {
                    // SubType 0 marks the main stream; any other value is handled as the sub
                    // stream and goes through the UI-thread path in receiveSubVideoData.
                    if (frames.getSubType() == 0) {
                        receiveVideoData(frames);
                        return;
                    }
                    receiveSubVideoData(frames);
                }
            }

            @Override
            public void onDecodeFinished() {
            }
        };
        // The event is also handed to MessageDataHolder with its device, storage id, image path
        // and start timestamp, all built from the current device and the event.
        MessageDataBean.ItemsBean itemsBean = new MessageDataBean.ItemsBean();
        itemsBean.setUuid(mDeviceItem.uuid);
        itemsBean.setDevice_id(String.valueOf(mDeviceItem.id));
        itemsBean.setOssId(eventMessage.ossid);
        itemsBean.setImage_path(eventMessage.getImage_path());
        itemsBean.setStart_time(String.valueOf(eventMessage.start_ts));
        new MessageDataHolder(getContext()).setEventMessage(itemsBean);
        TGLog.d(TAG, "start_ts = " + eventMessage.start_ts + ", endTs = " + eventMessage.end_ts);
        // Listeners are installed before the downloader starts so that the first player callbacks
        // already find them.
        setListener();
        lampVideoDownloader = new LampVideoDownloader(mDeviceItem.des_key, mDeviceItem.id, eventMessage, getContext(), statusListener);
        relativeLayout.setVisibility(View.GONE);
        TGLog.d("autoCameraLoading2");
        // Both flags are reset before start, so callbacks left over from an earlier event cannot
        // show the replay overlay for this one.
        mPlayerFinished = false;
        mPlayerStarted = false;
        lampVideoDownloader.start();
    }

    public void setListener() {
        // Installs the player's click, media, capture and zoom listeners; clearListener removes
        // the same four, and fillPage calls this before each download starts.
        mPlayerView.setCameraType(2, mDeviceItem);
        mPlayerView.setPlayerViewClickListener(this);
        mPlayerView.setOnMediaPlayListener(new OnMediaPlayListener() {


            @Override
            public void onMediaPlayChanged(boolean isStart) {
                TGLog.d(TAG, "mPlayerView onMediaPlayChanged isStart = " + isStart);
                TGLog.d(TAG, "mPlayerView onMediaPlayChanged mPlayerFinished = " + mPlayerFinished);
                // With no braces, the if covers only the log line below; the UI-thread block after
                // it runs for every callback.
                if (!isStart && !mPlayerFinished)
                    TGLog.d(TAG, "getVideoBufferSize = " + mPlayerView.getPlayerView().getVideoBufferSize());
                TGThreadPool.executeOnUiThread(() -> {
                    mPlayerStarted = isStart;
                    // After the download has finished, a start hides the replay overlay, and a
                    // stop that is not a user pause shows it and slides the toolbar away, because
                    // the clip has ended.
                    if (mPlayerFinished) {
                        TGLog.d(TAG, "relativeLayout visible isStart " + isStart);
                        if (isStart) {
                            relativeLayout.setVisibility(View.GONE);
                            TGLog.d("autoCameraLoading3");
                        } else {
                            if (!mPlayerView.getPlayerView().isVideoPause()) {
                                TGLog.d(TAG, "==========2");
                                relativeLayout.setVisibility(View.VISIBLE);
                                relToolbar.animate().translationY(-relToolbar.getHeight()).setDuration(0)
                                        .setListener(null).start();
                            }
                        }
                    } else {
                        // Before the download has finished, a stop means the player ran dry, so
                        // the loading state comes back while more data arrives.
                        if (!isStart) {
                            TGLog.d(TAG, "mPlayerView onMediaPlayChanged isStart ===== false" + mPlayerView.getPlayerView().getVideoBufferSize());
                            relativeLayout.setVisibility(View.GONE);
                            TGLog.d("autoCameraLoading4");
                            acCameraShowErrorView.setVisibility(View.GONE);
                            autoCameraLoading();
                        }
                    }
                });
            }

            @Override
            public void onMediaPlayUpdated(long startTime) {
                TGThreadPool.executeOnUiThread(() -> {
                    // The first update that finds the loading indicator visible hides it and the
                    // toolbar; later updates skip this block because the indicator is already
                    // gone.
                    if (mPlayerView.getLoadingVisibility() == View.VISIBLE) {
                        mPlayerView.setLoadingVisibility(View.GONE);
                        relToolbar.setVisibility(View.GONE);
                        relToolbar.animate().translationY(-relToolbar.getHeight()).setDuration(0)
                                .setListener(null).start();

                        // The toolbar was just set GONE, so toggleToolbar(false) sees it not
                        // visible, shows it again and schedules the hide after 3000 ms.
                        if (!isPlayToolbarShow) {
                            toggleToolbar(false);
                            isPlayToolbarShow = false;
                        }
                    }
                    // A start time of 0 is skipped, so audio is only synced to a real presentation
                    // time.
                    if (startTime != 0) {
                        mPlayerView.audioSyncPts(startTime);
                    }

                });
            }

            @Override
            public void onMediaPlayFirstTimestamp(long pts) {
                TGLog.d(TAG, "mPlayerView onMediaPlayFirstTimestamp pts = " + pts);
                TGThreadPool.executeOnUiThread(() -> {
                    if (mPlayerView.getLoadingVisibility() == View.VISIBLE) {
                        mPlayerView.setLoadingVisibility(View.GONE);
                        relToolbar.setVisibility(View.GONE);
                        relToolbar.animate().translationY(-relToolbar.getHeight()).setDuration(0)
                                .setListener(null).start();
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
                        relToolbar.animate().translationY(-relToolbar.getHeight()).setDuration(0)
                                .setListener(null).start();
                    }
                });
            }
        });
        mPlayerView.setOnScreencapListener(new OnScreencapListener() {

            @Override
            public void recordEnd(boolean isSuccess) {
                // The thumbnail-hide message and the UI reset are posted on both outcomes; only a
                // successful save shows the saved toast.
                if (isSuccess) {
                    TGToast.showToast(getString(R.string.record_save));
                }
                isSaving = false;
                mHandler.sendEmptyMessageDelayed(5, 3000);

                TGThreadPool.executeOnUiThread(() -> mPlayerView.screenSaveEnd());
                onScreenClick();
            }

            @Override
            public void recordingUpdate(long time) {
                // Progress ticks arriving after the recording ended are dropped, because isSaving
                // is already false.
                if (isSaving) {
                    TGThreadPool.executeOnUiThread(() -> mPlayerView.recordingUpdate(time));
                }
            }

            @Override
            public void recordStart(boolean isPlaying) {
                // isPlaying decides whether a recording really began: true starts the timer
                // display at 0, false resets the save controls.
                isSaving = isPlaying;
                reToolbarHide();
                if (isPlaying) {
                    mPlayerView.recordingUpdate(0);

                } else {
                    mPlayerView.screenSaveEnd();
                }
            }
        });
        mPlayerView.setOnZoomViewListener(new OnZoomViewListener() {
            @Override
            public void onScale(float scaleX) {
                // Any pending message 3 is removed before a new one is posted, so a run of scale
                // events leaves a single message 3 three seconds after the last scale.
                mPlayerView.setUpdateViewSize(false);
                mHandler.removeMessages(3);
                mHandler.sendEmptyMessageDelayed(3, 3000);
            }

            @Override
            public void onSingleClick(boolean isBottomBarShow) {
                // Taps pass through isValidClick, which accepts every tap here, so an overriding
                // method can ignore taps without changing this listener.
                if (isValidClick()) {
                    toggleToolbar(isBottomBarShow);
                }
            }

            @Override
            public boolean onDoubleClick(int zoomIndex) {
                return true;
            }
        });
        mPlayerView.setSpeedVisibility(false);
    }


    /**
     * Always true here, so every single tap toggles the toolbar.
     */
    public boolean isValidClick() {
        return true;
    }


    /**
     * mPlayerView is guarded for clearListener but read without a check at the end, so this must
     * only run after initView.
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
        // The media sync is cleared only when frames are buffered, so an empty buffer is left
        // alone.
        if (mPlayerView.getPlayerView().getVideoBufferSize() > 0) {
            mPlayerView.getPlayerView().mediaSyncClear();
        }
    }

    /**
     * Only checks for a device, so queryServiceStatus sees the same result before and after its
     * update and skips updateServiceUI unless this method is overridden.
     */
    public boolean hasServer(DeviceItem deviceItem) {
        return deviceItem != null;
    }

    /**
     * Passes the current day as yyyy-MM-dd to getRecordList with isRefresh false; with no device
     * nothing is requested.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setSelectedDay() {
        if (mDeviceItem != null) {
            getRecordList(mDeviceItem.id, currentDate.format(DateTimeFormatter.ofPattern(
                    "yyyy-MM-dd")), false);
        }
    }

    /**
     * Empty here; setSelectedDay and refreshDayData reach it, so day changes only load records
     * once this method is overridden.
     */
    public void getRecordList(long deviceId, String recordDay, boolean isRefresh) {

    }

    /**
     * Limits a height so at least 100dp of screen is left: with a 2000px screen at density 3, 1800
     * becomes 2000 - 300 = 1700, while 1500 is returned unchanged.
     */
    private int resizeIfNeeded(int origin) {
        TGLog.i("VideoMultiBaseFragment-Resize", "resizeIfNeeded: origin = " + origin);
        int h = UIUtil.getScreenHeight(getActivity());
        int const100 = UIUtil.dip2px(getActivity(), 100);
        if (h - origin < const100) {
            int resize = h - const100;
            TGLog.i("VideoMultiBaseFragment-Resize", "resizeIfNeeded: resize as " + resize);
            return resize;
        }
        TGLog.i("VideoMultiBaseFragment-Resize", "resizeIfNeeded: no need to resize");
        return origin;
    }


    private int computeMaxPlayerHeight() {
        // Vertical devices take the smaller of the screen height, minus 90dp with a speaker, and a
        // 16:9 portrait frame plus 50dp: a 2000px screen that is 1080px wide at density 3 gives
        // min(1730, 1920 + 150) = 1730.
        if (DeviceItemHelper.isVerticalDevice(mDeviceItem)) {
            int h = UIUtil.getScreenHeight(getActivity());
            return Math.min(DeviceFeatureHelper.supportSpeaker(mDeviceFeature) ?
                            h - DimenUtil.dp2px(getActivity(), 90) :
                            h,
                    ScreenUtils.getScreenWidth() * 16 / 9 + DimenUtil.dp2px(getActivity(), 50));
        }
        // Three-way devices use the player's current height, or two stacked 16:9 frames if it is
        // still 0: 1080px wide gives 607 + 303 + 6 = 916px, and adding 150 gives 1066.
        if (DeviceHelper.supportThreeWayChannels(mDeviceFeature, mDeviceItem)) {
            int h = mPlayerView.getCurPlayerHeight();
            if (h == 0) {
                int base = (UIUtil.getScreenWidth(getActivity())) * 9 / 16;
                h = base + base / 2 + DimenUtil.dp2px(getActivity(), 2);
            }
            return h + DimenUtil.dp2px(getActivity(), 50);
        }
        if (DeviceHelper.supportMultiChannels(mDeviceFeature, mDeviceItem)) {
            return UIUtil.getScreenHeight(getActivity());
        }
        // Reserves room in dp below the video for the movement controls: 50 for single-axis
        // movement, 80 for both axes and 20 for a light-dim device without PTZ, and nothing when
        // none of the three conditions apply.
        int movementAreaHeight = 0;
        if (isSupportPresetPointNotMultiChannels() || DeviceHelper.isLamp(mDeviceItem) || DeviceFeatureHelper.supportLightDim(mDeviceFeature)) {
            if (DeviceHelper.isLamp(mDeviceItem)) {
                if (DeviceFeatureHelper.horZOnly(mDeviceFeature) || DeviceFeatureHelper.vertOnly(mDeviceFeature)) {
                    movementAreaHeight = 50;
                } else {
                    movementAreaHeight = 80;
                }
            } else if (DeviceFeatureHelper.supportLightDim(mDeviceFeature)) {
                if (DeviceFeatureHelper.horZOnly(mDeviceFeature) || DeviceFeatureHelper.vertOnly(mDeviceFeature)) {
                    movementAreaHeight = 50;
                } else if (DeviceFeatureHelper.supportPTZ(mDeviceFeature)) {
                    movementAreaHeight = 80;
                } else {
                    movementAreaHeight = 20;
                }
            } else {
                movementAreaHeight = 80;
            }

        }
        int playHeightMax = (int) getResources().getDimension(R.dimen.camera_view_player_height_max) - DimenUtil.dp2px(getActivity(), movementAreaHeight);
        // PTZ and feed devices use the smaller dimen base, and speaker devices do too when they
        // are lamps or light-dim devices; other speaker devices keep the max base, clamped by
        // resizeIfNeeded.
        if (DeviceFeatureHelper.supportPTZ(mDeviceFeature) || DeviceItemHelper.isFeedDevice(mDeviceItem)) {
            TGLog.d("DeviceFeatureHelper.supportPTZ(mDeviceFeature)" + playHeightMax);
            playHeightMax = (int) getResources().getDimension(R.dimen.camera_view_player_height) - DimenUtil.dp2px(getActivity(), movementAreaHeight);
        } else if (DeviceFeatureHelper.supportSpeaker(mDeviceFeature)) {
            if (DeviceHelper.isLamp(mDeviceItem)) {
                playHeightMax = (int) getResources().getDimension(R.dimen.camera_view_player_height) - DimenUtil.dp2px(getActivity(), movementAreaHeight);
            } else {
                if (DeviceFeatureHelper.supportLightDim(mDeviceFeature)) {
                    playHeightMax = (int) getResources().getDimension(R.dimen.camera_view_player_height) - DimenUtil.dp2px(getActivity(), movementAreaHeight);
                } else {
                    playHeightMax = resizeIfNeeded(playHeightMax);
                }

            }
        } else {
            // A device with no PTZ, no feed and no speaker gets the whole screen height, so the
            // extra 70dp below is never added on this path.
            return UIUtil.getScreenHeight(getActivity());
        }

        // Reached only through the PTZ or feed branch, and then only when the device has no
        // speaker, which gets 70dp of extra height.
        if (!DeviceFeatureHelper.supportSpeaker(mDeviceFeature)) {
            playHeightMax += DimenUtil.dp2px(getActivity(), 70);
        }
        return playHeightMax;
    }

    public boolean isSupportPresetPointNotMultiChannels() {
        return mDeviceFeature != null && mDeviceFeature.presetPos;
    }

    /**
     * Binds the player, container, replay overlay and toolbar and sets playback defaults; it must
     * run before initData, setListener or any layout method, all of which use mPlayerView without
     * a check.
     */
    public void initView(View view) {

        mPlayerView = view.findViewById(com.tg.app.R.id.camera_view_player);
        mPlayerView.showPlayerTopInfoView(false);
        cameraRl = view.findViewById(com.tg.app.R.id.rel_camera_view_layout);
        playHeight = (int) getResources().getDimension(R.dimen.player_height);
        relativeLayout = view.findViewById(com.tg.app.R.id.replay_bg);
        textView = view.findViewById(com.tg.app.R.id.replay);
        // Tapping the replay text goes through onItemClick with the current mPosition, so the base
        // class only tears playback down and does not restart it.
        textView.setOnClickListener(this::onReplayClick);


        TextView deviceName = view.findViewById(com.tg.app.R.id.tv_camera_view_device_name);
        if (mDeviceItem != null && !StringUtils.isEmpty(mDeviceItem.name)) {
            deviceName.setText(mDeviceItem.name);
        }

        llPlayerIcon = view.findViewById(com.tg.app.R.id.ll_lamp_player_left);
        acCameraShowErrorView = view.findViewById(com.tg.app.R.id.ll_playback_view_cloud_service_none);

        //toolbar
        relToolbar = view.findViewById(com.tg.app.R.id.rl_camera_view_toolbar);
        View btnCameraViewBack = view.findViewById(com.tg.app.R.id.btn_camera_view_back_toolbar);
        btnCameraViewBack.setOnClickListener(this::onBackToolbarClick);

        // Mode 1 and speed 1 are set before the player is shown, and the error view starts hidden
        // until playback reports something.
        mDeviceUIHelper.setPlaybackDisplay(1);
        mPlayerView.setDeviceUIHelper(mDeviceUIHelper);
        mPlayerView.setSpeed(1);
        mPlayerView.setVisibility(View.VISIBLE);
        acCameraShowErrorView.setVisibility(View.GONE);
        mPlayerView.setFrom("VIDEO_FROM");

    }

    private void onBackToolbarClick(View view) {

        onBackBtnClick();
    }

    /**
     * Needs mDeviceItem and btnMute, because the mute key and setMuteIcon use them without checks;
     * it also sets currentDate, so it must run before initCalendarView.
     */
    public void initData() {

        mPlayerView.setDeviceItem(mDeviceItem);
        if (DeviceHelper.isReadCompanionDevice(mDeviceItem) && mDeviceFeature != null) {
            // Read-companion devices have both PTZ flags forced on before the feature is given to
            // the player, so the player sees them. This applies only when a feature is present.
            mDeviceFeature.supportPTZ = true;
            mDeviceFeature.supportPTZ2 = true;
        }
        mPlayerView.setDeviceFeature(mDeviceFeature);
        TGLog.d(TAG, "imDeviceFeature supportPTZ" + (mDeviceFeature != null && mDeviceFeature.supportPTZ) + ", supportPTZ2 = " + (mDeviceFeature != null && mDeviceFeature.supportPTZ2));
        // A device with no saved entry reads as not muted, given PreferenceUtil's default of
        // false.
        isMuteOn = PreferenceUtil.getBoolean(getContext(), mDeviceItem.uuid + KEY_MUTE_ON);
        setMuteIcon(isMuteOn);
        TGLog.d(TAG, "isMuteOn initData" + isMuteOn);
        mPlayerView.setLampMuteOn(isMuteOn);
        // With weekIndex -3 the view opens three days before today; mRecordDay holds the same day
        // as yyyy-MM-dd.
        currentDate = LocalDate.now().plusDays(weekIndex);
        mRecordDay = currentDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        setSelectedDay();
    }

    /**
     * Wires the previous and next day buttons, the date text and the calendar dialog to
     * setCurrentDate, then shows the current day through setupCalendarData.
     */
    public void initCalendarView(View view) {
        calendarControlView = view.findViewById(com.tg.app.R.id.calendarControl);
        // 显示控件
        calendarControlView.setVisibility(View.VISIBLE);
        recordDayText = calendarControlView.findViewById(com.tg.message.R.id.recordDay);
        recordDayArrow = calendarControlView.findViewById(com.tg.message.R.id.tv_message_filter_device_name_arrow);
        dateBgView = calendarControlView.findViewById(com.tg.message.R.id.dateBg);
        recordDayText.setOnClickListener(this::onCalendarIconClick);
        lastDayButton = calendarControlView.findViewById(com.tg.message.R.id.lastDay);
        nextDayButton = calendarControlView.findViewById(com.tg.message.R.id.nextDay);
        lastDayButton.setOnClickListener(this::onLastDayClick);
        nextDayButton.setOnClickListener(this::onNextDayClick);
        mDisplayMode = calendarControlView.findViewById(com.tg.message.R.id.displayMode);
        calendarDialog.setOnCalendarDayClickListener(this::onCalendarDayPicked);


        // 初始化日期数据
        setupCalendarData();
    }

    public void onCalendarDateChanged() {
        refreshDayData();
    }

    public final void onNextDayClick(View v) {
        setCurrentDate(CalendarExtKt.getNextDay(currentDate));
    }



    public final void onLastDayClick(View v) {
        setCurrentDate(CalendarExtKt.getPreviousDay(currentDate));
    }

    public final void onCalendarIconClick(View v) {
        showCalendarDialog();
    }

    /**
     * Removing all callbacks and messages from the shared main handler drops every pending task
     * there, not only this fragment's, before the new day's records are requested.
     */
    private void refreshDayData() {
        TGThreadPool.getMainHandler().removeCallbacksAndMessages(null);
        if (null != mDeviceUIHelper) {
            mDeviceUIHelper.setIsScrolled(true);
        }
        setSelectedDay();
    }

    /**
     * The dialog is dismissed even when setCurrentDate rejects the picked day for being in the
     * future.
     */
    public final void onCalendarDayPicked(@NonNull CalendarDay it) {

        setCurrentDate(it.getDate());
        calendarDialog.tryDismiss();
    }

    private void setCurrentDate(LocalDate date) {
        // Null or future days are ignored, so the next-day button can never move past today.
        if (date == null || date.isAfter(LocalDate.now())) {
            return;
        }
        currentDate = date;
        updateNextDayEnabled();
        // ISO_LOCAL_DATE gives the same yyyy-MM-dd text as initData's pattern for four-digit
        // years, while the label shows only MM-dd.
        mRecordDay = currentDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
        recordDayText.setText(currentDate.format(DateTimeFormatter.ofPattern("MM-dd")));
        // A day on or before the dialog's lock date still updates the label but does not reload
        // the records.
        if (!isDayLockedByCurrent()) {
            onCalendarDateChanged();
        }
    }

    /**
     * True only when both dates exist and the current day is the lock date or earlier, so without
     * a lock date no day is locked.
     */
    public boolean isDayLockedByCurrent() {
        LocalDate locked = calendarDialog.getLastLockDate();
        return currentDate != null && locked != null && (currentDate.isBefore(locked) || currentDate.isEqual(locked));
    }

    public void setupCalendarData() {
        recordDayText.setText(currentDate.format(DateTimeFormatter.ofPattern("MM-dd")));
        updateNextDayEnabled();
    }

    /**
     * The next-day button is disabled on today and any later day; with a null currentDate it stays
     * enabled.
     */
    private void updateNextDayEnabled() {
        boolean disable = (currentDate != null) && (LocalDate.now().isEqual(currentDate) || currentDate.isAfter(LocalDate.now()));
        nextDayButton.setEnabled(!disable);
    }

    /**
     * Removes the same four listeners that setListener installs, so a stopped or replaced playback
     * no longer changes this fragment's UI.
     */
    public void clearListener() {
        mPlayerView.setPlayerViewClickListener(null);
        mPlayerView.setOnMediaPlayListener(null);
        mPlayerView.setOnScreencapListener(null);
        mPlayerView.setOnZoomViewListener(null);
    }


    /**
     * btnMute must be assigned before the first call, or this throws.
     */
    private void setMuteIcon(boolean isMuteOn) {
        btnMute.setImageResource(isMuteOn ? R.drawable.ic_brirolin_global_icon_mute_on_white : R.drawable.ic_brirolin_global_icon_mute_off_white);
    }

    private void onReplayClick(View view) {
        onItemClick(mPosition, 0, true);
    }

    /**
     * In landscape, back only returns to portrait; in portrait it finishes the activity.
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

    /**
     * Opens the dialog on the current day; picks come back through onCalendarDayPicked.
     */
    public void showCalendarDialog() {
        DeviceItemHelper.isSupportNewApp(mDeviceItem, true);
        calendarDialog.setSupportNewApp(false);

        calendarDialog.setSelectedDate(currentDate);
        calendarDialog.show(this);
    }

    public void updateServiceUI() {
        TGLog.d(TAG, "updateServiceUI");
    }

    /**
     * Sends the uuid to ServiceInfoHelper and only updates the device when the reply has an entry
     * for that uuid; errors are ignored.
     */
    private void queryServiceStatus(final String uuid) {
        ServiceInfoHelper.getServiceInfo(uuid, new ServiceInfoHelper.ServiceInfoListener<HashMap<String, DeviceServiceStatusBean>>() {
            @Override
            public void onSuccess(HashMap<String, DeviceServiceStatusBean> hashMap) {
                TGLog.i(TAG, "[query][onSuccess] resp = " + hashMap);
                if (hashMap != null) {
                    DeviceServiceStatusBean bean = hashMap.get(uuid);
                    if (bean != null && mDeviceItem != null) {
                        boolean oldHasServer = hasServer(mDeviceItem);
                        mDeviceItem.server_data = bean.storage;
                        mDeviceItem.sim_server_data = bean.sim;
                        mDeviceItem.car_server_data = bean.car;
                        mDeviceItem.ai_server_data = bean.ai;
                        mDeviceItem.deviceCameraClawTypeValue = bean.deviceCameraClawTypeValue;
                        mDeviceItem.foreignServiceHook = bean.foreign_service_hook;

                        // The bought flags are stored as 1 or 0, and a missing bought record is
                        // created first so the four assignments below cannot fail on it.
                        if (mDeviceItem.server_bought == null) {
                            mDeviceItem.server_bought = new ServiceBought();
                        }
                        mDeviceItem.server_bought.ai_server = bean.bought.ai ? 1 : 0;
                        mDeviceItem.server_bought.car_server = bean.bought.car ? 1 : 0;
                        mDeviceItem.server_bought.sim_server = bean.bought.sim ? 1 : 0;
                        mDeviceItem.server_bought.server = bean.bought.storage ? 1 : 0;

                        // The UI is refreshed only when hasServer changes between before and after
                        // the copy, so repeated identical replies cause no redraw.
                        boolean hasServer = hasServer(mDeviceItem);
                        if (hasServer != oldHasServer) {
                            updateServiceUI();
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }
}
