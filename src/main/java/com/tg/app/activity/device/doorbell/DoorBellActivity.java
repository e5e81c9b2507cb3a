/*
 * Runs the incoming doorbell call screen. It rings for what remains of a fixed window counted from
 * the call time, then either times out or is answered. On answer it counts call seconds, opens the
 * microphone and sends recorded audio to the device. Camera callbacks feed video frames to
 * MediaSync2 and audio frames to AudioSync, and a status callback drives reconnects and password
 * refreshes. The main-thread handler mHandler carries the ring timeout, the call clock and
 * reconnect attempts, and mDuration above zero is the shared "answered" flag that most steps
 * check.
 */
package com.tg.app.activity.device.doorbell;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.tg.app.R;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraCMDHelper;
import com.tg.app.camera.CameraMgr;
import com.tg.app.camera.OnICameraAVListener;
import com.tg.app.camera.OnICameraListener;
import com.tg.app.camera.OnICameraRecordListener;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.AudioRecorder;
import com.tg.app.media.AudioSync;
import com.tg.app.media.G711Code;
import com.tg.app.media.MediaSync2;
import com.tg.app.util.LogUtils;
import com.tg.app.view.MsgCenterToast;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.appcommon.android.StatusBarUtil;
import com.tg.appcommon.android.TGThreadPool;
import com.tg.appcommon.transform.BlurTransformation2;
import com.tg.data.bean.DeviceItem;
import com.tg.network.socket.http.ClientObserver;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as AV and connection listener in onResume and unregisters in onPause, so camera
 * callbacks only arrive while the screen is in the foreground.
 */
public class DoorBellActivity extends BaseActivity implements OnICameraAVListener, OnICameraListener {

    /**
     * Full ring window in milliseconds (29 s); onCreate subtracts the seconds already elapsed
     * since the call started.
     */
    public static final int RING_DURATION = 29000;
    /**
     * Intent extra holding the call start time in epoch seconds, since onCreate compares it with
     * currentTimeMillis divided by 1000.
     */
    public static final String CALL_TIME = "ext_call_time";
    /**
     * Handler message codes, all handled by mHandler below.
     */
    private static final int EVENT_PLAY_RING = 5;
    private static final int EVENT_PLAY_DURATION = 6;
    private static final int EVENT_PLAY_RECONNECTED = 7;
    /**
     * Upper bound checked against reConnectedCount before each reconnect attempt.
     */
    private static final int MAX_RECONNECT_COUNT = 10;
    /**
     * Call state values reported to the device through setDoorBellCallAnswer.
     */
    private static final int CALLSTATE_MISSED = 0;      //未接听
    private static final int CALLSTATE_ANSWERED = 1;    //已接听
    private static final int CALLSTATE_REJECTED = 2;    //拒绝接听

    protected DeviceItem mDevice;
    protected Camera mCamera;
    private MediaPlayer mMediaPlayer;
    private MediaSync2 mediaSync;
    private AudioSync audioSync;
    private AudioRecorder audioRecorder;
    private View mBgView;
    private TextView mStatusText;
    private ImageButton mMuteBtn;
    /**
     * True after stopAudioRecorder, false after startAudioRecorder; blocks automatic microphone
     * start after permission grant or connection.
     */
    private boolean isMuteOn;
    private TextView mDurationText;
    private View mAnswerView;
    private ZoomPanTextureView mTextureView;
    /**
     * Last non-zero codec id seen in receiveVideoData; read when the surface becomes available, so
     * it stays 0 if no frame arrived first.
     */
    private int nCodecId = 0;
    /**
     * Number of reconnect messages handled so far; also scales the delay before the next attempt.
     */
    private int reConnectedCount = 0;
    /**
     * Set on the first status-13 event and cleared by connect, so only one reconnect is pending at
     * a time.
     */
    private boolean reConnected = false;
    /**
     * Seconds since the call was answered; 0 while ringing, and the first clock tick makes it 1,
     * which marks the call answered.
     */
    private int mDuration = 0;
    /**
     * Delay before the unanswered timeout fires, derived in onCreate.
     */
    private long mRingDuration = RING_DURATION;
    /**
     * Set only in the permission callback; the mute button does nothing while it is false.
     */
    private boolean hasAudioPermission = false;
    private OnICameraRecordListener onICameraRecordListener;

    /**
     * Called on every onResume and again from doorbellAnswer when permission is still missing.
     */
    private void requestAudioPermission() {
        XXPermissions.with(this)
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> granted, boolean all) {
                        LogUtils.d("onGranted");
                        hasAudioPermission = true;
                        // The microphone is started only once the call has been answered. If
                        // permission is granted while the call is still ringing, the recorder
                        // waits for doorbellAnswer.
                        if (mDuration > 0 && !isMuteOn) {
                            startAudioRecorder();
                        }
                    }

                    @Override
                    public void onDenied(List<String> denied, boolean never) {
                        // Denial only shows a toast; hasAudioPermission keeps its earlier value.
                        MsgCenterToast.show(getBaseContext(), R.string.audio_permission_deny);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_door_bell);

        hideActionBar();
        StatusBarUtil.setLightStatusBar(this, false);
        mDevice = getIntent().getParcelableExtra("ext_device_info");
        mCamera = CameraMgr.getInstance().createCamera(mDevice);

        // Example: call started 10 s ago gives callDuration 10 and mRingDuration 29000 - 10000 =
        // 19000 ms. A start time in the future or a missing extra (default ts) gives the full
        // 29000 ms; over 29 s elapsed gives a negative delay, which Handler treats as zero, so the
        // timeout fires at once.
        long ts = System.currentTimeMillis() / 1000L;
        long startMs = getIntent().getLongExtra(CALL_TIME, ts);
        long endMs = RING_DURATION;
        long callDuration = ts - startMs;
        if (callDuration > 0) {
            mRingDuration = endMs - (callDuration * 1000L);
        } else {
            mRingDuration = endMs;
        }
        LogUtils.d("ts " + ts + " startMs " + startMs + " " + mRingDuration);
        initView();
        initPlayer();
        setListener();
        // The ring loops until stopMediaPlayer runs on answer, timeout or destroy.
        mMediaPlayer = MediaPlayer.create(this, R.raw.doorbell);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.start();
        // This schedules the unanswered timeout. doorbellAnswer clears every pending message,
        // which cancels it.
        mHandler.removeMessages(EVENT_PLAY_RING);
        mHandler.sendEmptyMessageDelayed(EVENT_PLAY_RING, mRingDuration);

    }


    private void initPlayer() {
        mediaSync = new MediaSync2();
        audioSync = new AudioSync();
    }

    @Override
    public void initView() {
        mBgView = findViewById(R.id.layout_doorbell_bg);
        mDurationText = findViewById(R.id.text_doorbell_duration);
        mTextureView = findViewById(R.id.doorbell_player_view);
        // Equal minimum and maximum zoom keeps the video at its fitted size.
        mTextureView.setZoomRange(1.f, 1.f);
        if(mDevice != null) {
            if (!TextUtils.isEmpty(mDevice.image_path)) {
                setBackground(mDevice.image_path);
            }
        }
        mStatusText = findViewById(R.id.doorbell_player_view_status);
        mMuteBtn = findViewById(R.id.btn_doorbell_mute);
    }

    /**
     * Formats mDuration as minutes and seconds, e.g. 125 gives "02:05"; minutes are not capped, so
     * 6000 gives "100:00".
     */
    private void setDurationText() {
        String time;
        int min = mDuration / 60;
        int sec = mDuration % 60;
        time = String.format("%02d:%02d", min, sec);
        mDurationText.setText(time);
    }

    /**
     * Releases only while playing and then nulls the field, so later calls are no-ops.
     */
    private void stopMediaPlayer() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Must run after initView, because it uses mTextureView and mMuteBtn found there.
     */
    private void setListener() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answered layout is visible only after doorbellAnswer, so hanging up while it
                // is hidden reports the call as missed; after answering nothing is reported here.
                if (mAnswerView.getVisibility() != View.VISIBLE && mCamera != null) {
                    mCamera.setDoorBellCallAnswer(CALLSTATE_MISSED);
                }
                finish();
            }
        };
        findViewById(R.id.btn_doorbell_hangup).setOnClickListener(onClickListener);
        findViewById(R.id.btn_doorbell_ring_hangup).setOnClickListener(onClickListener);
        mAnswerView = findViewById(R.id.layout_doorbell);
        findViewById(R.id.btn_doorbell_ring_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doorbellAnswer();
            }
        });
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The decoder is created for the codec id known at this moment.
                mediaSync.initMediaSync(mTextureView, nCodecId);
                mediaSync.setPlayType(2);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                mediaSync.stop();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });

        // Selected means muted, as set by stopAudioRecorder, so a click toggles between muted and
        // speaking.
        mMuteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasAudioPermission) {
                    return;
                }
                if (mMuteBtn.isSelected()) {
                    startAudioRecorder();
                } else {
                    stopAudioRecorder();
                }
            }
        });
        onICameraRecordListener = new OnICameraRecordListener() {
            @Override
            public void onRecordData(byte[] data) {

            }

            // Recorded audio is forwarded only while connected; otherwise the chunk is dropped.
            @Override
            public void onRecordData(byte[] data, int size) {
                if (mCamera != null && mCamera.isConnected()) {
                    LogUtils.d("onRecordData");
                    mCamera.sendAudioData(data);
                    short[] out = new short[data.length];
                    G711Code.G711aDecoder(out, data, data.length);
                } else {
                    LogUtils.d("onRecordData");
                }
            }
        };
    }
    

    /**
     * Switches to the answered layout, stops the ring, starts the call clock, opens the microphone
     * (or asks for permission) and brings up the camera audio.
     */
    private void doorbellAnswer() {
        mAnswerView.setVisibility(View.VISIBLE);
        findViewById(R.id.rel_doorbell_ring).setVisibility(View.GONE);
        // Clears every pending message and runnable, including reconnect attempts, a pending
        // finish from a timeout and audio retry runnables from setAudioSync.
        mHandler.removeCallbacksAndMessages(null);
        // Sent without delay, so mDuration becomes 1 right away and answered checks elsewhere
        // succeed from the first tick.
        mHandler.sendEmptyMessage(EVENT_PLAY_DURATION);
        stopMediaPlayer();
        LogUtils.d("onRecordData " + JSON.toJSONString(hasAudioPermission));
        if (hasAudioPermission) {
            startAudioRecorder();
        } else {
            requestAudioPermission();
        }
        audioSync.init();
        if (mCamera != null){
            // If the camera is already connected, the answer state is reported and audio starts
            // now. Otherwise the status-2 callback reports it and starts audio later, because
            // mDuration is already above 0.
            if (!mCamera.isConnected()) {
                connect();
            } else {
                mCamera.setDoorBellCallAnswer(CALLSTATE_ANSWERED);
                mCamera.startAudio();
            }
        }
    }

    /**
     * Tells the camera to start speaking, fetches the shared recorder instance once, then starts
     * or resumes recording and shows the unmuted button.
     */
    private void startAudioRecorder() {
        if (mCamera != null) {
            mCamera.startSpeaking();
        }
        if (audioRecorder == null) {
            audioRecorder = AudioRecorder.getInstance();
        }
        isMuteOn = false;
        initAudio(0);
        mMuteBtn.setSelected(false);
        mMuteBtn.setBackgroundResource(R.drawable.shape_btn_doorbell_gray);
        mMuteBtn.setImageResource(R.mipmap.icon_doorbell_mute);
    }

    /**
     * Retries initAudio once per second while the recorder is not ready. Trace: initAudio(0)
     * schedules initAudio(1), and so on up to initAudio(5), whose call here returns at once, so
     * there are at most six attempts.
     */
    private void setAudioSync(final int num) {
        if (num > 4) {
            return;
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initAudio(num + 1);
            }
        }, 1000);
    }

    /**
     * Creates and starts the recorder from the not-ready state, resumes it from pause, and leaves
     * a started recorder alone; if still not ready afterwards it schedules a retry.
     */
    private void initAudio(int num) {
        if (audioRecorder != null) {
            if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_NO_READY) {
                audioRecorder.createDefaultAudio();
                if (onICameraRecordListener != null) {
                    audioRecorder.startRecord(onICameraRecordListener);
                }
            } else if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_PAUSE) {
                if (onICameraRecordListener != null) {
                    audioRecorder.startRecord(onICameraRecordListener);
                }
            }
            LogUtils.d("audioRecorder.getStatus() " + audioRecorder.getStatus());
            if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_NO_READY) {
                setAudioSync(num);
            }
        }
    }

    /**
     * Pauses only a started recorder and stops speaking only on a connected camera, then shows the
     * muted button; also reached from onDestroy.
     */
    private void stopAudioRecorder() {
        isMuteOn = true;
        if (audioRecorder != null) {
            if (audioRecorder.getStatus() == AudioRecorder.Status.STATUS_START) {
                audioRecorder.pauseRecord();
            }
        }
        if (mCamera != null) {
            if (mCamera.isConnected()) {
                mCamera.stopSpeaking();
            }
        }
        mMuteBtn.setSelected(true);
        mMuteBtn.setBackgroundResource(R.drawable.shape_btn_doorbell_white);
        mMuteBtn.setImageResource(R.mipmap.icon_doorbell_mute_on);
    }

    /**
     * Connects if needed, otherwise starts the stream at once; removes the background notification
     * and asks for the microphone again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mCamera != null) {
            mCamera.registerCameraAVListener(this);
            mCamera.registerICameraListener(this);
        }
        LogUtils.d("onResume");
        if (mCamera != null) {
            if (mCamera.isConnected() == false)
                connect();
            else
                startLive();
        }

        cancelNotification();
        requestAudioPermission();
    }

    /**
     * Uses the same notification id 1 that setNotifyBackGround posts.
     */
    private void cancelNotification() {
        NotificationManagerCompat.from(this).cancel(1);
    }

    /**
     * Clears reConnected so that the next status-13 event can schedule another attempt.
     */
    public void connect() {
        if (mCamera != null) {
            reConnected = false;
            mCamera.connect();
            mStatusText.setText(R.string.doorbell_status_load);
        }
    }

    /**
     * Stops video and audio and detaches the listeners; a notification is posted when the screen
     * goes to the background without finishing, worded by whether the call was answered.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mCamera != null) {
            mCamera.stopShow();
            mCamera.stopAudio();
            mCamera.unregisterCameraAVListener(this);
            mCamera.unregisterICameraListener(this);
        }
        if (!isFinishing()) {
            if (mDuration > 0) {
                setNotifyBackGround(R.string.doorbell_notify_pause_speaker);
            } else {
                setNotifyBackGround(R.string.doorbell_notify_pause);
            }
        }
    }

    /**
     * The CLEAR_TOP and SINGLE_TOP flags return to the existing instance of this screen when the
     * notification is tapped. The notification uses channel "1" and id 1, and auto-cancels on tap.
     */
    private void setNotifyBackGround(int id) {
        Intent intent = new Intent(this, DoorBellActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "1")
                .setContentTitle(getResources().getString(R.string.doorbell_notify_title))
                .setContentText(getResources().getString(id))
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(1, mBuilder.build());
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.d("onStop");
        if (isFinishing()) {

        }
    }

    /**
     * Drops the notification, disconnects the camera, stops playback, ringing and recording, and
     * clears the handler so no queued tick or finish runs after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d("onDestroy");
        cancelNotification();
        if (mCamera != null) {
            mCamera.disconnect();
        }
        audioSync.stop();
        stopMediaPlayer();
        stopAudioRecorder();
        LogUtils.d("onStop isFinishing");
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Before the call is answered, back does not finish directly. It goes through the same path
     * as the ring timeout: toast, stop the ring, then finish.
     */
    @Override public void onBackPressed() {
        // Once answered, back ends the call at once.
        if (mDuration > 0) {
            finish();
            return;
        }
        mHandler.removeMessages(EVENT_PLAY_RING);
        mHandler.sendEmptyMessage(EVENT_PLAY_RING);
    }

    /**
     * Built on the thread that constructs the activity, so all messages run on the main thread and
     * may touch views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Shared by the ring timeout and back while ringing; finishing is delayed by a
                // second so the toast is seen.
                case EVENT_PLAY_RING:
                    showToast(R.string.doorbell_notify_not_answered);
                    stopMediaPlayer();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                    break;
                case EVENT_PLAY_DURATION:
                    mDuration++;
                    setDurationText();
                    // Re-arms itself each second; only removeCallbacksAndMessages stops the clock.
                    mHandler.sendEmptyMessageDelayed(EVENT_PLAY_DURATION, 1000);
                    break;
                case EVENT_PLAY_RECONNECTED:
                    // The counter grows even when the limit is reached, so attempts stop after
                    // counts 0 through 9.
                    if (reConnectedCount < MAX_RECONNECT_COUNT) {
                        connect();
                    }
                    reConnectedCount++;
                    break;
            }
            return true;
        }
    });

    /**
     * Audio is pulled from the device only after answering, so a ringing screen shows video
     * without sound.
     */
    public void startLive() {
        mCamera.startShow();
        new CameraCMDHelper(mCamera).setStreamCtrlCMD(0, 5);
        if (mDuration > 0) {
            mCamera.startAudio();
        } else {
            mCamera.stopAudio();
        }
        mediaSync.start();
        audioSync.clear();
    }

    /**
     * Loads the device cover blurred, without disk caching, with a half-size thumbnail shown
     * first, and sets it as the screen background.
     */
    public void setBackground(String cover) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate();
        options.apply(RequestOptions.bitmapTransform(new BlurTransformation2(this)));
        Glide.with(this).load(cover).thumbnail(0.5f).apply(options).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                mBgView.setBackground(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }
        });
    }

    /**
     * Pauses video decoding and drops queued audio.
     */
    public void mediaSyncPause(){
        mediaSync.pause();
        audioSync.clear();
    }

    @Override
    public void receiveSubVideoData(AVFrames avFrames) {

    }

    @Override
    public void receiveVideoData(AVFrames avFrames) {
        // Frames with codec id 0 are ignored before being queued.
        final int codeId = avFrames.getMediaCodec();
        if (0 == codeId) {
            return;
        }
        nCodecId = codeId;
        mediaSync.addVideo(avFrames);
        // View changes are posted to the UI thread, which reveals the video and hides the status
        // text on the first frame that passes.
        if (mTextureView.getVisibility() != View.VISIBLE) {
            TGThreadPool.executeOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTextureView.setVisibility(View.VISIBLE);
                    mStatusText.setVisibility(View.GONE);
                }
            });
        }

    }

    @Override
    public void receiveAudioData(AVFrames avFrames) {
        // Audio frames are queued in audioSync for playback.
        audioSync.addAudio(avFrames);
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {

    }

    /**
     * On connect it starts the stream and, if already answered, reports the answer and starts
     * audio and the microphone unless muted. Status 13 closes the session and schedules a
     * reconnect, a wrong password triggers a password fetch, and other states except connecting
     * show a failure text.
     */
    @Override
    public void receiveUpdateConnectStates(int status) {
        if (status == Camera.CONNECTION_STATE_CONNECTED) {
            startLive();
            if (mDuration > 0) {
                if (mCamera != null) {
                    mCamera.setDoorBellCallAnswer(CALLSTATE_ANSWERED);
                    mCamera.startAudio();
                }
                if (!isMuteOn) {
                    startAudioRecorder();
                }
            }
        } else if (status == 13) {
            // Reconnect delay example: the first event with count 0 schedules an attempt after 0
            // ms, and after that attempt the count is 1, so the next event waits 1000 ms.
            if (!reConnected) {
                LogUtils.d("reConnected EVENT_PLAY_RECONNECTED");
                mCamera.sessionClose();
                // The delay grows by one second per attempt: 0 ms, then 1000 ms, and so on.
                // reConnected stays set until the next connect, so status 13 meanwhile neither
                // closes the session nor schedules anything.
                mHandler.sendEmptyMessageDelayed(EVENT_PLAY_RECONNECTED, reConnectedCount * 1000);
            }
            reConnected = true;
        } else  if (status == Camera.CONNECTION_STATE_WRONG_PASSWORD) {
            // Only fetches the password; reSendPwd in the callback retries the login.
            getPassword();
        } else if (status != Camera.CONNECTION_STATE_CONNECTING){
           TGThreadPool.executeOnUiThread(new Runnable() {
               @Override
               public void run() {
                   mStatusText.setText(R.string.doorbell_connected_fail);
               }
           });
        }
    }

    /**
     * Fetches the device password off the main thread with RxJava and handles the result on the
     * main thread; device_id is "0" when there is no camera.
     */
    private void getPassword(){
        HashMap<String,String> map = new HashMap<>();
        map.put("device_id",mCamera == null?0+"":mCamera.deviceId+"");
        TGHttp.getInstance().
                getDevicePassword(
                        map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ClientObserver<DeviceItem>() {
            @Override
            protected void onSuccess(DeviceItem device_item) {
                if (mCamera != null) {
                    // The fetched password and uuid replace the camera's values before they are
                    // sent again.
                    mCamera.disableLanSearch(device_item.password);
                    mCamera.uid = device_item.uuid;
                    mCamera.reSendPwd();
                }
            }
        });
    }
}
