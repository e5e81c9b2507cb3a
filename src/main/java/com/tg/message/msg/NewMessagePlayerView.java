/*
 * Shows one event message as a cover image, a banner of downloaded images, or cloud-stored video,
 * and switches each of these to and from full screen. refresh() stores the MessageDataHolder and
 * branches on display type. Type 500 is treated as non-video: it loads the cover and, in the
 * IMAGE_5 recording mode, fetches sibling images one at a time into the banner. Any other type
 * builds the cloud media source and submits download requests, each next request triggered from
 * the source's status callback. Render, size and timestamp callbacks then resize the inner layout,
 * hide the cover and drive a 5-second progress window that ends on a replay overlay. Full-screen
 * entry saves layout params into the mCamera_* fields so the exit paths can restore them.
 */
package com.tg.message.msg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.welveto.custom.oss.OnGetOssResultCallback;
import com.bumptech.glide.Glide;
import com.zaldefen.view.ScaleGestureImageView;
import com.magicindicator.buildins.UIUtil;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.media.source.impl.cloud.CloudStorageDownloader;
import com.brirolin.core.media.source.impl.cloud.CloudStorageMediaSource;
import com.brirolin.feature.media.play.combine.MediaPlayCombination;
import com.brirolin.feature.media.play.decoration.MediaCoverDisplay;
import com.brirolin.feature.media.play.decoration.MediaLocalFileParser;
import com.brirolin.feature.media.play.decoration.VideoRotation;
import com.brirolin.feature.media.play.render.MediaPlayRenderListener;
import com.brirolin.feature.media.source.impl.CloudMediaSource;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.xbanner.XBanner;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.router.TGBusiness;
import com.tg.appcommon.transform.BlurTransformation;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.UmengEventReporter;
import com.tg.data.http.entity.IconEntranceBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.ServiceStatusBean;
import com.tg.message.adapter.MessageAdapter;
import com.tg.oss.OssImageMgr;
import com.tg.oss.TimelapseFilesHelper;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class NewMessagePlayerView extends FrameLayout {
    public static final String TAG = "NewMessagePlayerView";
    /**
     * Absolute path of the shared DCIM folder; saveVideo and saveCover create their files here,
     * named by the current time in milliseconds plus .mp4 or .jpg.
     */
    public final String dcimDirPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM;

    public Activity activity;
    // 是否是横屏模式
    public boolean isLandscape = false;

    public ImageView watchIcon;
    public ImageView coverImage;
    public FrameLayout playerContainer;
    public ImageView loadingView;
    public View replayBg;
    public View replayButton;
    public XBanner banner;

    /**
     * Holds the downloaded image entries shown in banner; the image download callbacks fill it,
     * and full-screen entry, the download-text click and gallery saving read from it.
     */
    public final BannerHelper bannerHelper = new BannerHelper();

    /**
     * Set by refresh; when true the cover is drawn blurred with the watch icon, no cloud source is
     * created, and initImageBanner keeps the banner hidden.
     */
    public boolean isCoverOnly = false;

    public ImageButton muteButton;
    public MessagePlayerProgressView playerProgressView;
    public ImageButton btnFullScreenBack, btnScreen;

    /**
     * Saved copy of the cover image's params from enterFullScreenImage; exit paths put it back
     * only for display type 500.
     */
    public ViewGroup.LayoutParams mCamera_player_layoutParams;

    /**
     * Set true when the first frame renders or play starts, and false when play stops or
     * showReplay runs.
     */
    public boolean isPlaybackStopped = false;
    /**
     * Base of the time-slice mode: event start minus DEFAULT_WINDOW_MS. Value 0 means
     * prepareDownloadState has not set it, and requestNextCloudFile then does nothing in that
     * mode.
     */
    public long eventTimeMs = 0;
    /**
     * Number of cloud requests submitted for the current event; prepareDownloadState resets it,
     * and both download modes stop at MAX_DOWNLOAD_COUNT.
     */
    public int downloadCount = 0;
    /**
     * Chosen per event by prepareDownloadState from the message tag and file list; selects
     * time-slice requests or explicit file requests.
     */
    public TimelapseFilesHelper.DownloadMode downloadMode = TimelapseFilesHelper.DownloadMode.TIME_SLICE_5S;
    /**
     * Ordered relative file paths used only in the explicit-file mode, filled from the match
     * result in prepareDownloadState.
     */
    public final java.util.ArrayList<String> timelapseFileNames = new java.util.ArrayList<>();
    /**
     * Index in timelapseFileNames of the file matched to the event start, then of the file last
     * submitted; -1 when nothing matched.
     */
    public int matchedFileIndex = -1;
    /**
     * Three states: null before any full-screen entry, true after the screen button was pressed,
     * false after leaving. onBackPressed and the portrait configuration path call onFullScreenOff
     * only when it is true.
     */
    public Boolean fullScreenFlag = null;
    /**
     * Six requests; in time-slice mode that spans 6 x 5000 ms = 30 s, starting 5 s before the
     * event.
     */
    public static final int MAX_DOWNLOAD_COUNT = 6;
    /**
     * Copy of insideLayout's params taken on full-screen entry; the non-vertical exit paths and
     * the portrait configuration change put it back.
     */
    public RelativeLayout.LayoutParams mCamera_root_layoutParams;
    public TextView downloadTextView;
    /**
     * Saved banner params from enterFullScreenBanner, restored on exit whenever set.
     */
    public RelativeLayout.LayoutParams mCamera_banner_layoutParams;
    public View insideLayout;
    FullScreenListener fullScreenListener;

    public OnVideoReadyListener videoReadyListener;

    // 视频画面回调的宽高
    public int videoWidth = 0;
    public int videoHeight = 0;
    /**
     * Set once the cover bitmap has sized the root view; after that onVideoSizeChanged still
     * records the video size but no longer resizes.
     */
    public boolean isSizeReceived = false;

    /**
     * Current event holder set by refresh; several handlers and helpers read it without a null
     * check, so refresh must run first.
     */
    public MessageDataHolder dataHolder;

    /**
     * One time slice in ms; also the lead before the event in time-slice mode and the span of the
     * on-screen progress window.
     */
    public static final int DEFAULT_WINDOW_MS = 5000;

    protected boolean isMuteOn = false;
    /**
     * Suffix of the per-device mute preference key; the full key is the device uuid followed by
     * this text.
     */
    public static final String KEY_MUTE_ON = "key_mute_on";

    public OssImageMgr ossImageMgr;
    /**
     * Created once by initCloudMediaSource together with localFileParser and playCombination; all
     * three stay null for non-video or cover-only content.
     */
    public CloudMediaSource cloudMediaSource;
    public MediaLocalFileParser localFileParser;
    /**
     * First pts of the current progress window; 0 means no window has started. It is reset to 0
     * whenever the replay overlay is shown or the window runs out.
     */
    public long lastProgressPts = 0;
    public MediaPlayCombination playCombination;

    public MediaCoverDisplay coverDisplay;
    /**
     * When true together with display type 500, hideLoadingView leaves the mute and full-screen
     * buttons alone in portrait.
     */
    public boolean isAiSentry = false;
    // 是否是视频内容
    public boolean isVideoContent = false;

    /**
     * Event start in epoch ms from getEventStartTimeMs; it is the seek point for the first
     * explicit file and the base of eventTimeMs.
     */
    public long startTimeMs = 0;
    /**
     * Set true by source status 2002 during one download pass; at the final status it decides
     * isVideoContent.
     */
    public boolean sourceReady;
    /**
     * Last pts from the timestamp listener; in this class it is only written to the log.
     */
    public long currentPts = 0;
    public boolean isPaused = false;

    public NewMessagePlayerView(Context context) {
        this(context, null);
    }

    public NewMessagePlayerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each constructor chains here, so the layout is inflated and the listeners are bound however
     * the view is created.
     */
    public NewMessagePlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView2(context);
    }

    /**
     * Inflates the layout into this frame, caches the child views and binds the click handlers.
     * Nothing here reads dataHolder, so the view can exist before refresh. Several handlers bound
     * here do read dataHolder or activity directly, so refresh and setActivity must have run
     * before they fire.
     */
    public final void initView2(Context context) {
        TGLog.i(TAG, "[initView] start: ");
        View contentView = LayoutInflater.from(context).inflate(com.tg.message.R.layout.layout_new_message_player, this);
        insideLayout = contentView.findViewById(com.tg.message.R.id.message_play_layout_inside);
        setClipToOutline(true);
        downloadTextView = contentView.findViewById(com.tg.message.R.id.btnDownloadText);
        downloadTextView.setOnClickListener(NewMessagePlayerView.this::onDownloadTextClick);
        btnFullScreenBack = contentView.findViewById(com.tg.message.R.id.backToolBar);
        banner = contentView.findViewById(com.tg.message.R.id.banner);
        bannerHelper.setBanner(banner);
        coverImage = contentView.findViewById(com.tg.message.R.id.cover);
        watchIcon = contentView.findViewById(com.tg.message.R.id.watchIcon);
        playerContainer = contentView.findViewById(com.tg.message.R.id.player_container);
        loadingView = contentView.findViewById(com.tg.message.R.id.loading);
        replayBg = contentView.findViewById(com.tg.message.R.id.replay_bg);
        replayButton = contentView.findViewById(com.tg.message.R.id.replay);
        replayButton.setOnClickListener(NewMessagePlayerView.this::onReplayClick);
        muteButton = contentView.findViewById(com.tg.message.R.id.btnMute);
        muteButton.setOnClickListener(NewMessagePlayerView.this::onMuteClick);
        playerProgressView = contentView.findViewById(com.tg.message.R.id.player_progress);
        btnScreen = contentView.findViewById(com.tg.message.R.id.btn_camera_player_screen);
        // Full-screen entry. fullScreenFlag is set first so that isShowFullScreen2 and the exit
        // paths see full screen. For video on a non-vertical device, only landscape is requested
        // here; the resulting onConfigurationChanged saves and stretches the layout. A vertical
        // device stays in portrait, so its layout is saved and stretched here instead. Non-video
        // content goes to the banner when images were downloaded, and otherwise to the
        // single-image view.
        btnScreen.setOnClickListener(view -> {
            fullScreenFlag = true;
            //如果是视频播放就执行此动作
            if (isVideoContent) {
                Activity activity = (Activity) getContext();
                if (fullScreenListener != null) {
                    fullScreenListener.onFullScreenOn();
                    if (coverDisplay!=null){
                        coverDisplay.hideCover();
                    }
                }
                btnFullScreenBack.setVisibility(VISIBLE);
                btnScreen.setVisibility(GONE);
                coverImage.setVisibility(GONE);
                if (!DeviceItemHelper.isVerticalDevice(dataHolder.getDeviceItem())) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }else{
                    RelativeLayout.LayoutParams cloudParams = (RelativeLayout.LayoutParams) insideLayout.getLayoutParams();
                    // A copy is taken before the changes below, because insideLayout keeps this
                    // same object and the exit path needs the original size back.
                    copyRelativeLayoutParams(cloudParams, mCamera_root_layoutParams = new RelativeLayout.LayoutParams(cloudParams));

                    cloudParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    cloudParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    cloudParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    insideLayout.setLayoutParams(cloudParams);
                    activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // The resize is posted, so it runs after the new params are laid out; it keeps
                    // the full screen height and derives the width from the video's aspect ratio.
                    resizeLongViewDelayed(UIUtil.getScreenWidth(getContext()), UIUtil.getScreenHeight(getContext()));
                }
            }else{
                // getRealCount counts the downloaded images; with none, the cover alone goes full
                // screen.
                if (bannerHelper.getRealCount() > 0) {
                    enterFullScreenBanner((Activity) context);
                }else{
                    enterFullScreenImage((Activity) context);
                }
            }
        });
        // Re-applies the current pause value, which is false on a newly created view.
        setPause(isPaused);
        // Gives the box a 16:9 shape before any cover or video size is known. In portrait a box
        // 1020 px wide becomes 1020 * 9 / 16 = 573 px high.
        resizeRootView(16, 9);

        TGLog.i(TAG, "[initView] done: ");


        // Subscribe link inside the progress view. A 4G device whose cloud video is not allowed
        // gets only a toast. Otherwise the subscription page opens for this event, and the click
        // is reported with the same source tag that onOpenClick uses.
        playerProgressView.getmSettingItemTextView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null != dataHolder) {
                    if (DeviceItemHelper.is4GDevice(dataHolder.getDeviceItem())&&isCloudVideoAllowed()==false) {
                        Toast.makeText(getContext(),activity.getString( R.string.device_not_support_cloud_service),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    TGBusiness.getAppModule().goToSentryServicePageNew(activity, dataHolder.eventMessage.getUuid(), getDeviceId(), 2, "MessageDetails_VideoPlay_Subscribe",dataHolder.getDeviceItem());
                    UmengEventReporter.getInstance().reportUuidEvent("message-details-event","MessageDetails_VideoPlay_Subscribe",dataHolder.eventMessage.getUuid());
                }
            }
        });

        // On-screen back button. Vertical devices clear the full-screen window flag and are
        // resized from the stored video size instead of restoring saved params. Other devices
        // clear the flag, switch off pinch zoom and undo any zoom, notify the listener, and put
        // back each saved layout that exists.
        btnFullScreenBack.setOnClickListener(view -> {
            btnFullScreenBack.setVisibility(GONE);
            btnScreen.setVisibility(VISIBLE);

            if (DeviceItemHelper.isVerticalDevice(dataHolder.getDeviceItem())) {
                TGLog.i(TAG, "backToolBar onBackPressed isMustImageCrop");
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (fullScreenFlag != null && fullScreenFlag) {
                    if (fullScreenListener != null){
                        fullScreenListener.onFullScreenOff();
                    }
                    fullScreenFlag = false;
                }
                resizeRootView(videoWidth, videoHeight);
                return;
            }

            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (coverImage instanceof ScaleGestureImageView) {
                ((ScaleGestureImageView) coverImage).setCanScale(false);
                ((ScaleGestureImageView) coverImage).recovery();
            }
            if (fullScreenListener != null){
                fullScreenListener.onFullScreenOff();
            }
            fullScreenFlag = false;
            if(mCamera_root_layoutParams!=null){
                //将原本的大小恢复过来
                insideLayout.setLayoutParams(mCamera_root_layoutParams);
            }

            // Only display type 500 content restores the cover's saved params here.
            if (dataHolder != null && dataHolder.getDisplayType() == 500) {
                if(mCamera_player_layoutParams!=null){
                    coverImage.setLayoutParams(mCamera_player_layoutParams);
                }
            }
            if(mCamera_banner_layoutParams!=null && banner!=null){
                banner.setLayoutParams(mCamera_banner_layoutParams);
            }
        });
    }


    public boolean isPause() {
        return isPaused;
    }

    public void setPause(boolean pause) {
        isPaused = pause;
    }

    public void refresh(MessageDataHolder data) {
        refresh(data, false);
    }

    /**
     * Resolves the numeric device id for the subscription page: the message's device_id first,
     * then the device item's id, then "0". Text that does not parse as a long gives 0.
     */
    private long getDeviceId() {
        String deviceIdInfo = dataHolder.eventMessage.getDevice_id();
        if (StringUtils.isEmpty(deviceIdInfo)) {
            if (dataHolder.mDeviceItem == null) {
                deviceIdInfo = "0";
            } else {
                deviceIdInfo = String.valueOf(dataHolder.mDeviceItem.id);
            }
        }
        long uniqueIdLong = 0L;
        try {
            uniqueIdLong = Long.parseLong(deviceIdInfo);
        } catch (NumberFormatException e) {
            //
        }
        return uniqueIdLong;
    }

    /**
     * True when any non-null service status of the device has type CLOUD_SERVICE_STORAGE, compared
     * without case; a null or empty list gives false. The device item must be present.
     */
    public boolean isHasCloudSentryServerFlag() {
        boolean hasServer = false;
        if (dataHolder.getDeviceItem().serviceStatusBeans == null || dataHolder.getDeviceItem().serviceStatusBeans.isEmpty()) {
            return false;
        }
        for (ServiceStatusBean serviceStatusBean : dataHolder.getDeviceItem().serviceStatusBeans) {
            if (serviceStatusBean == null) {
                continue;
            }
            if (StringUtils.equalsIgnoreCase("CLOUD_SERVICE_STORAGE", serviceStatusBean.getType())) {
                hasServer = true;
                break;
            }
        }
        return hasServer;
    }

    /**
     * Entry point for each event. It stores the holder and then branches on display type. Type 500
     * is non-video and goes to images or a cover. Any other type is video and builds the cloud
     * source unless only the cover is wanted. The open button is wired whenever both the device
     * and the message exist.
     */
    public void refresh(MessageDataHolder data, boolean isCoverOnly) {
        TGLog.i(TAG, "[refresh] ... ");
        this.dataHolder = data;
        this.isCoverOnly = isCoverOnly;
        int type = dataHolder.getDisplayType();
        if (type == 500) {
            isVideoContent = false;
            // In recording mode IMAGE_5 one file name can stand for several images. More than one
            // expanded name starts the image download chain; a single non-empty path shows just
            // the cover.
            if (data.getDeviceItem() != null && data.getDeviceItem().server_data != null && data.getDeviceItem().server_data.recording_mode != null && data.getDeviceItem().server_data.recording_mode.equals("IMAGE_5")) {
                //下面代码是处理5张图片的逻辑
                String eventImage = dataHolder.eventMessage.getImage_path();
                List<String> names = buildImageNameList(eventImage);
                if (names.size() > 1) {
                    showCover();
                    imageResult(names, dataHolder.getEventMessage());
                } else if (!StringUtils.isEmpty(eventImage)) {
                    showCover();
                }
            } else {
                showCover();
                boolean hasStorage = dataHolder.mDeviceItem.haveStorage;
                boolean hasCloudStorage = DeviceItemHelper.hasCloudStorage(dataHolder.mDeviceItem, dataHolder.getEventMessage().getStart_time());
                // The progress view offers cloud storage here: it is shown when the device lacks
                // cloud storage at the event time but still lists a cloud-storage service entry.
                playerProgressView.setVisibility(!hasCloudStorage && isHasCloudSentryServerFlag() ? VISIBLE : GONE);
                playerProgressView.showCloudStorage(!hasCloudStorage && isHasCloudSentryServerFlag(), activity.getString(R.string.update_cloud_storage_new));
            }
        } else {
            isVideoContent = true;
            // Cover-only mode never creates the source, so playCombination stays null for that
            // event.
            if (!isCoverOnly) {
                initCloudMediaSource();
            }
            // The cover is loaded in both cases and stays until the first rendered frame hides it.
            showCover();
        }

        // The open button's visibility comes from isOpenButtonShown; its click opens the
        // subscription page for this event.
        if (data.getDeviceItem() != null && data.getEventMessage() != null) {
            boolean isShow = isOpenButtonShown();
            findViewById(com.tg.message.R.id.picOpenView).setVisibility(isShow ? VISIBLE : GONE);
            findViewById(com.tg.message.R.id.openBtn).setOnClickListener(v -> onOpenClick(data, v));
        }
    }

    public final boolean isOpenButtonShown() {
        return false;
    }


    /**
     * Expands a name of the form prefix_last-current.ext into the current name plus each later
     * index up to last. Example: "dir/abc_5-2.jpg?k=v" loses the query, keeps "abc_5-2.jpg",
     * splits into "abc" and "5-2", then adds abc_5-3.jpg, abc_5-4.jpg and abc_5-5.jpg, four names
     * in all. Any name that breaks the pattern returns alone. eventImage must not be null.
     */
    public final List<String> buildImageNameList(String eventImage) {
        List<String> imageList = new ArrayList<>();
        // The query string is cut off first, so the split below sees only the path.
        int index = eventImage.indexOf("?");
        String mimage = eventImage;
        if (index != -1) {
            mimage = eventImage.substring(0, index);
        }
        // Takes the last path segment; an empty input yields an empty name, which is still added
        // and returned alone.
        String[] mimages = mimage.split("\\/");
        String fileName = mimages[mimages.length - 1];
        imageList.add(fileName);
        if (!StringUtils.isEmpty(fileName)) {
            if (!fileName.contains("_")) {
                return imageList;
            }
            // Exactly one dot is required; a name such as a.b.jpg stops here.
            String[] mfile = fileName.split("\\.");
            if (mfile.length != 2) {
                return imageList;
            }
            // The stem must hold exactly one underscore, and the part after it must be two numbers
            // joined by a hyphen.
            String[] childstr = mfile[0].split("_");
            if (childstr.length != 2) {
                return imageList;
            }
            String imagerNum = childstr[1];
            if (!imagerNum.contains("-")) {
                return imageList;
            }
            String[] num = imagerNum.split("-");
            if (num.length != 2) {
                return imageList;
            }
            // Both halves must pass isNumeric before they are parsed.
            if (!StringUtils.isNumeric(num[0]) || !StringUtils.isNumeric(num[1])) {
                return imageList;
            }
            int currentNum = Integer.parseInt(num[1]);
            int lastNum = Integer.parseInt(num[0]);
            // When current is not below last, the loop adds nothing: abc_2-5.jpg gives current 5
            // and last 2, so only the original name is returned.
            for (int i = currentNum + 1; i <= lastNum; i++) {
                String nfile = childstr[0] + "_" + num[0] + "-" + i + "." + mfile[1];
                imageList.add(nfile);
            }
        }
        return imageList;
    }


    // 退出全屏
    public void onBackPressed() {
        // Back handling in three steps. Vertical devices leave full screen by clearing the window
        // flag and resizing, and return. Other devices that are in full screen restore the saved
        // layouts. Outside full screen, a landscape screen is turned back to portrait and a
        // portrait screen finishes the activity.
        if (dataHolder != null && dataHolder.getDeviceItem() != null) {
            if (DeviceItemHelper.isVerticalDevice(dataHolder.getDeviceItem())) {
                TGLog.i(TAG, "onBackPressed isMustImageCrop");
                btnFullScreenBack.setVisibility(GONE);
                btnScreen.setVisibility(VISIBLE);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (fullScreenFlag != null && fullScreenFlag) {
                    if (fullScreenListener != null){
                        fullScreenListener.onFullScreenOff();
                    }
                    fullScreenFlag = false;
                }
                // The size comes from the last decoded video size, because the vertical entry path
                // stretched insideLayout to the full screen.
                resizeRootView(videoWidth, videoHeight);
                return;
            }
        }
        if (fullScreenFlag != null && fullScreenFlag) {
            if (fullScreenListener != null){
                fullScreenListener.onFullScreenOff();
            }
            fullScreenFlag = false;
            // enterFullScreenImage enabled pinch zoom; it is switched off and any zoom undone
            // before the normal layout returns.
            if (coverImage instanceof ScaleGestureImageView) {
                ((ScaleGestureImageView) coverImage).setCanScale(false);
                ((ScaleGestureImageView) coverImage).recovery();
            }
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if(mCamera_root_layoutParams!=null){
                insideLayout.setLayoutParams(mCamera_root_layoutParams);
            }

            if (dataHolder != null && dataHolder.getDisplayType() == 500) {
                if(mCamera_player_layoutParams!=null){
                    coverImage.setLayoutParams(mCamera_player_layoutParams);
                }
                TGLog.i(TAG, "fullScreen onBackPressed MSG_EVENT_TYPE_IMAGE");
            }
            if(mCamera_banner_layoutParams!=null && banner!=null){
                banner.setLayoutParams(mCamera_banner_layoutParams);
            }
            if(mCamera_banner_layoutParams!=null && banner!=null){
                banner.setLayoutParams(mCamera_banner_layoutParams);
            }
            btnFullScreenBack.setVisibility(GONE);
            btnScreen.setVisibility(VISIBLE);
        } else {
            // A landscape screen returns to portrait first; only a portrait screen finishes the
            // activity.
            if (isLandscape) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }

    /**
     * Records the orientation in isLandscape and lays out for it. For video, landscape saves
     * insideLayout's params, fills the parent and sizes the box to the screen, while portrait
     * restores the saved params and sizes the box to the video. For non-video content only the
     * return to portrait is handled here: the inside layout, cover and banner are restored and the
     * full-screen exit is reported. enterFullScreenImage and enterFullScreenBanner already laid
     * out the landscape side.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        Activity activity = (Activity) getContext();
        if (isVideoContent) {
            if (isLandscape) {
                RelativeLayout.LayoutParams cloudParams = (RelativeLayout.LayoutParams) insideLayout.getLayoutParams();
                // 保存原输布局局
                copyRelativeLayoutParams(cloudParams, mCamera_root_layoutParams = new RelativeLayout.LayoutParams(cloudParams));

                cloudParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                cloudParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                cloudParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                insideLayout.setLayoutParams(cloudParams);

                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // Given the landscape screen size, applyRootSize keeps the height and derives the
                // width from the video ratio. A 2400 x 1080 screen with a 1920 x 1080 video gives
                // 1080 * 1920 / 1080 = 1920 by 1080.
                resizeRootView(UIUtil.getScreenWidth(getContext()), UIUtil.getScreenHeight(getContext()));
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                if (mCamera_root_layoutParams != null) {
                    insideLayout.setLayoutParams(mCamera_root_layoutParams);
                }

                resizeRootView(videoWidth, videoHeight);
            }
            // Landscape gives insideLayout a top margin of half the status bar height; portrait
            // sets it to 0.
            updateRootTopMargin();
        } else {
            if (!isLandscape) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //结束播放后，恢复之前的位置,图片和banner也是
                if (mCamera_root_layoutParams != null) {
                    //将原本的大小恢复过来
                    insideLayout.setLayoutParams(mCamera_root_layoutParams);
                }
                //图片
                if (dataHolder != null && dataHolder.getDisplayType() == 500) {
                    if (mCamera_player_layoutParams != null) {
                        coverImage.setLayoutParams(mCamera_player_layoutParams);
                    }
                }
                if(mCamera_banner_layoutParams!=null && banner!=null){
                    banner.setLayoutParams(mCamera_banner_layoutParams);
                }
                if (fullScreenFlag != null && fullScreenFlag) {
                    if (fullScreenListener != null){
                        fullScreenListener.onFullScreenOff();
                    }
                    fullScreenFlag = false;
                }
                btnFullScreenBack.setVisibility(GONE);
                btnScreen.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Returns true at the first non-null service that reports purchased; an empty list gives
     * false. Each element is cast to IconEntranceBean, so the list must hold only that type.
     */
    public final boolean hasPurchasedService(DeviceItem deviceItem) {
        for (int i = 0; i < deviceItem.getServices().size(); i++) {
            IconEntranceBean bean = (IconEntranceBean) deviceItem.getServices().get(i);
            if (bean == null) {
                continue;
            }
            if (bean.getPurchased()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Loads this device's stored mute value into the progress view. It needs dataHolder and its
     * device item, so call it after refresh.
     */
    public void initData() {
        isMuteOn = PreferenceUtil.getBoolean(getContext(), dataHolder.getDeviceItem().uuid + KEY_MUTE_ON);
        playerProgressView.setPlayerSound(isMuteOn);
    }

    //是否全屏
    public final boolean isShowFullScreen2() {
        // Non-free messages, per MessageAdapter.isFreeMsg on the tag, always offer full screen
        // while not already in it. Free messages, and any message already in full screen, offer it
        // only when the holder reports payment.
        if (!MessageAdapter.isFreeMsg(dataHolder.eventMessage.getTag())) {
            if (fullScreenFlag == null || !fullScreenFlag) {
                return true;
            }
        }
        return isPaid();
    }

    /**
     * Cancels and releases any running image manager before a new one starts, then empties and
     * hides the banner, so a new download begins with no old entries.
     */
    public final void clearImageState() {
        if (ossImageMgr != null) {
            ossImageMgr.onCancelTask();
            ossImageMgr.onDestroy();
            ossImageMgr = null;
        }
        bannerHelper.clear();
        bannerHelper.showBanner(false);
    }

    private void onOpenClick(MessageDataHolder data, View v) {
        TGBusiness.getAppModule().goToSentryServicePageNew(activity, data.eventMessage.getUuid(), getDeviceId(), 2, "MessageDetails_VideoPlay_Subscribe",data.getDeviceItem());
        UmengEventReporter.getInstance().reportUuidEvent("message-details-event", "MessageDetails_VideoPlay_Subscribe", data.eventMessage.getUuid());
    }

    public void setActivity(Activity pActivity) {
        activity = pActivity;
    }

    public void setIsAiSentry(boolean aiSentry) {
        isAiSentry = aiSentry;
    }

    public void setOnVideoReadyListener(OnVideoReadyListener listener) {
        this.videoReadyListener = listener;
    }

    /**
     * The loading view's drawable must be an AnimationDrawable, because it is cast and started
     * here; the log line also calls isShowFullScreen2, which needs dataHolder.
     */
    public void showLoading() {
        TGLog.i(TAG, "showLoading  isShowFullScreen =" + isShowFullScreen2());
        loadingView.setVisibility(VISIBLE);
        ((AnimationDrawable) loadingView.getDrawable()).start();
    }

    /**
     * Drops the previous image manager and banner before downloads start for the new file names.
     */
    public void imageResult(List<String> fileNames, MessageDataBean.ItemsBean eventMessages) {
        clearImageState();
        downloadImage(fileNames, eventMessages);
    }

    /**
     * Starts an image manager for this event. The message's start_time in yyyy-MM-dd HH:mm:ss is
     * read as local time in the phone's default zone and converted to epoch ms; text in any other
     * form throws DateTimeParseException. On init success the banner is cleared and file 0 is
     * requested. Each success stores the bytes, appends the file to the banner and asks for the
     * next file. Failures also ask for the next file, so one missing image does not stop the
     * chain.
     */
    public void downloadImage(List<String> fileName, MessageDataBean.ItemsBean eventMessage) {
        TGLog.d(TAG, "downloadImage list " + joinFileNames(fileName) + ",start_ts = " + eventMessage.getStartTs() + ",getStart_time =" + eventMessage.getStart_time() + ", getOssidImage = " + eventMessage.getOssIdImage() + ", deviceId = " + dataHolder.getDeviceItem().id + ", getOssid = " + eventMessage.getOssId() + "" + " useOssImage = " + (!TextUtils.isEmpty(eventMessage.getOssIdImage()) ? eventMessage.getOssIdImage() : eventMessage.getOssId()));

        TimeZone deviceTimeZone = TimeZone.getDefault();
        // Parse the local date-time string
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime localDate = LocalDateTime.parse(eventMessage.getStart_time(), formatter);
        // Convert local date-time in the device's time zone to epoch milliseconds
        long timestamp = localDate.atZone(deviceTimeZone.toZoneId())
                .toInstant() // Get Instant object
                .toEpochMilli(); // Convert to milliseconds
        TGLog.d(TAG, "Local Date: " + localDate + ", Device Timestamp: " + timestamp + ",deviceTimeZone = " + deviceTimeZone.getDisplayName());

        ossImageMgr = new OssImageMgr(getContext(), timestamp, fileName, String.valueOf(dataHolder.getDeviceItem().id), eventMessage.getOssIdImage(), new OnGetOssResultCallback() {
            @Override
            public void onOssSuccess(byte[] bytes, long index) {
                // The index arrives as a long and is narrowed to int; getSaveImageFile returns the
                // stored path, which becomes the banner entry's URL.
                String path = ossImageMgr.getSaveImageFile(getContext(), (int) index, bytes);

                TGLog.d(TAG, "onOssSuccess path = " + path);

                BannerHelper.EntryBean bean = new BannerHelper.EntryBean();
                bean.setUrl(path);
                bannerHelper.addData(bean);
                fetchNextImage();
            }

            @Override
            public void onOssInitSuccess() {
                TGLog.d(TAG, "onOssInitSuccess");
                bannerHelper.clear();
                if (ossImageMgr != null) {
                    ossImageMgr.getFile(0);
                }
            }

            @Override
            public void onOssFailed(String msg, int code) {

                TGLog.d(TAG, "onOssFailed = " + msg + code);
                fetchNextImage();
            }

            @Override
            public void onOssOtherError(String error) {
                TGLog.d(TAG, "onOssOtherError = " + error);
                fetchNextImage();
            }
        });
    }

    /**
     * Asks the manager for its next file, then, on the UI thread, rebuilds the banner only once
     * the manager's getIndex reports -1; until then entries only pile up in bannerHelper.
     */
    public final void fetchNextImage() {
        requestNextImageFile();
        TGThreadPool.executeOnUiThread(NewMessagePlayerView.this::refreshImageBanner);
    }

    /**
     * Joins the names with a space after each one, including the last; an empty list gives an
     * empty string.
     */
    public final String joinFileNames(List<String> fileNames) {
        StringBuilder sb = new StringBuilder();
        for (String fileName : fileNames) {
            sb.append(fileName).append(" ");
        }
        return sb.toString();
    }

    public void setFullScreenListener(FullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    /**
     * Hides after 2000 ms when isDelay is set, as finishCloudDownload requests, and otherwise on
     * the next pass of the message queue.
     */
    public void hideLoading(boolean isDelay) {
        TGLog.i(TAG, "hideLoading isShowFullScreen =" + isShowFullScreen2());
        loadingView.postDelayed(NewMessagePlayerView.this::hideLoadingView, isDelay ? 2000 : 0);
    }

    /**
     * Stops the spinner and then sets the controls. In landscape the full-screen button is always
     * hidden, and the mute button follows payment unless the content is display type 500 for AI
     * sentry. In portrait that same case returns early and leaves both buttons alone. Otherwise
     * full screen appears when isShowFullScreen2 allows it, and mute follows payment.
     */
    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
        ((AnimationDrawable) loadingView.getDrawable()).stop();

        if (isLandscape) {
            if (dataHolder.getDisplayType() != 500 || !isAiSentry) {
                updateMuteButtonVisibility();
            }
            btnScreen.setVisibility(View.GONE);
        } else {
            if (dataHolder.getDisplayType() == 500 && isAiSentry) {
                return;
            }

            if (isShowFullScreen2()) {
                btnScreen.setVisibility(View.VISIBLE);
            }
            updateMuteButtonVisibility();
        }
    }

    /**
     * Loads the event's image path into the cover. Cover-only mode draws it blurred and shows the
     * watch icon. Otherwise a new MediaCoverDisplay loads it and, on success, sizes the root view
     * to the bitmap, swapping width and height when the display reports rotation. Without a
     * holder, message or image path nothing changes. Each call replaces coverDisplay.
     */
    public final void showCover() {
        TGLog.i(TAG, "[showCover]");
        if (dataHolder == null || dataHolder.getEventMessage() == null || dataHolder.getEventMessage().getImage_path() == null) {
            TGLog.i(TAG, "[showCover] empty cover!");
            return;
        }
        TGLog.i(TAG, "[showCover] show cover: " + dataHolder.getEventMessage().getImage_path());

        if (isCoverOnly) {
            Glide.with(getContext()).load(dataHolder.getEventMessage().getImage_path()).transform(new BlurTransformation()).into(coverImage);
            if (watchIcon != null) {
                watchIcon.setVisibility(VISIBLE);
            }
        } else {
            if (watchIcon != null) {
                watchIcon.setVisibility(GONE);
            }
            coverDisplay = new MediaCoverDisplay((Activity) getContext(), coverImage, DeviceItem.createBasicDevice(dataHolder.getDeviceItem()), dataHolder.getEventMessage().getImage_path());
            coverDisplay.setCallback(new MediaCoverDisplay.Callback() {
                @Override
                public void onSuccess(Bitmap bitmap, boolean isRotated) {
                    TGLog.i(TAG, "[showCover][onSuccess] " + bitmap.getWidth() + "x" + bitmap.getHeight() + " , reverse = " + isRotated);
                    // A rotated 1080 x 1920 bitmap is laid out as 1920 x 1080.
                    if (isRotated) {
                        resizeRootView(bitmap.getHeight(), bitmap.getWidth());
                    } else {
                        resizeRootView(bitmap.getWidth(), bitmap.getHeight());
                    }
                    // Marks the size as set by the cover, so later onVideoSizeChanged calls keep
                    // this shape.
                    isSizeReceived = true;

                    // Non-video content has no first-frame callback to set the full-screen button,
                    // so it is set here.
                    if (!isVideo()) {
                        TGLog.i(TAG, "[isShowFullScreen()] = " + isShowFullScreen2());
                        updateFullScreenButton();
                    }
                }

                @Override
                public void onFailed() {
                    TGLog.i(TAG, "[showCover][Fail] ");
                    coverImage.setVisibility(GONE);
                    btnScreen.setVisibility(GONE);
                }
            });
            coverDisplay.load();
        }

        // FIT_XY stretches the image to the box, which onSuccess sizes to the bitmap's ratio.
        coverImage.setVisibility(VISIBLE);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    public final void updateFullScreenButton() {
        if (isShowFullScreen2()) {
            btnScreen.setVisibility(VISIBLE);
        } else {
            btnScreen.setVisibility(View.GONE);

        }
    }

    public final void updateMuteButtonVisibility() {
        TGLog.i(TAG, "[changeMuteBtnShow]  = isPay() = " + isPaid());
        if (isPaid()) {
            muteButton.setVisibility(VISIBLE);
        } else {
            muteButton.setVisibility(GONE);
        }
    }

    /**
     * Delegates to the holder, so dataHolder must be non-null.
     */
    public final boolean isPaid() {
        return dataHolder.isPay();
    }

    /**
     * Flips mute, stores it under the device's key so the next initData restores it, and applies
     * it to the player. playCombination exists only after initCloudMediaSource, so this click only
     * works for video content.
     */
    public void onMuteClick(View view) {
        isMuteOn = !isMuteOn;
        PreferenceUtil.setBoolean(getContext(), dataHolder.getDeviceItem().uuid + KEY_MUTE_ON, isMuteOn);
        playCombination.setPlayerSound(isMuteOn);
        muteButton.setImageResource(isMuteOn ? R.drawable.ic_brirolin_global_icon_mute_on_white : R.drawable.ic_brirolin_global_icon_mute_off_white);
    }

    /**
     * Builds the cloud source, local file parser and play combination once per view, guarded by
     * the null check, and wires the first-frame, state, timestamp and render listeners. The video
     * surface goes into playerContainer: as the sub video for mimic_terocular devices and as the
     * main video otherwise. Every call, whether it builds or reuses them, then starts a fresh
     * download pass if the holder wants the video, or hides the progress view.
     */
    public final void initCloudMediaSource() {
        if (cloudMediaSource == null) {
            cloudMediaSource = new CloudMediaSource(getContext(), dataHolder.getDesKey(), dataHolder.getDeviceItem().id, dataHolder.getEventMessage().getOssId());
            cloudMediaSource.setFirstFrameListener(this::onFirstFrameReceived);
            cloudMediaSource.enableCache(true);
            cloudMediaSource.setMediaSourceStateListener(this::onMediaSourceStatus);
            localFileParser = new MediaLocalFileParser(getContext(), dataHolder.getDesKey());
            playCombination = new MediaPlayCombination(getContext(),
                    DeviceItem.createBasicDevice(dataHolder.getDeviceItem()), cloudMediaSource);
            if (!isRotatedDevice(dataHolder.getDeviceItem())) {
                // Scale type 2 applies only to devices whose rotation is neither 90 nor 270.
                playCombination.setScaleType(2);
            }
            playCombination.setMediaPlayTimestampListener(this::onTimestampUpdated);
            playCombination.setMediaPlayRenderListener(renderListener);
            if (isMimicTerocular(dataHolder.getDeviceItem())) {
                playCombination.attachSubVideoToView(playerContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            } else {
                playCombination.attachMainVideoToView(playerContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
            playCombination.create();
        }
        // prepareDownloadState must run before the first request, so that the mode, counters and
        // start time belong to this event.
        if (dataHolder.shouldDownloadVideo()) {
            prepareDownloadState();
            showLoading();
            requestNextCloudFile(); //请求第一个
        } else {
            playerProgressView.setVisibility(GONE);
        }
    }

    /**
     * Reads the rotation from the device abilities through VideoRotation; 90 or 270 counts as
     * rotated, and a null device counts as not rotated.
     */
    public final boolean isRotatedDevice(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        int rotation = VideoRotation.getRotation(deviceItem.abilities);

        return rotation == 90 || rotation == 270;
    }

    /**
     * Parses ext_attrs as JSON and returns true only when udf.mimic_terocular exists and equals
     * "0", ignoring case. Empty text, a missing udf or a missing key gives false. Text that is not
     * valid JSON makes parseObject throw.
     */
    public static boolean isMimicTerocular(DeviceItem item) {
        if (item == null || TextUtils.isEmpty(item.ext_attrs)) {
            return false;
        }
        JSONObject jsonObject = JSON.parseObject(item.ext_attrs);
        TGLog.d(TAG, "jsonObject = " + jsonObject);

        if (jsonObject != null && jsonObject.containsKey("udf")
                && jsonObject.getJSONObject("udf") != null
                && jsonObject.getJSONObject("udf").containsKey("mimic_terocular")) {

            String mimicTerocular = jsonObject.getJSONObject("udf").getString("mimic_terocular");
            TGLog.d(TAG, "mimic_terocular = " + mimicTerocular);
            return StringUtils.equalsIgnoreCase(mimicTerocular, "0");
        }
        return false;
    }

    /**
     * Resets the per-event download counters and empties the source and its cache, so no data from
     * an earlier event remains, then sets up the chosen mode. Explicit-file mode stores the
     * ordered file list and the index matched to the event start. Time-slice mode sets eventTimeMs
     * to start minus 5000 ms; a start of 120000 ms gives 115000.
     */
    public final void prepareDownloadState() {
        MessageDataBean.ItemsBean eventMessage = dataHolder.getEventMessage();
        downloadMode = TimelapseFilesHelper.resolveDownloadMode(eventMessage.getTag(), eventMessage.getFiles());

        timelapseFileNames.clear();
        matchedFileIndex = -1;
        downloadCount = 0;
        eventTimeMs = 0;
        lastProgressPts = 0;
        startTimeMs = getEventStartTimeMs();
        sourceReady = false;
        if (cloudMediaSource != null) {
            cloudMediaSource.clear();
            cloudMediaSource.clearCache();
        }
        if (downloadMode == TimelapseFilesHelper.DownloadMode.TIMELAPSE_FILES) {
            TimelapseFilesHelper.MatchResult result = TimelapseFilesHelper.findMatchedFile(startTimeMs, eventMessage.getFiles(), TimeZone.getDefault());
            timelapseFileNames.addAll(result.getOrderedFiles());
            matchedFileIndex = result.getMatchedIndex();
            TGLog.i(TAG, "[prepareDownloadState] explicit mode, matched = " + result.isMatched() + ", index = " + matchedFileIndex + ", reason = " + result.getReason());
            return;
        }
        eventTimeMs = startTimeMs - DEFAULT_WINDOW_MS;
        TGLog.i(TAG, "[prepareDownloadState] 5s mode, eventTime = " + eventTimeMs);
    }

    /**
     * Submits one request per call; the next call comes from onMediaSourceStatus. In time-slice
     * mode, request k (counting from 0) asks for eventTimeMs + k * 5000. With eventTimeMs 115000
     * the six requests are 115000, 120000 and so on up to 140000, and the seventh call finishes
     * the pass instead.
     */
    public final void requestNextCloudFile() {
        if (downloadMode == TimelapseFilesHelper.DownloadMode.TIMELAPSE_FILES) {
            requestExplicitCloudFile();
            return;
        }
        if (eventTimeMs == 0) {
            return;
        }
        if (downloadCount < MAX_DOWNLOAD_COUNT) {
            long timestamp = eventTimeMs + downloadCount * DEFAULT_WINDOW_MS;
            TGLog.i(TAG, "[requestNextCloudFile] next = " + timestamp);
            cloudMediaSource.submit(timestamp);
            downloadCount++;
        } else {
            finishCloudDownload();
        }
    }

    /**
     * Walks the matched file list. The first request takes the matched file and seeks to the event
     * start; later requests take getNextFileIndex of the last submitted index and start at 0. The
     * pass finishes when six files were sent, when nothing matched, or when the next index falls
     * outside the list. Each path becomes a task id through buildExplicitTaskId in the default
     * zone.
     */
    public final void requestExplicitCloudFile() {
        if (downloadCount >= MAX_DOWNLOAD_COUNT) {
            finishCloudDownload();
            return;
        }
        if (matchedFileIndex < 0 || timelapseFileNames.isEmpty()) {
            TGLog.w(TAG, "[requestExplicitCloudFile] no matched files, stop explicit download.");
            finishCloudDownload();
            return;
        }
        int explicitIndex = downloadCount == 0? matchedFileIndex : TimelapseFilesHelper.getNextFileIndex(matchedFileIndex, timelapseFileNames);
        if (explicitIndex < 0 || explicitIndex >= timelapseFileNames.size()) {
            TGLog.i(TAG, "[requestExplicitCloudFile] no next file, finish.");
            finishCloudDownload();
            return;
        }
        // Stores the index just used, so the next call advances from it.
        matchedFileIndex = explicitIndex;
        String relativeFilePath = timelapseFileNames.get(explicitIndex);
        long taskId = TimelapseFilesHelper.buildExplicitTaskId(relativeFilePath, TimeZone.getDefault());
        long seekTimeMs = downloadCount == 0? startTimeMs: 0L;

        TGLog.i(TAG, "[requestExplicitCloudFile] index = " + explicitIndex + ", relativeFilePath = " + relativeFilePath + ", seekTimeMs = " + seekTimeMs);
        cloudMediaSource.submitFile(relativeFilePath, taskId, seekTimeMs, TimeZone.getDefault());
        downloadCount++;
    }

    /**
     * Ends a download pass. The loading view hides after 2 s. When the source cached data and a
     * listener is set, the cache is parsed locally and notifyVideoReady fires from the parser's
     * callback.
     */
    public final void finishCloudDownload() {
        TGLog.i(TAG, "[finishCloudDownload] reach end, mode = " + downloadMode + ", hasCache = " + cloudMediaSource.hasCache());
        hideLoading(true);

        if (cloudMediaSource.hasCache() && videoReadyListener != null) {
            localFileParser.setCallback(this::notifyVideoReady);
            localFileParser.submit(cloudMediaSource.cache());
        }
    }

    /**
     * Callbacks from the play combination. First frame and play start hide the cover or replay
     * overlay and, on the UI thread, hide the progress view for devices with storage and refresh
     * the full-screen and mute buttons. Play stop shows the replay overlay.
     */
    public final MediaPlayRenderListener renderListener = new MediaPlayRenderListener() {
        @Override
        public void onVideoFirstFrameRendered() {
            TGLog.i(TAG, "[onFirstFrame-Render] create -> render total time = " + (System.currentTimeMillis() - MessagePlayActivity.pageStart) + " ms");
            isPlaybackStopped = true;
            hideCoverDelayed();
            TGThreadPool.executeOnUiThread(this::updateAfterFirstFrame);
        }

        @Override
        public void onVideoPlayStateChanged(boolean start) {
            TGLog.i(TAG, "[onVideoPlayStateChanged] isStart = " + start);
            if (!start) {
                isPlaybackStopped = false;
                showReplay();
            } else {
                isPlaybackStopped = true;
                hideReplayDelayed();
                TGThreadPool.executeOnUiThread(this::updateAfterPlayStart);
            }
        }

        // The size is stored in the parser's screen record and in videoWidth/videoHeight before
        // the isSizeReceived check, so it stays current even when no resize follows. The landscape
        // branch of applyRootSize and the portrait restores read these fields. needReverse swaps
        // the pair, so 1920 x 1080 is laid out as 1080 x 1920.
        @Override
        public void onVideoSizeChanged(int width, int height, boolean needReverse) {
            localFileParser.screenRecord().setWidth(width);
            localFileParser.screenRecord().setHeight(height);
            videoWidth = width;
            videoHeight = height;
            TGLog.i(TAG, "[onVideoSizeDecoded] " + width + "x" + height + " , reverse = " + needReverse);
            if (isSizeReceived) {
                TGLog.i(TAG, "[onVideoSizeChanged] resize before, ignore");
                return;
            }
            if (needReverse) {
                resizeRootView(height, width);
            } else {
                resizeRootView(width, height);
            }
        }

        private void updateAfterFirstFrame() {
            if (playerProgressView != null && playerProgressView.getVisibility() == VISIBLE && dataHolder != null && dataHolder.mDeviceItem != null && dataHolder.mDeviceItem.haveStorage) {
                playerProgressView.setVisibility(GONE);
            }
            updateFullScreenButton();
            muteButton.setVisibility(VISIBLE);
        }

        private void updateAfterPlayStart() {
            if (playerProgressView != null && playerProgressView.getVisibility() == VISIBLE && dataHolder != null && dataHolder.mDeviceItem != null && dataHolder.mDeviceItem.haveStorage) {
                playerProgressView.setVisibility(GONE);
            }
            updateFullScreenButton();
            muteButton.setVisibility(VISIBLE);
        }
    };

    /**
     * Only statuses 2002 and 2004 act; any other status is only logged. Status 2002 sets
     * sourceReady. Either status normally asks for the next file, which is how the download chain
     * advances. A 2004 that arrives after six requests ends the pass: isVideoContent becomes
     * whether a 2002 was seen, and the UI is updated as unavailable or ready. A 2002 at six
     * requests goes to requestNextCloudFile, which then finishes the pass.
     */
    private void onMediaSourceStatus(int status) {
        TGLog.i(TAG, "[onStatus] status = " + status + ",downloadCount = " + downloadCount + ", eventTime = " + eventTimeMs + ", currentTime = " + currentPts);
        if (status == 2002 || status == 2004) {
            if (status == 2002) {
                sourceReady = true;
            }
            if (downloadCount == MAX_DOWNLOAD_COUNT && status == 2004) {
                isVideoContent = sourceReady;
                if (!isVideoContent) {
                    TGThreadPool.executeOnUiThread(NewMessagePlayerView.this::onStreamUnavailable);
                } else {
                    TGThreadPool.executeOnUiThread(NewMessagePlayerView.this::onStreamReady);
                }
            } else {
                requestNextCloudFile();
            }
        }
    }

    /**
     * Prefers the message's startTs in seconds, so 120 gives 120000 ms. A zero or negative value
     * falls back to parsing start_time as yyyy-MM-dd HH:mm:ss through DateUtil. With no holder or
     * message the result is 0.
     */
    public final long getEventStartTimeMs() {
        if (dataHolder == null || dataHolder.getEventMessage() == null) {
            return 0L;
        }
        if (dataHolder.getEventMessage().getStartTs() > 0) {
            return dataHolder.getEventMessage().getStartTs() * 1000L;
        }
        return DateUtil.string2Millis(dataHolder.getEventMessage().getStart_time(), "yyyy-MM-dd HH:mm:ss");

    }

    /**
     * With no ready source after the last request, loading ends at once, the full-screen button is
     * re-evaluated and the mute button hides.
     */
    private void onStreamUnavailable() {
        hideLoading(false);
        updateFullScreenButton();
        TGLog.i(TAG, "isVideo =" + isVideoContent + "  setMediaSourceStateListener [isPay()] = " + isPaid() + " ,isShowFullScreen =" + isShowFullScreen2() + ",playerProgressView.getVisibility() = " + (playerProgressView.getVisibility() == View.VISIBLE));
        muteButton.setVisibility(View.GONE);
    }

    private void onStreamReady() {
        TGLog.i(TAG, "isVideo =" + isVideoContent + "  setMediaSourceStateListener [isPay()] = " + isPaid() + " ,isShowFullScreen =" + isShowFullScreen2() + ",playerProgressView.getVisibility() = " + (playerProgressView.getVisibility() == View.VISIBLE));
        muteButton.setVisibility(View.VISIBLE);
    }

    public boolean isVideo() {
        return isVideoContent;
    }

    /**
     * Drives the 5-second progress window from playback pts. While the progress view is hidden,
     * only the first pts is noted. When it is visible, the first pts sets the range from pts to
     * pts + 5000 and later pts move the bar. Once a pts lies 5000 or more past the view's start,
     * the player pauses, the window resets and the replay overlay shows. For example, a first pts
     * of 1000 gives a range of 1000 to 6000, and pts 6000 pauses playback.
     */
    private void onTimestampUpdated(long pts) {
        TGLog.i(TAG, "[onTimestampUpdated] pts = " + pts + " , diff = " + (pts - lastProgressPts));
        currentPts = pts;
        if (dataHolder == null || playerProgressView.getVisibility() != VISIBLE) {
            if (lastProgressPts == 0) {
                lastProgressPts = pts;
            }
            return;
        }
        if (lastProgressPts == 0) {
            lastProgressPts = pts;
            playerProgressView.setRange(pts, pts + DEFAULT_WINDOW_MS);
        } else {
            if (pts - playerProgressView.getStartTs() >= DEFAULT_WINDOW_MS) {
                playCombination.pause();
                lastProgressPts = 0;
                showReplay();
            }
            playerProgressView.setProgress(pts);
        }
    }


    /**
     * Resumes the player; when the source already holds cached video, the replay overlay is shown
     * as well.
     */
    public void resume() {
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
     * Marks playback as stopped and clears the window start, so the next pts opens a fresh
     * progress window; the overlay itself is posted to the view's queue.
     */
    public final void showReplay() {
        TGLog.i(TAG, "[showReplay] ");
        isPlaybackStopped = false;
        lastProgressPts = 0;
        replayBg.postDelayed(this::restoreReplayView, 0);
    }

    public final void hideReplayDelayed() {
        TGLog.i(TAG, "[hideReplay] ");
        if (replayBg.getVisibility() == VISIBLE) {
            replayBg.post(this::hideReplayBg);
        }
    }

    private void hideReplayBg() {
        replayBg.setVisibility(GONE);
    }

    private void onReplayClick(View v) {
        replayVideo();
    }

    /**
     * Plays the cached data again. It hides the cover, the loading view and the overlay, resets
     * and hides the progress view, resumes the player, asks the source to decode its cache, then
     * refreshes the buttons. It needs playCombination and cloudMediaSource, so only video content
     * reaches it.
     */
    public final void replayVideo() {
        hideCoverDelayed();
        hideLoading(false);
        hideReplayDelayed();
        playerProgressView.setVisibility(GONE);
        playerProgressView.init();
        playCombination.resume();
        cloudMediaSource.decodeCache();
        updateFullScreenButton();
        updateMuteButtonVisibility();
    }

    /**
     * Shows the overlay and resets the progress view. When the device lacks cloud storage at the
     * event time but lists a cloud-storage service entry, the progress view offers the upgrade;
     * otherwise it hides. The buttons are refreshed only for devices without that service entry,
     * and pause is cleared only when both the holder and the device exist.
     */
    private void restoreReplayView() {
        replayBg.setVisibility(View.VISIBLE);
        playerProgressView.init();
        if (dataHolder != null && dataHolder.mDeviceItem != null) {
            if (!DeviceItemHelper.hasCloudStorage(dataHolder.mDeviceItem, dataHolder.getEventMessage().getStart_time()) && isHasCloudSentryServerFlag()) {
                playerProgressView.showCloudStorage(true, activity.getString(R.string.update_cloud_storage_new));
            } else {
                playerProgressView.setVisibility(View.GONE);
            }

            if (!isHasCloudSentryServerFlag()) {
                updateFullScreenButton();
                updateMuteButtonVisibility();
            }
            isPaused = false;
        }
    }

    /**
     * Hides the cover 100 ms later, and only if it is visible when this is called.
     */
    public final void hideCoverDelayed() {
        if (coverImage.getVisibility() == VISIBLE) {
            coverImage.postDelayed(this::hideCoverNow, 100);
        }
    }

    private void hideCoverNow() {
        coverImage.setVisibility(GONE);
    }

    /**
     * Shows the single cover image full screen. Sizes are read while the screen is still portrait
     * and written swapped, screen height as width and screen width as height, because landscape is
     * requested at the end; a 1080 x 2400 portrait screen gives a 2400 x 1080 box. The cover's
     * original params are saved for the exit paths, pinch zoom is enabled, and FLAG_FULLSCREEN
     * hides the status bar.
     */
    public final void enterFullScreenImage(Activity activity) {
        if (coverImage instanceof ScaleGestureImageView) {
            ((ScaleGestureImageView) coverImage).setCanScale(true);
        }

        RelativeLayout.LayoutParams cloudParams = (RelativeLayout.LayoutParams) insideLayout.getLayoutParams();
        // 保存原输布局局
        copyRelativeLayoutParams(cloudParams, mCamera_root_layoutParams = new RelativeLayout.LayoutParams(cloudParams));
        cloudParams.width = UIUtil.getScreenHeight(activity);
        cloudParams.height = UIUtil.getScreenWidth(activity);
        insideLayout.setLayoutParams(cloudParams);
        // 调整图片显示
        ViewGroup.LayoutParams params = coverImage.getLayoutParams();
        // Each branch keeps the params class the parent expects; params of any other class are
        // replaced by new FrameLayout params centred on screen.
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
            FrameLayout.LayoutParams savedParams = new FrameLayout.LayoutParams(layoutParams);
            mCamera_player_layoutParams = savedParams;
            copyFrameLayoutParams(layoutParams, savedParams);
            layoutParams.width = UIUtil.getScreenHeight(activity);
            layoutParams.height = UIUtil.getScreenWidth(activity);
            layoutParams.gravity = Gravity.CENTER;
            coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            coverImage.setLayoutParams(layoutParams);
        } else if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
            RelativeLayout.LayoutParams savedParams = new RelativeLayout.LayoutParams(layoutParams);
            mCamera_player_layoutParams = savedParams;
            copyRelativeLayoutParams(layoutParams, savedParams);
            layoutParams.width = UIUtil.getScreenHeight(activity);
            layoutParams.height = UIUtil.getScreenWidth(activity);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams.setLayoutDirection(Gravity.CENTER);
            coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            coverImage.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(UIUtil.getScreenHeight(activity), UIUtil.getScreenWidth(activity));
            layoutParams.gravity = Gravity.CENTER;
            mCamera_player_layoutParams = new FrameLayout.LayoutParams(layoutParams);
            coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            coverImage.setLayoutParams(layoutParams);
        }

        btnScreen.setVisibility(GONE);
        btnFullScreenBack.setVisibility(VISIBLE);
        if (fullScreenListener != null){
            fullScreenListener.onFullScreenOn();
        }
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        StatusBarUtil.setLightStatusBar(activity, false);
        this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Copies the size, all four margins and the gravity.
     */
    public final void copyFrameLayoutParams(FrameLayout.LayoutParams from, FrameLayout.LayoutParams to) {
        to.width = from.width;
        to.height = from.height;
        to.leftMargin = from.leftMargin;
        to.topMargin = from.topMargin;
        to.rightMargin = from.rightMargin;
        to.bottomMargin = from.bottomMargin;
        to.gravity = from.gravity;
    }

    /**
     * Copies the size and the start, top and bottom margins only. Rules added to the live params
     * after the copy, such as CENTER_IN_PARENT, are not in the saved copy.
     */
    public final void copyRelativeLayoutParams(RelativeLayout.LayoutParams from, RelativeLayout.LayoutParams to) {
        to.width = from.width;
        to.height = from.height;
        to.setMarginStart(from.getMarginStart());
        to.topMargin = from.topMargin;
        to.bottomMargin = from.bottomMargin;
    }

    /**
     * Requests the next image only while the manager returns an index; -1 stops the chain.
     */
    public final void requestNextImageFile() {
        if (ossImageMgr != null) {
            int nextIndex = ossImageMgr.getNextIndex();
            if (nextIndex != -1) {
                ossImageMgr.getFile(nextIndex);
            }
        }
    }

    /**
     * Rebuilds the banner once the manager's current index is -1, then shows it through
     * initImageBanner.
     */
    private void refreshImageBanner() {
        if (ossImageMgr != null) {
            int index = ossImageMgr.getIndex();
            if (index == -1) {
                bannerHelper.refresh();
                initImageBanner();
            }
        }
    }

    /**
     * In cover-only mode the banner stays hidden. Otherwise it is built and shown together with
     * the download text. With at least one image, the cover hides after 500 ms and full screen is
     * offered.
     */
    public final void initImageBanner() {
        if (isCoverOnly) {
            bannerHelper.showBanner(false);
            return;
        }
        bannerHelper.initBanner(getContext());
        bannerHelper.showBanner(true);
        downloadTextView.setVisibility(VISIBLE);
        if (bannerHelper.getRealCount() > 0) {
            TGThreadPool.executeOnUiThreadDelayed(NewMessagePlayerView.this::hideCoverImage, 500);
            btnScreen.setVisibility(VISIBLE);
        }
    }

    /**
     * Shows the image banner full screen and does nothing when there is no banner or no image.
     * Like enterFullScreenImage, it saves insideLayout's and the banner's params, writes screen
     * height as width and screen width as height before requesting landscape, and hides the status
     * bar.
     */
    public final void enterFullScreenBanner(Activity activity) {
        if (banner == null || bannerHelper.getRealCount() == 0) {
            return;
        }
        //视频区域
        RelativeLayout.LayoutParams cloudParams = (RelativeLayout.LayoutParams) insideLayout.getLayoutParams();
        // 保存原输布局局
        copyRelativeLayoutParams(cloudParams, mCamera_root_layoutParams = new RelativeLayout.LayoutParams(cloudParams));
        cloudParams.width = UIUtil.getScreenHeight(activity);
        cloudParams.height = UIUtil.getScreenWidth(activity);

        insideLayout.setLayoutParams(cloudParams);
        //图片区域
        RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // 保存原输布局局
        copyRelativeLayoutParams(bannerParams, mCamera_banner_layoutParams = new RelativeLayout.LayoutParams(bannerParams));
        bannerParams.width = UIUtil.getScreenHeight(activity);
        bannerParams.height = UIUtil.getScreenWidth(activity);
        bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bannerParams.setLayoutDirection(Gravity.CENTER);


        banner.setLayoutParams(bannerParams);
        btnScreen.setVisibility(GONE);
        btnFullScreenBack.setVisibility(VISIBLE);
        if (fullScreenListener != null){
            fullScreenListener.onFullScreenOn();
        }
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        StatusBarUtil.setLightStatusBar(activity, false);
        this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The app's own status_bar_height dimen is the fallback; the platform resource of that name
     * replaces it when found. Landscape gets half of it as top margin, so 96 px gives 48.
     */
    public final void updateRootTopMargin() {
        // 声明状态栏高度
        int statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) insideLayout.getLayoutParams();
        if (isLandscape) {
            params.topMargin = statusBarHeight / 2;
        } else {
            params.topMargin = 0;
        }
        insideLayout.setLayoutParams(params);
    }


    private void onFirstFrameReceived() {
        TGLog.i(TAG, "[onFirstFrame-Receive] create -> receive total time = " + (System.currentTimeMillis() - MessagePlayActivity.pageStart) + " ms");
        hideReplayDelayed();
        hideLoading(false);
    }

    /**
     * Posted, so the size is applied after the pending layout pass.
     */
    public final void resizeLongViewDelayed(int width, int height) {
        TGLog.i(TAG, "[resizeLongView] isLand = " + isLandscape);
        insideLayout.post(() -> resizeLongView(width, height));
    }

    /**
     * Sizes the box for a vertical device shown full screen without rotation. Height is the given
     * height, and width keeps the video ratio: a height of 2400 with a 1080 x 1920 video gives
     * 1350. For vertical doorbells the player container takes the same size. For other vertical
     * devices it takes the screen width, and that width divided by the device aspect ratio as
     * height. The cover and the video texture are then resized.
     */
    private void resizeLongView(int width, int height) {
        if (DeviceItemHelper.isVerticalDevice(dataHolder.getDeviceItem()) && DeviceItemHelper.isDoorBell(dataHolder.getDeviceItem())) {
            int resultWidth = (int) (height * 1.0 * videoWidth / videoHeight);
            TGLog.i(TAG, "[resizeLongView] final width = " + resultWidth);
            TGLog.i(TAG, "[resizeLongView] final height = " + height);
            TGLog.i(TAG, "[resizeLongView] final width2 = " + AppUtil.getScreenWidth(getContext()));
            ViewGroup.LayoutParams params = insideLayout.getLayoutParams();
            params.width = resultWidth;
            params.height = height;
            insideLayout.setLayoutParams(params);

            if (coverDisplay != null) {
                coverDisplay.resize();
            }
            if (dataHolder != null && dataHolder.getDeviceItem() != null && DeviceItemHelper.isVerticalDevice(dataHolder.getDeviceItem())) {
                ViewGroup.LayoutParams deviceSDKContainer = playerContainer.getLayoutParams();
                if (deviceSDKContainer instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) deviceSDKContainer;
                    layoutParams.height = height;
                    layoutParams.width = resultWidth;
                    playerContainer.setLayoutParams(layoutParams);
                    TGLog.i(TAG, "fullScreen resizeLongView playerViewContainer width = " + layoutParams.width + ",height=" + layoutParams.height);
                }
            }
            if (playCombination != null) {
                playCombination.resizeVideoTextureView();
            }
        } else {
            int scaledWidth = (int) (height * 1.0 * videoWidth / videoHeight);
            int screenWidth = UIUtil.getScreenWidth(getContext());
            // Example: a 1080 px screen and an aspect ratio of 0.75 give 1440 px.
            int screenFitHeight = (int) (screenWidth / DeviceItemHelper.getDeviceAspectRatio(dataHolder.getDeviceItem()));

            TGLog.i(TAG, "[resizeLongView] final width = " + screenWidth);
            TGLog.i(TAG, "[resizeLongView] final height = " + screenFitHeight);
            TGLog.i(TAG, "[resizeLongView] final width2 = " + AppUtil.getScreenWidth(getContext()));
            ViewGroup.LayoutParams params = insideLayout.getLayoutParams();
            params.width = scaledWidth;
            params.height = height;
            insideLayout.setLayoutParams(params);

            if (coverDisplay != null) {
                coverDisplay.resize();
            }
            if (dataHolder != null && dataHolder.getDeviceItem() != null && DeviceItemHelper.isVerticalDevice(dataHolder.getDeviceItem())) {
                ViewGroup.LayoutParams deviceSDKContainer = playerContainer.getLayoutParams();
                if (deviceSDKContainer instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) deviceSDKContainer;
                    layoutParams.height = screenFitHeight;
                    layoutParams.width = screenWidth;
                    playerContainer.setLayoutParams(layoutParams);
                    TGLog.i(TAG, "fullScreen resizeLongView playerViewContainer width = " + layoutParams.width + ",height=" + layoutParams.height);
                }
            }
            if (playCombination != null) {
                playCombination.resizeVideoTextureView();
            }
        }
    }


    /**
     * Posted, so the sizes apply after the current layout pass; the videoWidth and videoHeight
     * fields are read only when it runs.
     */
    public final void resizeRootView(int videoWidth, int videoHeight) {
        TGLog.i(TAG, "[resizeRootView] isLand = " + isLandscape);
        insideLayout.post(() -> applyRootSize(videoWidth, videoHeight));
    }

    /**
     * Computes the inner box. In portrait the width is the screen width minus 20 dp: a 1080 px
     * screen at density 3 gives 1020. The box is square for a video no wider than it is tall;
     * otherwise height is width * h / w, so 1920 x 1080 gives 573. In landscape the box keeps the
     * given height and takes its ratio from the fields this.videoWidth and this.videoHeight rather
     * than from the arguments.
     */
    private void applyRootSize(int videoWidth, int videoHeight) {
        int width, height;
        // Equal sides count as vertical, so a square video gets a square box.
        boolean isVerticalVideo = videoWidth <= videoHeight;

        if (isLandscape) {
            width = (int) (videoHeight * 1.0 * this.videoWidth / this.videoHeight);
            height = videoHeight;
        } else {
            width = UIUtil.getScreenWidth(getContext()) - DimenUtil.dp2px(getContext(), 20);
            if (isVerticalVideo) {
                height = width;
            } else {
                height = (int) (width * 1.0 * videoHeight / videoWidth);
            }
        }

        TGLog.i(TAG, "[resizeRootView] final width = " + width);
        TGLog.i(TAG, "[resizeRootView] final height = " + height);
        TGLog.i(TAG, "[resizeRootView] final width2 = " + AppUtil.getScreenWidth(getContext()));

        ViewGroup.LayoutParams params = insideLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        insideLayout.setLayoutParams(params);

        if (coverDisplay != null) {
            coverDisplay.resize();
        }
        // For vertical devices the player container takes the portrait box width as its height.
        // Its width follows the ratio by integer division, and is kept as it was while
        // videoHeight is 0.
        if (dataHolder != null && dataHolder.getDeviceItem() != null && DeviceItemHelper.isVerticalDevice(dataHolder.getDeviceItem())) {
            ViewGroup.LayoutParams deviceSDKContainer = playerContainer.getLayoutParams();
            if (deviceSDKContainer instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) deviceSDKContainer;
                layoutParams.height = UIUtil.getScreenWidth(getContext()) - DimenUtil.dp2px(getContext(), 20);
                layoutParams.width = videoHeight > 0 ? layoutParams.height * videoWidth / videoHeight : layoutParams.width;
                playerContainer.setLayoutParams(layoutParams);
                TGLog.i(TAG, "fullScreen resizeRootView playerViewContainer width = " + layoutParams.width + ",height=" + layoutParams.height);
            }
        }

        if (playCombination != null) {
            playCombination.resizeVideoTextureView();
        }

    }

    /**
     * Notified on full-screen entry and on exit; onBackPressed and the portrait configuration path
     * call onFullScreenOff only after an entry that set fullScreenFlag.
     */
    public interface FullScreenListener {
        void onFullScreenOn();

        void onFullScreenOff();

    }

    /**
     * Saves the banner image currently displayed, after the storage permission check.
     */
    private void onDownloadTextClick(View view) {
        MessageDataBean.ItemsBean eventMessage = dataHolder.eventMessage;
        if (eventMessage != null) {
            checkStoragePermissionThenSave(getContext(), bannerHelper.getBannerCurrentItem(), eventMessage);
        }
    }

    /**
     * Local AP connection and LAN devices follow the device's show_cloud_video, as do 4G devices
     * that are not cars; any other device is allowed.
     */
    public final boolean isCloudVideoAllowed() {


        if (CameraHub.getInstance().isEnableLocalApConnect() || DeviceItemHelper.isLanDevice(dataHolder.getDeviceItem())) {
            return dataHolder.getDeviceItem().show_cloud_video;
        }

        if (DeviceItemHelper.is4GDevice(dataHolder.getDeviceItem()) && !DeviceItemHelper.isCar(dataHolder.getDeviceItem())) {
            return dataHolder.getDeviceItem().show_cloud_video;
        } else {
            return true;
        }
    }

    /**
     * The save runs only from the permission callback; the two strings are the prompts passed to
     * the legacy storage check.
     */
    public final void checkStoragePermissionThenSave(final Context context, final int index, MessageDataBean.ItemsBean eventMessage) {
        String msg = ResourcesUtil.getString(R.string.no_permission_to_work_with_image);
        String leg = ResourcesUtil.getString(R.string.enable_permission_storage);
        PermissionUtil permissionUtil = new PermissionUtil(getContext());
        permissionUtil.checkLegacyStoragePermission(() -> saveImageAfterPermission(context, index, eventMessage), msg, leg);
    }

    private void saveImageAfterPermission(Context context, int index, MessageDataBean.ItemsBean eventMessage) {
        saveImageToGallery(context, index, eventMessage);
    }

    private void hideCoverImage() {
        coverImage.setVisibility(View.GONE);
    }

    /**
     * Copies the banner image at the given index into the gallery through ImageUtils.saveImage,
     * then sends a media-scanner broadcast for the DCIM folder and shows the success toast.
     */
    public final void saveImageToGallery(Context context, int index, MessageDataBean.ItemsBean eventMessage) {

        String imagePath = bannerHelper.getImagePath(index);
        //保存图片到系统相册
        String dir = Environment.getExternalStorageDirectory()
                + File.separator
                + Environment.DIRECTORY_DCIM;

        ImageUtils.saveImage(context, imagePath);

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(dir);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        TGToast.showToast(R.string.txt_image_download_succuss);
    }

    private void notifyVideoReady() {
        videoReadyListener.onVideoReady();
    }

    /**
     * Fired after the cached cloud video has been parsed locally at the end of a download pass.
     */
    public interface OnVideoReadyListener {

        void onVideoReady();

    }

    /**
     * Progress of saveVideo: startDownload on start, onFailed on an error, and onDownloadFinish
     * with whether any part succeeded.
     */
    public interface DownloadFinishListener {
        void onFailed();

        void onDownloadFinish(boolean succeed);

        void startDownload();
    }

    /**
     * Downloads the event's cloud video into DCIM as <current ms>.mp4. The window is 30 s from the
     * event start, so a start of 120000 ms covers 120000 to 150000. TimelapseFilesHelper then
     * adjusts the data source from the message tag and file list. Without a holder, device or
     * message nothing happens, and the listener is not called.
     */
    public void saveVideo(DownloadFinishListener listener) {
        if (dataHolder == null || dataHolder.mDeviceItem == null || dataHolder.eventMessage == null) {
            return;
        }
        CloudStorageDownloader downloader = new CloudStorageDownloader(getContext(), dataHolder.mDeviceItem.uuid);

        long startTs = getEventStartTimeMs();
        long endTs = startTs + 30 * 1000L;
        CloudStorageMediaSource.DataSource dataSource = new CloudStorageMediaSource.DataSource(startTs, endTs, dataHolder.eventMessage.getOssId());
        TimelapseFilesHelper.applyToCloudDataSource(dataSource, dataHolder.eventMessage.getTag(), dataHolder.eventMessage.getFiles(), TimeZone.getDefault());
        downloader.setDataSource(dataSource);
        downloader.setDownloaderStatusObserver(new CloudStorageDownloader.DownloaderStatusObserver() {
            @Override
            public void onComplete(int status, boolean finished, @NonNull String msg) {
                TGLog.i("云存下载", "onComplete1");
            }

            @Override
            public void onError(int code, @NonNull String msg) {
                TGLog.i("云存下载", "onError code: " + code + " msg: " + msg);
                Toast.makeText(getContext(), getContext().getString(R.string.download_record_failed), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onStart() {
                if (listener != null) {
                    listener.startDownload();
                }
                TGLog.i("云存下载", "onStart");
            }

            @Override
            public void onComplete(@NonNull List<CloudStorageDownloader.DownloadResult> results) {
                // Success means at least one result succeeded; an empty list counts as failure.
                boolean success = results.stream().anyMatch(CloudStorageDownloader.DownloadResult::getSuccess);

                TGLog.i("云存下载", "onComplete2 下载结果：" + success);
                Toast.makeText(getContext(), getContext().getString(success ? R.string.download_record_succeed : R.string.download_record_failed), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onDownloadFinish(success);
                }
            }
        });
        downloader.download(new File(dcimDirPath, System.currentTimeMillis() + ".mp4").getAbsolutePath(), result -> TGLog.i("云存下载", "结果" + result.getMessage()));
    }

    /**
     * Exports the loaded cover to DCIM as <current ms>.jpg and returns the export result; false
     * when there is no cover or it has not been downloaded yet.
     */
    public boolean saveCover() {
        if (coverDisplay != null && coverDisplay.downloaded()) {
            File file = new File(dcimDirPath, System.currentTimeMillis() + ".jpg");
            return coverDisplay.export(file.getAbsolutePath());
        }
        return false;
    }
}
