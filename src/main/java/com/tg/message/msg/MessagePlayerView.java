/*
 * Plays a recorded event message's cloud video inside an inflated player layout and manages its
 * cover image, loading and replay overlays, fullscreen and orientation handling. refresh() stores
 * the MessageDataHolder, builds the CloudMediaSource, MediaLocalFileParser and
 * MediaPlayCombination once, then drives downloads. Each download request submits one segment or
 * file. The source's status callback asks for the next one until six have been requested or the
 * file list runs out. finishCloudDownload() then hands the cache to the local parser. The cover
 * image and the decoded video size both feed applyVideoSize(), which posts a resize of the play
 * area sized to the screen width.
 */
package com.tg.message.msg;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.bumptech.glide.Glide;
import com.zaldefen.view.ScaleGestureImageView;
import com.magicindicator.buildins.UIUtil;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.feature.media.play.combine.MediaPlayCombination;
import com.brirolin.feature.media.play.decoration.MediaCoverDisplay;
import com.brirolin.feature.media.play.decoration.MediaLocalFileParser;
import com.brirolin.feature.media.play.decoration.VideoRotation;
import com.brirolin.feature.media.play.render.MediaPlayRenderListener;
import com.brirolin.feature.media.source.impl.CloudMediaSource;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.transform.BlurTransformation;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.oss.TimelapseFilesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Must be hosted in an Activity context, because several methods cast getContext() to Activity.
 * Download progress lives in the mutable fields below and is reset by prepareDownloadState()
 * before each new download run.
 */
public class MessagePlayerView extends FrameLayout {

    public static final String TAG = "MessagePlayerView";

    /**
     * Target folder for saveCover() and saveVideo(), which name exported files by the current time
     * in milliseconds.
     */
    public final String dcimPath = Environment.getExternalStorageDirectory()
            + File.separator + Environment.DIRECTORY_DCIM;

    public ImageView loadingView;

    public View replayButton;

    public View replayBg;

    public View playLayoutInside;

    public View backButton;

    public View titleView;

    public ImageButton screenButton;

    public ImageButton cameraScreenButton;

    /**
     * Updated only in onConfigurationChanged(), and read by back, rotate-button and margin logic
     * to choose between portrait and landscape behaviour.
     */
    public boolean isLandscape = false;

    /**
     * When true, refresh() skips player setup, the cover is shown with BlurTransformation, and
     * resume() and replayFromCache() do nothing.
     */
    public boolean isPaused = false;

    public MediaPlayCombination playCombination;

    public OnVideoReadyListener videoReadyListener;

    public MediaLocalFileParser localFileParser;

    public MediaCoverDisplay coverDisplay;

    public ImageView coverView;

    public ImageView watchIcon;

    public FrameLayout playerContainer;

    public CloudMediaSource cloudMediaSource;

    public MessageDataHolder dataHolder;

    /**
     * Base time for 5-second slice mode. It is 0 until prepareDownloadState() sets it, and while
     * it is 0 requestNextCloudFile() submits nothing.
     */
    public long eventTimeMs = 0;

    /**
     * Number of requests already submitted in the current run. It is compared against
     * MAX_DOWNLOAD_COUNT in both download modes.
     */
    public int downloadCount = 0;

    public TimelapseFilesHelper.DownloadMode downloadMode = TimelapseFilesHelper.DownloadMode.TIME_SLICE_5S;

    /**
     * Ordered file paths used only in TIMELAPSE_FILES mode. The list is cleared and refilled by
     * prepareDownloadState().
     */
    public final ArrayList<String> fileList = new ArrayList<>();

    /**
     * Index into fileList of the last submitted file, or -1 when no file matched.
     */
    public int fileIndex = -1;

    /**
     * Event start time in milliseconds. Slice mode uses it to derive eventTimeMs, and explicit
     * mode uses it as the start offset of the first file.
     */
    public long seekTimeMs = 0;

    /**
     * Requests per run. In slice mode, six 5000 ms segments span 30 seconds, starting 5 seconds
     * before the event.
     */
    public static final int MAX_DOWNLOAD_COUNT = 6;
    public static final int SEGMENT_INTERVAL_MS = 5000;



    /**
     * Copies of the play area and cover layout params taken on entering fullscreen and restored by
     * onBackPressed(). They are null until fullscreen has been entered once.
     */
    public RelativeLayout.LayoutParams savedLayoutParams;

    public RelativeLayout.LayoutParams savedCoverLayoutParams;

    /**
     * Set once the cover bitmap has sized the view, so later decoded video sizes do not resize it
     * again.
     */
    public boolean coverLoaded = false;

    public boolean isFullscreen = false;

    /**
     * Last size passed to applyVideoSize(). Returning to portrait resizes from it, and it starts
     * as 16x9 to match the size used in initView().
     */
    private int lastVideoWidth = 16;

    private int lastVideoHeight = 9;

    public MessagePlayerView(Context context) {
        this(context, null);
    }


    public MessagePlayerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessagePlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    public void refresh(MessageDataHolder dataHolder) {
        refresh(dataHolder, false);
    }

    /**
     * A paused refresh only pauses any existing player and never creates one. showCover() runs in
     * both cases, so the blurred or live cover reflects the new isPaused value.
     */
    public void refresh(MessageDataHolder dataHolder, boolean isPaused) {
        TGLog.i(TAG, "[refresh] ... ");
        this.dataHolder = dataHolder;
        this.isPaused = isPaused;
        if (this.isPaused) {
            pause();
        } else {
            initPlayer();
        }

        showCover();
    }

    /**
     * With decode true the spinner stays for another 2000 ms, which finishCloudDownload() uses.
     * Otherwise it is hidden on the next pass of the loading view's message queue.
     */
    public void hideLoading(boolean decode) {
        loadingView.postDelayed(() -> hideLoadingView(), decode ? 2000 : 0);
    }

    /**
     * Ignored while the view was refreshed as paused. If cached video already exists, the replay
     * overlay is offered again after resuming.
     */
    public void resume() {
        if (isPaused) {
            return;
        }

        TGLog.i(TAG, "resume: ");
        if (playCombination != null) {
            playCombination.resume();
        }

        if (cloudMediaSource != null && cloudMediaSource.hasCache()) {
            showReplay();
        }
    }

    public void pause() {
        TGLog.i(TAG, "[pause]");

        if (playCombination != null) {
            playCombination.pause();
        }
    }

    public void destroy() {
        TGLog.i(TAG, "[destroy]");
        if (playCombination != null) {
            playCombination.destroy();
        }
    }

    /**
     * Returns false when the player was never created or the cover has not finished downloading.
     * Otherwise it returns the result of exporting the cover to a timestamped .jpg in dcimPath.
     */
    public boolean saveCover() {
        if (playCombination == null) {
            return false;
        }
        if (coverDisplay != null && coverDisplay.downloaded()) {
            final File outputCoverFile = new File(dcimPath, System.currentTimeMillis() + ".jpg");
            return coverDisplay.export(outputCoverFile.getAbsolutePath());
        }
        return false;
    }

    /**
     * Exports the recorded video only after the local parser reports its cache ready, and returns
     * the export result.
     */
    public boolean saveVideo() {
        if (playCombination == null) {
            return false;
        }

        if (localFileParser.screenRecord().isCacheReady()) {
            final File outputVideoFile = new File(dcimPath, System.currentTimeMillis() + ".mp4");
            return localFileParser.screenRecord().export(outputVideoFile.getAbsolutePath());
        }

        return false;
    }


    /**
     * 根据设备扩展属性 udf.mimic_terocular 判断是否为 "0"
     */
    public static boolean isMimicTerocular(DeviceItem deviceItem) {
        if (deviceItem == null || TextUtils.isEmpty(deviceItem.ext_attrs)) {
            return false;
        }
        // For example, ext_attrs of {"udf":{"mimic_terocular":"0"}} returns true. A missing udf
        // object, a missing key or any other value returns false.
        JSONObject jsonObject = JSON.parseObject(deviceItem.ext_attrs);
        TGLog.d(TAG, "jsonObject = " + jsonObject);
        if (jsonObject != null && jsonObject.containsKey("udf") && jsonObject.getJSONObject("udf") != null && jsonObject.getJSONObject("udf").containsKey("mimic_terocular")) {
            String mimic_terocular = jsonObject.getJSONObject("udf").getString("mimic_terocular");
            TGLog.d(TAG, "mimic_terocular = " + mimic_terocular);
            return StringUtils.equalsIgnoreCase(mimic_terocular, "0");
        }
        return false;
    }

    /**
     * Bound as the cloud source's state listener in initPlayer().
     */
    public final void onMediaStatus(int status) {

        TGLog.i(TAG, "[onStatus] status = " + status);

        // Only statuses 2002 and 2004 advance the download chain. Every other status is just
        // logged.
        if (status != 2002 && status != 2004) {
            return;
        }
        requestNextCloudFile();
    }

    /**
     * Objects are built only on the first call, while cloudMediaSource is still null, so later
     * refreshes reuse the same player and source. A new download run is still started on every
     * call when the holder asks for one.
     */
    public final void initPlayer() {
        if (cloudMediaSource == null) {
            cloudMediaSource = new CloudMediaSource(
                getContext(),
                dataHolder.getDesKey(),
                dataHolder.getDeviceItem().id,
                    dataHolder.getEventMessage().getOssId()
            );

            // First frame from the source hides replay and loading. Enabling the cache is what
            // later allows replayFromCache(), saveVideo() and finishCloudDownload() to use the
            // downloaded data.
            cloudMediaSource.setFirstFrameListener(this::onFirstFrameReceived);
            cloudMediaSource.enableCache(true);
            cloudMediaSource.setMediaSourceStateListener(this::onMediaStatus);

            localFileParser = new MediaLocalFileParser(
                    getContext(),
                    dataHolder.getDesKey()
            );

            playCombination = new MediaPlayCombination(
                    getContext(),
                    DeviceItem.createBasicDevice(dataHolder.getDeviceItem()),
                    cloudMediaSource
            );

            // Scale type 2 is applied only when the device rotation ability is neither 90 nor 270
            // degrees. Rotated devices keep the combination's default scale type.
            if (!isRotatedVideo(dataHolder.getDeviceItem())) {
                playCombination.setScaleType(2);
            }

            // Render events hide the cover after the first rendered frame, show the replay overlay
            // whenever playback stops, and size the view from the decoded video.
            playCombination.setMediaPlayRenderListener(new MediaPlayRenderListener() {

                @Override
                public void onVideoFirstFrameRendered() {
                    TGLog.i(TAG, "[onFirstFrame-Render] create -> render total time = " + (System.currentTimeMillis() - MessagePlayActivity.pageStart) + " ms");
                    handleFirstFrameRendered(MessagePlayerView.this);
                }

                @Override
                public void onVideoPlayStateChanged(boolean isPlaying) {
                    TGLog.i(TAG, "[onVideoPlayStateChanged] isStart = " + isPlaying);
                    // 播放停止时进入重播逻辑
                    if (!isPlaying) {
                        showReplayOnStop(MessagePlayerView.this);
                    }
                }

                @Override
                public void onVideoSizeChanged(int width, int height, boolean rotated90or270) {
                    //解码到视频宽高时录像的宽高为解码出来的
                    localFileParser.screenRecord().setWidth(width);
                    localFileParser.screenRecord().setHeight(height);

                    TGLog.i(TAG, "[onVideoSizeDecoded] " + width + "x" + height + " , reverse = " + rotated90or270);

                    //cover封面已经设置过了，不再调整尺寸
                    if (isCoverLoaded(MessagePlayerView.this)) {
                        TGLog.i(TAG, "[onVideoSizeChanged] resize before, ignore");
                        return;
                    }

                    // Width and height are swapped for 90 or 270 degree rotation. A 1920x1080
                    // frame therefore sizes the view as 1080x1920, which doResizeRootView() treats
                    // as portrait.
                    if (rotated90or270) {
                        applyVideoSize(MessagePlayerView.this, height, width);
                    } else {
                        applyVideoSize(MessagePlayerView.this, width, height);
                    }

                }
            });

	        // 设备镜像，要使用设备的次摄像头播放录像
            if (isMimicTerocular(dataHolder.getDeviceItem())) {
                // Both branches fill playerContainer. Controls are raised afterwards so the newly
                // added video view does not cover the title and back button.
                playCombination.attachSubVideoToView(playerContainer,
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            } else {//添加主摄像头
                playCombination.attachMainVideoToView(playerContainer,
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
            bringControlsToFront();

            // create() runs only after the listeners and target view are attached, so the first
            // callbacks have somewhere to go.
            playCombination.create();
        }

        // Reset state before the first request. The spinner stays until the first frame arrives or
        // the download chain finishes. Later requests are chained from onMediaStatus().
        if (dataHolder.shouldDownloadVideo()) {
            prepareDownloadState();
            showLoading();
            requestNextCloudFile();
        }
    }

    public static void handleFirstFrameRendered(MessagePlayerView messagePlayerView) {
        messagePlayerView.delayHideCover();
    }

    public static void showReplayOnStop(MessagePlayerView messagePlayerView) {
        messagePlayerView.showReplay();
    }

    /**
     * Bound as the source's first-frame listener. The logged time is measured from
     * MessagePlayActivity.pageStart.
     */
    public final void onFirstFrameReceived() {
        TGLog.i(TAG, "[onFirstFrame-Receive] create -> receive total time = " + (System.currentTimeMillis() - MessagePlayActivity.pageStart) + " ms");
        hideReplay();
        hideLoading(false);
    }

    public static void setCoverLoaded(MessagePlayerView messagePlayerView, boolean value) {
        messagePlayerView.coverLoaded = value;
    }

    public static boolean isCoverLoaded(MessagePlayerView messagePlayerView) {
        return messagePlayerView.coverLoaded;
    }

    /**
     * Records the size before resizing, so onConfigurationChanged() can return to it when the
     * screen goes back to portrait.
     */
    public static void applyVideoSize(MessagePlayerView messagePlayerView, int videoWidth, int videoHeight) {
        messagePlayerView.lastVideoWidth = videoWidth;
        messagePlayerView.lastVideoHeight = videoHeight;
        messagePlayerView.resizeRootView(videoWidth, videoHeight);
    }

    /**
     * Does nothing when there is no image path. Otherwise it shows either a paused cover with the
     * watch icon, or a MediaCoverDisplay whose loaded bitmap also sizes the player.
     */
    public final void showCover() {
        TGLog.i(TAG, "[showCover]");

        if (dataHolder == null || dataHolder.getEventMessage() == null || dataHolder.getEventMessage().getImage_path() == null) {
            TGLog.i(TAG, "[showCover] empty cover!");
            return;
        }

        // Paused covers are loaded straight through Glide, so coverDisplay is not replaced and
        // saveCover() still depends on any earlier display.
        if (isPaused) {
            Glide.with(getContext())
                    .load(dataHolder.getEventMessage().getImage_path())
                    .transform(new BlurTransformation())
                    .into(coverView);

            if (watchIcon != null) {
                watchIcon.setVisibility(View.VISIBLE);
            }

        } else {

            if (watchIcon != null) {
                watchIcon.setVisibility(View.GONE);
            }

            coverDisplay = new MediaCoverDisplay(
                (Activity) getContext(),
                    coverView,
                    DeviceItem.createBasicDevice(dataHolder.getDeviceItem()),
                    dataHolder.getEventMessage().getImage_path()
            );

            // A failed cover hides both the cover and the fullscreen button, since fullscreen only
            // enlarges the cover.
            coverDisplay.setCallback(new MediaCoverDisplay.Callback() {
                @Override
                public void onFailed() {
                    getCoverView(MessagePlayerView.this).setVisibility(View.GONE);
                    getScreenButton(MessagePlayerView.this).setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(Bitmap bitmap, boolean rotated90Or270) {
                    TGLog.i(TAG, "[showCover][onSuccess] " + bitmap.getWidth() + "x" + bitmap.getHeight() + " , reverse = " + rotated90Or270);
                    if (rotated90Or270) {
                        applyVideoSize(MessagePlayerView.this, bitmap.getHeight(), bitmap.getWidth());
                    } else {
                        applyVideoSize(MessagePlayerView.this, bitmap.getWidth(), bitmap.getHeight());
                    }
                    // Set after the resize has been posted. From then on, decoded video sizes in
                    // onVideoSizeChanged() are ignored.
                    setCoverLoaded(MessagePlayerView.this, true);
                }
            });
            coverDisplay.load();
        }

        coverView.setVisibility(View.VISIBLE);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The fullscreen button is hidden when the holder reports isPay(), and shown otherwise.
        screenButton.setVisibility((dataHolder != null && dataHolder.isPay()) ? View.GONE : View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
    }

    public static ImageButton getScreenButton(MessagePlayerView messagePlayerView) {
        return messagePlayerView.screenButton;
    }

    public static ImageView getCoverView(MessagePlayerView messagePlayerView) {
        return messagePlayerView.coverView;
    }

    public static MediaLocalFileParser getLocalFileParser(MessagePlayerView messagePlayerView) {
        return messagePlayerView.localFileParser;
    }

    /**
     * Called from the constructor, so every view field is bound before refresh() can run. Layout
     * and id references come from the com.tg.message R class.
     */
    public final void initView(Context context) {
        TGLog.i(TAG, "[initView] start: ");

        final View root = LayoutInflater.from(context).inflate(com.tg.message.R.layout.layout_message_player, this);
        playLayoutInside = root.findViewById(com.tg.message.R.id.message_play_layout_inside);
        screenButton = root.findViewById(com.tg.message.R.id.btn_image_player_screen);
        titleView = root.findViewById(com.tg.message.R.id.player_title_view);
        backButton = root.findViewById(com.tg.message.R.id.back_player);
        backButton.setOnClickListener(this::onBackClick);
        // Called again after the player is attached in initPlayer(), because the video view is
        // added later.
        bringControlsToFront();

        {

            coverView = root.findViewById(com.tg.message.R.id.cover);

            watchIcon = root.findViewById(com.tg.message.R.id.watchIcon);

            playerContainer = root.findViewById(com.tg.message.R.id.player_container);

            loadingView = root.findViewById(com.tg.message.R.id.loading);

            replayBg = root.findViewById(com.tg.message.R.id.replay_bg);
            replayButton = root.findViewById(com.tg.message.R.id.replay);
            replayButton.setOnClickListener(this::onReplayClick);

        }

        cameraScreenButton = root.findViewById(com.tg.message.R.id.btn_camera_player_screen);
        cameraScreenButton.setOnClickListener(this::onCameraScreenClick);

        screenButton.setOnClickListener(this::onFullscreenClick);

        updateStatusBarMargin();
        // The default 16:9 size gives the play area a height before any cover or video size is
        // known, for example 607 px on a 1080 px wide screen.
        resizeRootView(16, 9);

        TGLog.i(TAG, "[initView] done: ");
    }

    public final void onReplayClick(View view) {
        replayFromCache();
    }

    public final void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Fullscreen only enlarges the cover image, not the video. The cover becomes scalable by
     * gesture when its view supports it, and onBackPressed() undoes all of this.
     */
    public final void onFullscreenClick(View view) {

        if (coverView instanceof ScaleGestureImageView) {
            ((ScaleGestureImageView) coverView).setCanScale(true);
        }

        // 保存原始布局参数
        ViewGroup.LayoutParams layoutParams = playLayoutInside.getLayoutParams();
        // A separate copy is needed because the live params object is then edited in place to
        // MATCH_PARENT. Without the copy, the restore in onBackPressed() would reapply the
        // fullscreen values.
        savedLayoutParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) layoutParams);

        // 修改布局参数以占满父容器
        RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
        // Arguments are origin then target, so this writes the live size and margins into the
        // saved copy.
        copyLayoutParams(newLayoutParams, savedLayoutParams);
        newLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        newLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playLayoutInside.setLayoutParams(newLayoutParams);

        ViewGroup.LayoutParams coverLayoutParams = coverView.getLayoutParams();

        savedCoverLayoutParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) coverLayoutParams);
        RelativeLayout.LayoutParams newCoverLayoutParams = (RelativeLayout.LayoutParams) coverLayoutParams;
        copyLayoutParams(newCoverLayoutParams, savedCoverLayoutParams);
        newCoverLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        newCoverLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Centring plus FIT_CENTER keeps the whole cover visible with its aspect ratio, unlike the
        // FIT_XY used in showCover().
        newCoverLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        newCoverLayoutParams.setLayoutDirection(Gravity.CENTER);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverView.setLayoutParams(newCoverLayoutParams);

        screenButton.setVisibility(GONE);

        isFullscreen = true;
    }

    /**
     * Only requests the opposite orientation. Resizing and flag changes happen in
     * onConfigurationChanged() when the rotation arrives.
     */
    public final void onCameraScreenClick(View view) {

        Activity activity = (Activity) getContext();

        if (isLandscape) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Copies only width, height, start margin and top margin from origin into target. Rules and
     * the other margins are left untouched.
     */
    public final void copyLayoutParams(RelativeLayout.LayoutParams origin, RelativeLayout.LayoutParams target) {
        target.width = origin.width;
        target.height = origin.height;
        target.setMarginStart(origin.getMarginStart());
        target.topMargin = origin.topMargin;
    }

    /**
     * Receives configuration changes only if the hosting Activity handles them itself instead of
     * being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        Activity activity = (Activity) getContext();

        if (isLandscape) {// 横屏
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            cameraScreenButton.setVisibility(GONE);
            // Passing the screen size as the video size makes doResizeRootView() size the area to
            // the screen's own aspect, because landscape width exceeds height.
            resizeRootView(UIUtil.getScreenWidth(getContext()), UIUtil.getScreenHeight(getContext()));
        } else {// 竖屏
            activity.getWindow().clearFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN));
            cameraScreenButton.setVisibility(VISIBLE);
            // Back in portrait, the area returns to the last cover or video size, not the 16:9
            // default.
            resizeRootView(lastVideoWidth, lastVideoHeight);
        }

        // Landscape removes the top margin, and portrait pushes the play area below the status
        // bar.
        updateStatusBarMargin();
    }

    public final boolean isRotatedVideo(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        // Only 90 and 270 count as rotated. Any other value from VideoRotation, including 0 and
        // 180, returns false.
        int rotate = VideoRotation.getRotation(deviceItem.abilities);

        return rotate == 90 || rotate == 270;
    }

    /**
     * Posted to the play area so the resize runs on its message queue after the current layout
     * work.
     */
    public final void resizeRootView(int videoWidth, int videoHeight) {
        TGLog.i(TAG, "[resizeRootView] isLand = " + isLandscape);
        playLayoutInside.post(() -> doResizeRootView(videoWidth, videoHeight));
    }

    public final void showReplay() {
        TGLog.i(TAG, "[showReplay] ");
        // Posting with zero delay queues the change behind pending work, so callbacks from the
        // player can call this safely.
        replayBg.postDelayed(this::showReplayView, 0);
    }

    public final void showReplayView() {
        replayBg.setVisibility(View.VISIBLE);
    }

    public final void hideReplayView() {
        replayBg.setVisibility(View.GONE);
    }

    /**
     * Hiding is queued only when the overlay is currently visible.
     */
    public final void hideReplay() {
        TGLog.i(TAG, "[hideReplay] ");
        if (replayBg.getVisibility() == View.VISIBLE) {
            replayBg.post(this::hideReplayView);
        }
    }

    public final void hideCoverAndButton() {
        screenButton.setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);
    }

    /**
     * The 100 ms delay lets the first rendered frame show before the cover disappears. Nothing
     * happens if the cover is already hidden, for example after a failed load.
     */
    public final void delayHideCover() {
        if (coverView.getVisibility() == View.VISIBLE) {
            coverView.postDelayed(this::hideCoverAndButton, 100);
        }
    }

    /**
     * Ignored while paused. It clears the cover, spinner and overlay, then asks the source to
     * decode its cached data again.
     */
    public final void replayFromCache() {
        if (isPaused) {
            return;
        }

        delayHideCover();
        hideLoading(false);
        hideReplay();

        cloudMediaSource.decodeCache();
    }

    /**
     * Starts from the app's own status_bar_height dimen, and uses the platform's status_bar_height
     * pixel size instead whenever that resource id is found.
     */
    public final void updateStatusBarMargin() {
        int statusbarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusbarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        // Assumes the play area sits in a RelativeLayout. The same cast is made in
        // onFullscreenClick().
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playLayoutInside.getLayoutParams();

        if (isLandscape) {
            lp.topMargin = 0;
        } else {
            lp.topMargin = statusbarHeight;
        }

        playLayoutInside.setLayoutParams(lp);
    }

    /**
     * Each call submits at most one request. The next call comes from onMediaStatus(), so requests
     * run one after another.
     */
    public final void requestNextCloudFile() {
        if (downloadMode == TimelapseFilesHelper.DownloadMode.TIMELAPSE_FILES) {
            requestExplicitCloudFile();
            return;
        }

        // eventTimeMs is 0 until prepareDownloadState() has run in slice mode, so early status
        // callbacks submit nothing.
        if (eventTimeMs == 0) {
            return;
        }

        if (downloadCount < MAX_DOWNLOAD_COUNT) {
            // With eventTimeMs at start minus 5000, counts 0 to 5 submit start minus 5000, start,
            // and then start plus 5000 up to start plus 20000. The seventh call finishes the run.
            long submitTime = eventTimeMs + downloadCount * SEGMENT_INTERVAL_MS;
            TGLog.i(TAG, "[requestNextCloudFile] next = " + submitTime);
            cloudMediaSource.submit(submitTime);
            downloadCount++;
        } else {
            finishCloudDownload();
        }
    }

    /**
     * Explicit mode walks fileList from the matched file. It stops after six files, when no file
     * matched, or when there is no next index.
     */
    public final void requestExplicitCloudFile() {
        if (downloadCount >= MAX_DOWNLOAD_COUNT) {
            finishCloudDownload();
            return;
        }

        if (fileIndex < 0 || fileList.isEmpty()) {
            TGLog.w(TAG, "[requestExplicitCloudFile] no matched files, stop explicit download.");
            finishCloudDownload();
            return;
        }

        // The first request uses the matched file itself, and every later one asks
        // TimelapseFilesHelper for the file after the current index.
        int targetIndex = 0;
        if (downloadCount == 0) {
            targetIndex = fileIndex;
        } else {
            targetIndex = TimelapseFilesHelper.getNextFileIndex(fileIndex, fileList);
        }

        // Indexes outside the list end the run instead of being read.
        if (targetIndex < 0 || targetIndex >= fileList.size()) {
            TGLog.i(TAG, "[requestExplicitCloudFile] no next file, finish.");
            finishCloudDownload();
            return;
        }

        fileIndex = targetIndex;
        String filePath = fileList.get(fileIndex);
        long taskId = TimelapseFilesHelper.buildExplicitTaskId(filePath, TimeZone.getDefault());
        // Only the first file starts at seekTimeMs. Later files start at offset 0.
        long startTimeMs = downloadCount == 0 ? seekTimeMs : 0;
        TGLog.i(TAG, "[requestExplicitCloudFile] index = " + fileIndex + ", relativeFilePath = " + filePath
                + ", seekTimeMs = " + startTimeMs);
        cloudMediaSource.submitFile(filePath, taskId, startTimeMs, TimeZone.getDefault());
        downloadCount++;
    }

    /**
     * Reached in both modes once no more requests will be made. The local parser only receives the
     * cache when a video-ready listener was set beforehand.
     */
    public final void finishCloudDownload() {
        TGLog.i(TAG, "[finishCloudDownload] reach end, mode = " + downloadMode + ", hasCache = "
                + cloudMediaSource.hasCache());

        // Uses the 2000 ms delay so playback of the cached data has time to start before the
        // spinner disappears.
        hideLoading(true);

        if (cloudMediaSource.hasCache()) {
            if (videoReadyListener != null) {
                localFileParser.setCallback(videoReadyListener::onVideoReady);
                localFileParser.submit(cloudMediaSource.cache());
            }
        }
    }

    /**
     * Resets all counters and any cached data, then picks the mode from the event's tag and file
     * list. Each run therefore starts from the first segment or the matched file.
     */
    public final void prepareDownloadState() {
        MessageDataBean.ItemsBean eventMessage = dataHolder.getEventMessage();
        downloadMode = TimelapseFilesHelper.resolveDownloadMode(eventMessage.getTag(), eventMessage.getFiles());
        fileList.clear();
        fileIndex = -1;
        downloadCount = 0;
        eventTimeMs = 0;
        // seekTimeMs must be set before either mode branch, because explicit matching and slice
        // timing both depend on it.
        seekTimeMs = getEventStartTimeMs();

        if (cloudMediaSource != null) {
            cloudMediaSource.clear();
            cloudMediaSource.clearCache();
        }

        if (downloadMode == TimelapseFilesHelper.DownloadMode.TIMELAPSE_FILES) {
            TimelapseFilesHelper.MatchResult matchResult = TimelapseFilesHelper.findMatchedFile(
                    seekTimeMs, eventMessage.getFiles(), TimeZone.getDefault());
            fileList.addAll(matchResult.getOrderedFiles());
            fileIndex = matchResult.getMatchedIndex();
            TGLog.i(TAG, "[prepareDownloadState] explicit mode, matched = " + matchResult.isMatched()
                    + ", index = " + fileIndex + ", reason = " + matchResult.getReason());
            return;
        }

        // Slice mode starts one interval before the event. A start of 100000 ms gives eventTimeMs
        // 95000, so the first segment covers the 5 seconds leading up to the event.
        eventTimeMs = seekTimeMs - SEGMENT_INTERVAL_MS;
        TGLog.i(TAG, "[prepareDownloadState] 5s mode, eventTime = " + eventTimeMs);
    }

    /**
     * Returns 0 without an event message. A positive startTs is taken as seconds, so 100 gives
     * 100000 ms. Otherwise start_time is parsed with the yyyy-MM-dd HH:mm:ss pattern.
     */
    public final long getEventStartTimeMs() {
        if (dataHolder == null || dataHolder.getEventMessage() == null) {
            return 0;
        }
        if (dataHolder.getEventMessage().getStartTs() > 0) {
            return dataHolder.getEventMessage().getStartTs() * 1000L;
        }
        return DateUtil.string2Millis(dataHolder.getEventMessage().getStart_time(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Assumes the loading view's drawable is an AnimationDrawable. The animation is started
     * together with the view being shown.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        AnimationDrawable drawable = (AnimationDrawable) loadingView.getDrawable();
        drawable.start();
    }

    public final void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
        AnimationDrawable drawable = (AnimationDrawable) loadingView.getDrawable();
        drawable.stop();
    }

    public void setOnVideoReadyListener(OnVideoReadyListener videoReadyListener) {
        this.videoReadyListener = videoReadyListener;
    }

    /**
     * Back presses step out in layers: first leave fullscreen, then turn landscape back to
     * portrait, and only then finish the Activity.
     */
    public void onBackPressed() {

        // Restores the params saved in onFullscreenClick() and resets any gesture zoom on the
        // cover.
        if (isFullscreen) {
            isFullscreen = false;

            screenButton.setVisibility(View.VISIBLE);

            if (coverView instanceof ScaleGestureImageView) {
                ((ScaleGestureImageView) coverView).setCanScale(false);
                ((ScaleGestureImageView) coverView).recovery();
            }

            // 恢复原始布局参数
            playLayoutInside.setLayoutParams(savedLayoutParams);
            coverView.setLayoutParams(savedCoverLayoutParams);
            return;
        }

        if (isLandscape) {
            Activity activity = (Activity) getContext();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }

    /**
     * Width always equals the screen width. Portrait or square sources get a square area, so 9x16
     * on a 1080 px screen gives 1080x1080. Landscape sources keep their ratio, so 16x9 gives
     * 1080x607.
     */
    public final void doResizeRootView(int videoWidth, int videoHeight) {
        int startOrientation = 1;
        int finalHeight;
        int finalWidth;

        if (videoWidth <= videoHeight) {
            startOrientation = 0;
        }

        finalWidth = UIUtil.getScreenWidth(getContext());

        if (startOrientation == 0) {
            finalHeight = finalWidth;
        } else {
            // The product is computed in double and truncated. For example, 1080 * 9 / 16 = 607.5
            // becomes 607.
            finalHeight = (int) (finalWidth * 1.0 * videoHeight / videoWidth * 1.0);
        }

        TGLog.i(TAG, "[resizeRootView] final width = " + finalWidth);
        TGLog.i(TAG, "[resizeRootView] final height = " + finalHeight);

        ViewGroup.LayoutParams layoutParams = playLayoutInside.getLayoutParams();
        layoutParams.width = finalWidth;
        layoutParams.height = finalHeight;

        playLayoutInside.setLayoutParams(layoutParams);

        // The cover display and the video texture are refreshed after the area changes, so both
        // pick up the new size.
        if (coverDisplay != null) {
            coverDisplay.resize();
        }

        // 竖屏设备，按视频宽高比调整播放容器
        if (dataHolder != null && dataHolder.getDeviceItem() != null
                && DeviceItemHelper.isVerticalDevice(dataHolder.getDeviceItem())) {
            // For vertical devices the container height is the screen width, and its width follows
            // the video ratio in integer math. A 9x16 video on a 1080 px screen gives 1080 * 9 /
            // 16 = 607 px wide.
            ViewGroup.LayoutParams params = playerContainer.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) params).height = ((RelativeLayout.LayoutParams) params).width = UIUtil.getScreenWidth(getContext());

                ((RelativeLayout.LayoutParams) params).width = ((RelativeLayout.LayoutParams) params).height * videoWidth / videoHeight;
                playerContainer.setLayoutParams(params);
            }
        }

        if (playCombination != null) {
            playCombination.resizeVideoTextureView();
        }

    }

    /**
     * Forces the title and back button visible and raises them above the video view. The title
     * also gets an elevation of 12 dp converted to pixels.
     */
    public final void bringControlsToFront() {
        if (titleView != null) {
            titleView.setVisibility(VISIBLE);
            titleView.bringToFront();
            titleView.setElevation(12 * getResources().getDisplayMetrics().density);
        }
        if (backButton != null) {
            backButton.setVisibility(VISIBLE);
            backButton.bringToFront();
        }
    }

    /**
     * Callback passed to the local file parser in finishCloudDownload(). It receives the cached
     * download only if a listener was set before the run finished.
     */
    public interface OnVideoReadyListener {
        void onVideoReady();
    }
}
