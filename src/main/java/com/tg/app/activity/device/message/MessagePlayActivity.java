/*
 * Shows one event message in detail and, for paid messages, plays the recorded clip behind it.
 * Message extras are read in onCreate and getData. loadData then fills the views by tag, can place
 * a map marker, and for paid messages starts a pipeline: OssMgr downloads clip files, onOssSuccess
 * feeds each buffer to a CloudDecodeThread running on playThread and caches it in buffList, and
 * the decoder callbacks push frames into MediaSync2 and AudioSync, which render once the
 * TextureView surface exists. Every view change from callbacks is routed through one Handler by
 * message code. onResume fetches the device record, whose des key replaces the one from the
 * intent. onPause clears queued data, onRestart replays from the cache, and onDestroy stops the
 * threads.
 */
package com.tg.app.activity.device.message;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tg.app.R;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.media.AVFrames;
import com.tg.app.media.AudioSync;
import com.tg.app.media.CloudDecodeThread;
import com.tg.app.media.MediaSync2;
import com.tg.app.media.OnCloudDecodeListener;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.app.oss.OnGetOssResultCallback;
import com.tg.app.oss.OssMgr;
import com.tg.app.util.LogUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.UriUtil;
import com.tg.appcommon.android.ClickableSpanHelper;
import com.tg.appcommon.android.DateUtil;
import com.tg.appcommon.android.DimenUtil;
import com.tg.appcommon.android.FixMemLeak;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.map.IMapView;
import com.tg.appcommon.config.BriroLinConfig;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.data.http.entity.UserDeviceListBean;
import com.tg.network.socket.http.ClientObserver;
import com.tg.network.socket.http.TGHttp;

import io.objectbox.query.QueryBuilder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity that also serves as the OSS download callback, the TextureView surface listener and the
 * cloud decoder listener, so all three pipelines report back into the fields below.
 */
public class MessagePlayActivity extends BaseActivity implements OnGetOssResultCallback, TextureView.SurfaceTextureListener, OnCloudDecodeListener {
    public static final String TAG = MessagePlayActivity.class.getSimpleName();
    /**
     * Handler message codes. Codes 0 and 1 are also sent as bare numbers: 0 hides the loading
     * spinner and 1 requests the second clip file.
     */
    private static final int PUSH_VIDEO_REPLAY_SHOW = 7;
    private static final int EVENT_TEXTUREVIEW = 8;
    public static final String IS_SHARE_ITEM = "is_share_item";
    public static final int SHOW_PUSH_RECORD_IMG = 5;
    public static final int DOWNLOAD_PUSH_RECORD = 4;
    public final static int PUSH_ORIGIN_JPUSH = 1;
    public final static String EXT_PUSH_ORIGIN = "ext_push_orgin";
    private static final int DOWNLOAD_FILE_TIME_OUT = 3;
    private static final int HIDE_IMAGE_VIEW = 6;
    /**
     * Read from EXT_PUSH_ORIGIN. When it equals PUSH_ORIGIN_JPUSH, download failures retry the
     * first file instead of moving on, and back() plays the slide-out animation.
     */
    private int origin = 0;
    private ImageView loading;
    private ImageView imageView;
    private OssMgr ossMgr = null;
    /**
     * First taken from the intent, then replaced by the device's des_key when getCameraInfo
     * succeeds. Each value is handed to the decode thread.
     */
    private String desKey;
    private MediaSync2 mediaSync;//拆分后同步器
    private AudioSync audioSync;
    //第二个包是否已开始请求
    private boolean isSecondFileRequested;
    /**
     * Clip start in milliseconds, set in loadData. The first file is requested at this value and
     * the second at this value plus 5000.
     */
    private long time;
    /**
     * Decremented before every retry and a retry happens only while it stays above zero, so 5
     * allows retries at 4, 3, 2 and 1: four retries in all. loadData does not reset it.
     */
    private int pushRecordRetriesLeft = 5;//推送视频重复次数
    /**
     * While true, every play update schedules HIDE_IMAGE_VIEW. onRestart sets it back to true so
     * the placeholder hides again after replay.
     */
    private boolean isPlaceHolderShow = true;
    private LinearLayout mLinearLayoutErrorInfo;
    /**
     * Holds every downloaded buffer of the current clip so rePlay can feed them to the decoder
     * again without downloading. Copy-on-write lets rePlay iterate a snapshot while new buffers
     * are appended.
     */
    private final List<byte[]> buffList = new CopyOnWriteArrayList<>();
    private TextureView textureView;
    private CloudDecodeThread cloudDecodeThread;
    /**
     * Last non-zero codec id seen on a decoded video frame. It is read only when the surface
     * becomes available, so a surface created before the first frame gets 0.
     */
    private int nCodecId = 0;
    private Thread playThread;
    /**
     * True when the message start timestamp is within 60 seconds of now (see inAMinute). It
     * switches the service button to live mode.
     */
    private boolean canLive = false;

    /**
     * Created during activity construction on the main thread, so it runs on the main looper and
     * every case below may touch views even when posted from decoder or download callbacks.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Scheduled 5 s after a paid clip starts loading. The first decoded video frame
                // removes it, so it fires only if nothing decodes in time.
                case DOWNLOAD_FILE_TIME_OUT:
                    downloadFileFailed();
                    break;
                case SHOW_PUSH_RECORD_IMG:
                    setPlayerImage(eventMessage.getImage_path());
                    break;
                case DOWNLOAD_PUSH_RECORD:
                    // Decrement first, then retry only while retries remain. The retry always asks
                    // for the first file at time.
                    pushRecordRetriesLeft--;
                    if (pushRecordRetriesLeft > 0) {//推送视频重连请求次数
                        ossMgr.getFile(time);
                    }
                    break;
                case 1:
                    // Marks the second request before issuing it so later successes or failures do
                    // not ask again once this message has run.
                    isSecondFileRequested = true;
                    ossMgr.getFile(time + 5000);//请求后5秒的第二个包
                    break;
                case HIDE_IMAGE_VIEW:
                    // Several HIDE_IMAGE_VIEW messages can be queued by play updates; the
                    // visibility check makes all but the first do nothing.
                    if (imageView.getVisibility() == View.VISIBLE) {
                        imageView.setVisibility(View.GONE);
                        isPlaceHolderShow = false;
                    }
                    break;
                case PUSH_VIDEO_REPLAY_SHOW:
                    LogUtils.d("PUSH_VIDEO_REPLAY_SHOW");
                    // Reached only when the media sync reported no cached data and nothing
                    // cancelled this message for 1 s, so the user is offered a replay.
                    replayLayout.setVisibility(View.VISIBLE);
                    break;
                case EVENT_TEXTUREVIEW:
                    textureView.setVisibility(View.VISIBLE);
                    replayLayout.setVisibility(View.GONE);
                    break;
                case 0:
                    loading.setVisibility(View.INVISIBLE);
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });
    private TextView tvNotify, tvDeviceName, tvTypeName, tvDateTime, tvAddress;
    private View addressLayout;
    private ImageView ivTypeImage;
    private TextView tvContent;
    private View playLayout;
    private Button btnService;
    private DeviceItem mDeviceItem;
    private LinearLayout replayLayout;

    /**
     * Called when no frame decoded within 5 s. It hides the spinner and cancels the current OSS
     * task; the placeholder image stays visible.
     */
    private void downloadFileFailed() {
        loading.setVisibility(View.INVISIBLE);
        ossMgr.onCancelTask();
    }

    private FrameLayout mFrameLayout;
    private IMapView mIMapView;
    private DeviceSettingsInfo mDeviceSettingsInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message_play);
        hideActionBar();
        Intent intent = getIntent();
        // Extras are read here before init so init can check the message position. getData reads
        // them again later.
        desKey = intent.getStringExtra("ext_device_des_key");
        eventMessage = intent.getParcelableExtra("ext_event_message");
        mFrameLayout = findViewById(R.id.fl_map_container);
        // init must run before initView, because loadData, reached through initView, uses
        // mIMapView to show position markers.
        init(savedInstanceState);
        initView();
    }

    @Override
    public void initView() {
        // The syncs are created before getData runs so that loadData can attach a play listener
        // and decoder frames have a target.
        mediaSync = new MediaSync2();
        audioSync = new AudioSync();
        RelativeLayout toolbar = findViewById(R.id.toolbar);
        ImageButton imb = toolbar.findViewById(R.id.back_toolbar);
        imb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        TextView customTitle = toolbar.findViewById(R.id.device_name);

        customTitle.setText(this.getString(R.string.message));
        customTitle.setTextColor(Color.WHITE);

        loading = findViewById(R.id.doorbell_loading);
        imageView = findViewById(R.id.iv_message_play);
        mLinearLayoutErrorInfo = findViewById(R.id.ll_error_info);
        textureView = findViewById(R.id.player);
        textureView.setSurfaceTextureListener(this);

        tvNotify = findViewById(R.id.textView);
        // The clickable span opens notification settings only after getCameraInfo has found the
        // device; until then it shows a network error toast.
        tvNotify.setText(ClickableSpanHelper.getClickableSpanForMessage(tvNotify.getText().toString(), v -> {
            if (mDeviceItem != null) {
                ActivityHelper.jump2NotificationActivity(MessagePlayActivity.this, mDeviceItem, mDeviceSettingsInfo);
            } else {
                TGToast.showToast(R.string.network_error);
            }
        }));
        tvNotify.setMovementMethod(LinkMovementMethod.getInstance());
        replayLayout = findViewById(R.id.ll_message_play_replay);
        findViewById(R.id.btn_message_play_replay).setOnClickListener(v -> {
            rePlay();
        });
        btnService = findViewById(R.id.btn_message_cloud_service);
        btnService.setOnClickListener(v -> {
            // A message carrying a URL opens the serve-play page only when its type is notice;
            // other types with a URL do nothing. Messages without a URL go to onClickServeBtn.
            if (eventMessage != null && !TextUtils.isEmpty(eventMessage.getUrl())) {
                if (TextUtils.equals(eventMessage.getMessageType(), "notice")) {
                    UriUtil.openServePlay(this, eventMessage.getUrl(), Long.parseLong(eventMessage.getDevice_id()), eventMessage.getUuid(), 0, 1);
                }
            } else {
                onClickServeBtn();
            }
        });
        tvDeviceName = findViewById(R.id.tv_message_device_name);
        tvTypeName = findViewById(R.id.tv_message_type);
        tvDateTime = findViewById(R.id.tv_message_datetime);
        addressLayout = findViewById(R.id.lin_message_play_address_layout);
        ivTypeImage = findViewById(R.id.iv_message_play_type);
        tvContent = findViewById(R.id.message_play_content);
        playLayout = findViewById(R.id.message_play_layout);
        tvAddress = findViewById(R.id.tv_message_address);
        // Runs last because loadData writes into every view looked up above.
        getData(getIntent());
        // eventMessage is dereferenced here without a check, so the activity expects the
        // ext_event_message extra to be present.
        if (TextUtils.equals("work_order_answered", eventMessage.getTag())) {
            tvNotify.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the map only for messages with a position. If the car module returns no map view, the
     * map container is hidden and later marker calls are skipped.
     */
    public void init(Bundle savedInstanceState) {
        if (eventMessage != null && !TextUtils.isEmpty(eventMessage.getPos())) {
            mIMapView = TGBusiness.getCarModule().getMapView(this);
            if (mIMapView != null) {
                mIMapView.init(savedInstanceState);
                mFrameLayout.addView(mIMapView);
            } else {
                mFrameLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by initView and onNewIntent, so a new intent replaces the origin, key and message and
     * reruns loadData. Device settings are looked up in ObjectBox by exact-case uuid, with an
     * empty object as fallback so getCameraInfo can always fill it.
     */
    private void getData(Intent intent) {
        origin = intent.getIntExtra(EXT_PUSH_ORIGIN, 0);
        desKey = intent.getStringExtra("ext_device_des_key");
        eventMessage = intent.getParcelableExtra("ext_event_message");
        if (eventMessage != null) {
            loadData();
        }
        mDeviceSettingsInfo = ObjectBoxUtil.getDeviceSettingsInfo().query().equal(DeviceSettingsInfo_.uuid, eventMessage.getUuid(), QueryBuilder.StringOrder.CASE_SENSITIVE).build().findFirst();
        if (mDeviceSettingsInfo == null) {
            mDeviceSettingsInfo = new DeviceSettingsInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device record is fetched again on every resume, which also refreshes the des key
        // passed to the decoder.
        getCameraInfo();
        if (mIMapView != null) {
            mIMapView.resume();
        }
        BriroLinConfig.initStatic();
    }

    /**
     * Message being displayed; back() returns it to the caller as the result.
     */
    private MessageDataBean.ItemsBean eventMessage;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state is saved only when a map was created in init.
        if (mIMapView != null) {
            mIMapView.saveInstanceState(outState);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The existing views are reused; for paid messages loadData tears down the old decoder,
        // thread and OssMgr before building new ones.
        getData(intent);
    }

    /**
     * Sets the type label and icon from the message tag. Known event tags keep the player;
     * lowbattery shows text only; position tags hide the player and show a map marker. Any other
     * tag is treated as a pushed notice whose name, text and button come from the message. The
     * shared part below then sets time, name, address, live mode and, for paid messages, starts
     * playback.
     */
    private void loadData() {
        if (TextUtils.equals(eventMessage.getTag(), "sound")) {
            tvTypeName.setText(R.string.message_event_sound);
            ivTypeImage.setImageResource(R.mipmap.voice);
        } else if (TextUtils.equals(eventMessage.getTag(), "motion")) {
            tvTypeName.setText(R.string.message_event_move);
            ivTypeImage.setImageResource(R.mipmap.move);
        } else if (TextUtils.equals(eventMessage.getTag(), "body")) {
            tvTypeName.setText(R.string.message_event_body);
            ivTypeImage.setImageResource(R.mipmap.person);
        } else if (TextUtils.equals(eventMessage.getTag(), "set-off")) {
            tvTypeName.setText(R.string.message_filter_event_start);
            ivTypeImage.setImageResource(R.mipmap.car_setoff);
        } else if (TextUtils.equals(eventMessage.getTag(), "g-sensor")) {
            tvTypeName.setText(R.string.message_filter_event_gsensor);
            ivTypeImage.setImageResource(R.mipmap.gsensor);
        } else if (TextUtils.equals(eventMessage.getTag(), "lowbattery")) {
            tvTypeName.setText(R.string.message_filter_event_lowbattery);
            btnService.setVisibility(View.GONE);
            ivTypeImage.setImageResource(R.mipmap.lowbattery_tip);
            tvContent.setVisibility(View.VISIBLE);
            playLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(eventMessage.getTagMsg())) {
                tvContent.setText(eventMessage.getTagMsg());
            } else {
                tvContent.setText(R.string.message_play_lowbattery);
            }
        } else if (TextUtils.equals(eventMessage.getTag(), "pir")) {
            tvTypeName.setText(R.string.message_filter_event_pir);
            ivTypeImage.setImageResource(R.mipmap.pir_tip);
        } else if (TextUtils.equals(eventMessage.getTag(), "speed-up")) {
            tvTypeName.setText(R.string.message_filter_event_speed_up);
            ivTypeImage.setImageResource(R.mipmap.speed_up);
        } else if (TextUtils.equals(eventMessage.getTag(), "speed-down")) {
            tvTypeName.setText(R.string.message_filter_event_speed_down);
            ivTypeImage.setImageResource(R.mipmap.speed_down);
        } else if (TextUtils.equals(eventMessage.getTag(), "power-on")) {
            tvTypeName.setText(R.string.message_filter_event_power_on);
            ivTypeImage.setImageResource(R.mipmap.power_on);
            btnService.setVisibility(View.GONE);
        } else if (TextUtils.equals(eventMessage.getTag(), "efence-in") || TextUtils.equals(eventMessage.getTag(), "efence-out") || TextUtils.equals(eventMessage.getTag(), "trip_end") || TextUtils.equals(eventMessage.getTag(), "short-linger") || TextUtils.equals(eventMessage.getTag(), "trip_start")) {
            btnService.setVisibility(View.GONE);
            playLayout.setVisibility(View.GONE);
            if (TextUtils.equals(eventMessage.getTag(), "short-linger")) {
                tvTypeName.setText(R.string.message_filter_event_stop);
                ivTypeImage.setImageResource(R.mipmap.icon_event_park);
            } else if (TextUtils.equals(eventMessage.getTag(), "efence-in")) {
                tvTypeName.setText(R.string.message_filter_event_geofence_enter);
                ivTypeImage.setImageResource(R.mipmap.geofence_enter);
            } else if (TextUtils.equals(eventMessage.getTag(), "efence-out")) {
                tvTypeName.setText(R.string.message_filter_event_geofence_exit);
                ivTypeImage.setImageResource(R.mipmap.geofence_exit);
            } else if (TextUtils.equals(eventMessage.getTag(), "trip_start")) {
                //启动
                tvTypeName.setText(R.string.message_filter_event_setoff);
                ivTypeImage.setImageResource(R.mipmap.car_setoff);
                btnService.setVisibility(View.GONE);
            } else if (TextUtils.equals(eventMessage.getTag(), "trip_end")) {
                tvTypeName.setText(R.string.message_filter_event_park);
                ivTypeImage.setImageResource(R.mipmap.power_on_small);
            }
            if (!TextUtils.isEmpty(eventMessage.getPos())) {
                if (mIMapView != null) {
                    mFrameLayout.setVisibility(View.VISIBLE);
                    // The position is longitude, latitude, direction separated by commas. For
                    // example "120.1,30.2,90" gives lo 120.1, la 30.2 and dir 90. Any other part
                    // count shows no marker.
                    String[] posArray = eventMessage.getPos().split(",");
                    if (posArray.length == 3) {
                        double la = Double.parseDouble(posArray[1]);
                        double lo = Double.parseDouble(posArray[0]);
                        float dir = Float.parseFloat(posArray[2]);
                        if (mIMapView != null) {
                            mIMapView.showMarker(la, lo, dir);
                        }
                    }
                }
            }
        } else {
            // Fallback for unlisted tags: the text and title come straight from the message, and
            // the button is shown only when the message names it.
            ivTypeImage.setImageResource(R.mipmap.icon_message_push_msg);
            playLayout.setVisibility(View.GONE);
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(eventMessage.getTagMsg());
            tvTypeName.setText(eventMessage.getTagName());
            TextView tvTime = findViewById(R.id.message_play_date);
            if (!TextUtils.isEmpty(eventMessage.getBtnName())) {
                btnService.setVisibility(View.VISIBLE);
                btnService.setText(eventMessage.getBtnName());
            } else {
                btnService.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(eventMessage.getBtnStyle())) {
                // Style "0" gives the light button. Any other style uses the filled button, with a
                // buy icon for "2", a video icon for "3", and no icon otherwise.
                if (TextUtils.equals(eventMessage.getBtnStyle(), "0")) {
                    btnService.setBackgroundResource(R.drawable.shape_message_cloud_service_white);
                    btnService.setTextColor(getResources().getColor(R.color.message_body_textcolor));
                } else {
                    Drawable drawable = null;
                    btnService.setBackgroundResource(R.drawable.shape_message_cloud_service);
                    btnService.setTextColor(Color.WHITE);
                    if (TextUtils.equals(eventMessage.getBtnStyle(), "2")) {
                        drawable = getResources().getDrawable(R.mipmap.icon_message_play_buy);
                    } else if (TextUtils.equals(eventMessage.getBtnStyle(), "3")) {
                        drawable = getResources().getDrawable(R.mipmap.icon_message_play_video);
                    }
                    setButtonServiceDrawable(drawable);
                }
            }
            // Tags containing "service" hide both time fields, keeping the layout space.
            if (eventMessage.getTag().contains("service")) {
                tvTime.setVisibility(View.INVISIBLE);
                tvDateTime.setVisibility(View.INVISIBLE);
            }
        }

        if (!TextUtils.isEmpty(eventMessage.getStart_time())) {
            // For the "yyyy-MM-dd HH:mm:ss" format parsed below, dropping five characters removes
            // the year and its dash, and the remaining dashes become dots, giving "MM.dd
            // HH:mm:ss".
            String time = eventMessage.getStart_time().substring(5).replace("-", ".");
            tvDateTime.setText(time);
        }
        tvDeviceName.setText(eventMessage.getNickname());
        if (!TextUtils.isEmpty(eventMessage.getAddr())) {
            addressLayout.setVisibility(View.VISIBLE);
            tvAddress.setText(eventMessage.getAddr());
        } else {
            addressLayout.setVisibility(View.GONE);
        }
        // Both values are in seconds. For example, now 1000 and startTs 950 give 50, which is at
        // most 60, so live mode is on.
        canLive = inAMinute(System.currentTimeMillis() / 1000, eventMessage.getStartTs());
        if (canLive) {
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_message_play_live);
            btnService.setText(R.string.message_play_live);
            setButtonServiceDrawable(drawable);
        }
        // The snapshot is shown first as a placeholder; it is hidden once playback updates arrive.
        setPlayerImage(eventMessage.getImage_path());
        // Only paid messages have a clip; the steps below reset the player views and start a fresh
        // download and decode pipeline.
        if (eventMessage.getIsPay() == 1) {
            textureView.setVisibility(View.GONE);
            replayLayout.setVisibility(View.GONE);
            showImageLoading();
            imageView.setVisibility(View.VISIBLE);
            mLinearLayoutErrorInfo.setVisibility(View.GONE);
            // Timeout watchdog, removed by the first decoded video frame in
            // onCloudDecodeVideoData.
            handler.sendEmptyMessageDelayed(DOWNLOAD_FILE_TIME_OUT, 5000);
            isSecondFileRequested = false;
            // For a message starting at 12:00:10, time becomes the millis for 12:00:07, so the
            // first file starts 3 s earlier.
            time = DateUtil.string2Millis(eventMessage.getStart_time(), "yyyy-MM-dd HH:mm:ss") - 3000;//从消息时间前3秒开始播放
            String ossId;
            if (!TextUtils.isEmpty(eventMessage.getOssId())) {
                ossId = eventMessage.getOssId();
            } else {
                ossId = "";
            }
            // stop ends the old decode loop; the interrupt alone only wakes its take().
            if (cloudDecodeThread != null) {
                cloudDecodeThread.stop();
            }
            if (playThread != null && playThread.isAlive()) {
                playThread.interrupt();
            }
            // The previous OssMgr is destroyed before a new one is built for this message's device
            // and oss id.
            if (ossMgr != null) {
                ossMgr.onDestroy();
            }
            // Cleared so the replay cache holds only buffers of the clip about to load.
            buffList.clear();
            cloudDecodeThread = new CloudDecodeThread();
            cloudDecodeThread.setListener(this);
            cloudDecodeThread.setDesKey(desKey);
            playThread = new Thread(cloudDecodeThread);
            playThread.start();
            // Passing this as callback means onOssInitSuccess issues the first request at time
            // once OssMgr is ready.
            ossMgr = new OssMgr(this, eventMessage.getDevice_id(), ossId, this);
            mediaSync.setPlayListener(new OnMediaPlayListener() {
                @Override
                public void onMediaPlayChanged(boolean hasCache) {
                    // Any state change cancels a pending replay prompt. Cached data hides the
                    // spinner, and an empty buffer shows the replay layout if it stays empty for 1
                    // s.
                    handler.removeMessages(PUSH_VIDEO_REPLAY_SHOW);
                    if (hasCache) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessageDelayed(PUSH_VIDEO_REPLAY_SHOW, 1000);
                    }
                }

                @Override
                public void onMediaPlayFirstTimestamp(long timestamp) {

                }

                @Override
                public void onMediaPlayUpdated(long timestamp) {
                    // Hides the placeholder 1 s after playback advances and brings back the video
                    // if the replay layout was showing.
                    if (isPlaceHolderShow) {
                        handler.sendEmptyMessageDelayed(HIDE_IMAGE_VIEW, 1000);
                    }
                    if (replayLayout.getVisibility() == View.VISIBLE) {
                        handler.sendEmptyMessage(EVENT_TEXTUREVIEW);
                    }
                }

                @Override
                public void onMediaCloudPlayUpdated(long timestamp) {

                }
            });
        }
    }

    private void setPlayerImage(String imagePath) {
        // Loads into a custom target. On success the image becomes the view's background, not its
        // source, and the error layout hides; on failure the image view hides and the error layout
        // shows.
        Glide.with(this).load(imagePath).apply(new RequestOptions().placeholder(R.mipmap.message_img_defalut)).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                imageView.setBackground(resource);
                imageView.setVisibility(View.VISIBLE);
                mLinearLayoutErrorInfo.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                imageView.setVisibility(View.GONE);
                mLinearLayoutErrorInfo.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * setCompoundDrawables draws nothing without bounds, so the intrinsic size is set first. A
     * null drawable removes any icon and gives the button 15 dp horizontal padding instead.
     */
    private void setButtonServiceDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else {
            int padding = DimenUtil.dp2px(this, 15);
            btnService.setPadding(padding, 0, padding, 0);
        }
        btnService.setCompoundDrawables(drawable, null, null, null);
    }

    //一分钟内的消息直接打开直播，否则按消息打开设备播放
    private void onClickServeBtn() {
        // mDeviceItem comes from getCameraInfo, so a tap before that reply arrives shows only a
        // toast.
        if (mDeviceItem == null) {
            showToast(R.string.message_device_no_found);
            return;
        }
        if (canLive) {
            DeviceHelper.openDevice(this, mDeviceItem, 1);
        } else {
            if (DeviceTypeHelper.isCar(mDeviceItem.device_type)) {
                // For cars the cloud flag is true only when the device is standard and the message
                // is paid.
                ActivityHelper.startCameraActivityFromMessage(this, eventMessage, mDeviceItem, (DeviceHelper.isStandard(mDeviceItem) && eventMessage.getIsPay() == 1) ? true : false);
            } else {
                boolean isCloudserve = true;
                // 4G devices without a cloud plan never open with cloud playback. Other devices
                // need a paid message and an active service.
                if (DeviceHelper.is4GDevice(mDeviceItem) && !DeviceHelper.is4GHasCloud(mDeviceItem)) {
                    isCloudserve = false;
                }
                boolean isServeTime = isCloudserve && eventMessage.getIsPay() == 1 && DeviceHelper.hasServe(mDeviceItem, false);
                ActivityHelper.startCameraActivityFromMessage(this, eventMessage, mDeviceItem, isServeTime);
            }
        }
    }

    @Override
    public void onCloudDecodeVideoData(AVFrames avFrames) {
        handler.removeMessages(DOWNLOAD_FILE_TIME_OUT);
        if (avFrames.getMediaCodec() != 0) {
            nCodecId = avFrames.getMediaCodec();
            if (textureView.getVisibility() != View.VISIBLE) {
                handler.sendEmptyMessage(EVENT_TEXTUREVIEW);
            }
        }
        if (avFrames.getSubType() == 0) {
            mediaSync.addVideo(avFrames);
        }
    }

    @Override
    public void onCloudDecodeAudioData(AVFrames avFrames) {
        audioSync.addAudio(avFrames);
    }

    @Override
    public void onBackPressed() {
        back();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restarts the clip from the cached buffers: pause the sync, drop whatever the decoder still
     * queued, restart the sync, then feed every buffer again in download order. With an empty
     * cache only the views change.
     */
    private void rePlay() {
        replayLayout.setVisibility(View.GONE);
        textureView.setVisibility(View.VISIBLE);
        showImageLoading();
        mediaSync.pause();
        if (cloudDecodeThread != null) {
            cloudDecodeThread.clearData();
        }
        mediaSync.start();
        if (buffList.size() > 0) {
            for (byte[] bytes : buffList) {
                LogUtils.d("rePlay");
                cloudDecodeThread.addData(bytes);
            }
        }
    }

    /**
     * Returns the shown message with RESULT_OK. The exit animation is overridden only for push
     * origin and must follow finish.
     */
    private void back() {
        Intent intent = new Intent();
        intent.putExtra("ext_event_message", eventMessage);
        setResult(RESULT_OK, intent);
        finish();
        if (origin == PUSH_ORIGIN_JPUSH) {
            overridePendingTransition(0, R.anim.push_botton_out);
        }
    }

    /**
     * Brought to front so the spinner draws above the image and video. The cast expects the
     * loading view's drawable to be an AnimationDrawable.
     */
    private void showImageLoading() {
        loading.bringToFront();
        loading.setVisibility(View.VISIBLE);
        AnimationDrawable animationDrawable = (AnimationDrawable) loading.getDrawable();
        animationDrawable.start();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onPause hid the video and cleared the decoder queue, so on return a cached clip shows
        // its placeholder again and replays from buffList.
        if (buffList.size() > 0) {
            mediaSync.pause();
            imageView.setVisibility(View.VISIBLE);
            mLinearLayoutErrorInfo.setVisibility(View.GONE);
            isPlaceHolderShow = true;
            rePlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mIMapView != null) {
            mIMapView.pause();
        }
        // buffList is kept, so onRestart can replay without downloading; only queued decoder input
        // and audio are dropped.
        textureView.setVisibility(View.GONE);
        mediaSync.pause();
        if (cloudDecodeThread != null) {
            cloudDecodeThread.clearData();//离开界面时清空待解码数据
        }
        audioSync.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mIMapView != null) {
            mIMapView.destroy();
        }
        if (cloudDecodeThread != null) {
            // The decoder loop is stopped first and its thread then interrupted, the same order
            // loadData uses.
            cloudDecodeThread.stop();
        }
        if (playThread != null && playThread.isAlive()) {
            playThread.interrupt();
        }
        if (ossMgr != null) {
            ossMgr.onDestroy();
        }
        FixMemLeak.fixLeak(this);
        buffList.clear();
        // Removes every pending message, including delayed timeouts, retries and replay prompts,
        // so none run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Asks the server for the first page of at most 10 devices filtered by the message's device
     * id, on the io scheduler, with the result observed on the main thread. Only the first item is
     * used; its fields are copied into the settings record and its des key replaces the current
     * one.
     */
    private void getCameraInfo() {
        if (eventMessage == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "1");
        map.put("limit", "10");
        map.put("device_id", String.valueOf(eventMessage.getDevice_id()));
        TGHttp.getInstance().getUserDeviceList(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<UserDeviceListBean>() {
            @Override
            protected void onSuccess(UserDeviceListBean userDeviceListBean) {
                List<DeviceItem> items = userDeviceListBean.getItems();
                if (items != null && items.size() > 0) {
                    mDeviceItem = items.get(0);
                    if (mDeviceItem != null) {
                        if (mDeviceItem == null) {
                            return;
                        }
                        mDeviceSettingsInfo.deviceID = mDeviceItem.id;
                        mDeviceSettingsInfo.uuid = mDeviceItem.uuid;
                        // is_online equal to 1 means online; any other value means offline.
                        mDeviceSettingsInfo.online = mDeviceItem.is_online == 1 ? true : false;
                        mDeviceSettingsInfo.firmware_id = mDeviceItem.firmware_id;
                        mDeviceSettingsInfo.timezone = mDeviceItem.timezone;
                        mDeviceSettingsInfo.deviceStatus = mDeviceItem.is_open;
                        if (DeviceHelper.isCar(mDeviceItem) && mDeviceSettingsInfo != null) {
                            mDeviceSettingsInfo.isCar = true;
                        }
                        desKey = mDeviceItem.des_key;
                        if (cloudDecodeThread != null) {
                            cloudDecodeThread.setDesKey(desKey);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mediaSync.initMediaSync(textureView, nCodecId);
        mediaSync.setPlayType(1);
        audioSync.init();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        mediaSync.stop();
        audioSync.stop();
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onOssSuccess(byte[] buffer, long time) {
        if (!isSecondFileRequested) {
            handler.sendEmptyMessage(1);
        }
        LogUtils.d("onGetSuccess");
        cloudDecodeThread.addData(buffer);
        buffList.add(buffer);
    }

    @Override
    public void onOssFailed(String msg, int errorCode) {
        // Push-origin failures retry the first file after 1 s while retries remain. Otherwise a
        // failure still moves on to the second file if it was not yet requested.
        if (origin == PUSH_ORIGIN_JPUSH) {
            handler.sendEmptyMessageDelayed(DOWNLOAD_PUSH_RECORD, 1000);
        } else {
            if (!isSecondFileRequested) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void onOssInitSuccess() {
        // First download request, at the clip start computed in loadData.
        ossMgr.getFile(time);
    }

    /**
     * 是否在一分钟以内
     */
    public static boolean inAMinute(long nowTime, long dataTime) {
        // Both arguments are in seconds. For example, now 1000 and data 930 give 70, which is over
        // 60, so the result is false; a data time later than now gives a negative interval and
        // true.
        long aminuteTime = 1 * 60;
        long timeInterval = nowTime - dataTime;
        return timeInterval <= aminuteTime;
    }

    @Override
    public void onCloudDecodeFileError() {
    }

    @Override
    public void onCloudDecodeFileStart() {
    }
}
