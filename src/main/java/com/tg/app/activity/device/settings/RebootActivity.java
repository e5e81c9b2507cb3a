/*
 * Drives a device reboot from a settings screen and follows it until the camera reconnects or a
 * 90-second countdown runs out. Tapping the reboot area connects first if needed, then sends the
 * reboot control command and starts the countdown. The camera's connection callbacks then choose
 * between sending the command, reporting success, refetching the password or showing an error. In
 * its last 60 seconds the countdown polls for reconnection every 3 seconds. A per-camera
 * DeviceReboot record in ObjectBox is saved on every tick, so reopening the screen during a reboot
 * resumes the countdown from the elapsed time.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.bean.DeviceReboot;
import com.tg.app.bean.DeviceReboot_;
import com.tg.app.camera.Camera;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.view.CustomCircleProgressBar;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.media.OnICameraListener;
import com.tg.network.socket.http.TGHttp;

import io.objectbox.Box;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class RebootActivity extends DeviceSettingsBaseActivity implements
        OnICameraListener {
    public static final String TAG = "RebootActivity";
    public View rebootLayout;
    public CustomCircleProgressBar progressBar;
    public ImageView statusImage;
    public TextView statusText;
    public TextView progressText;
    public TextView errorText;               // 错误信息文本
    /**
     * Total countdown length in seconds; onCreate also uses it as the window in which a saved
     * record still counts as a reboot in progress.
     */
    public int countdownSeconds = 90;
    /**
     * Tick period in milliseconds; onTick divides the remaining milliseconds by 1000, so each tick
     * shows one whole second.
     */
    public int tickInterval = 1000;

    public CountDownTimer countDownTimer;  // 倒计时计时器
    public Camera camera;
    public ImageView connectLoadingImage;    // 连接图标
    /**
     * While true, onTick skips polling; a reconnect or success from getPassword sets it, and any
     * state that is neither connected nor connecting clears it.
     */
    public boolean connecting = false; // 正在密码连接中

    /**
     * Set only by showRebootSuccess; onFinish shows the failure view only while it is still false.
     */
    public boolean rebootDone = false; // 重启结束
    public int rebootStep = 1;
    /**
     * Connected-state callbacks act only while this is true; success, reset and clearRebootRecord
     * all set it back to false.
     */
    public boolean rebooting = false;
    public boolean needReconnect = false;
    public DeviceItem deviceItem;
    public Box<DeviceReboot> rebootBox;
    public DeviceReboot deviceReboot;


    /**
     * Asks the server for the device password off the main thread and handles the reply on the
     * main thread. If the camera is already connected, the reboot counts as successful. Otherwise
     * a server password that differs from camera.checkPwd is handed to the camera through
     * disableLanSearch and a connect follows. needReconnect is not reset in this class, so once it
     * is set, every later reply also calls connect.
     */
    private void getPassword() {
        HashMap<String, String> map = new HashMap<>();
        map.put("device_id", String.valueOf(deviceItem.id));
        TGHttp.getInstance().getDevicePassword(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<DeviceItem>() {
            @Override
            public void onSuccess(DeviceItem deviceItem) {
                // 密码和本地密码不一致则重新连接
                if (camera != null) {
                    if (camera.isConnected()) {
                        // Marks a reconnect as under way so later ticks stop polling;
                        // showRebootSuccess also cancels the timer.
                        connecting = true;
                        showRebootSuccess();
                    } else {
                        if (!TextUtils.equals(deviceItem.password, camera.checkPwd)) {
                            camera.disableLanSearch(deviceItem.password);
                            needReconnect = true;
                        }
                    }
                    if (needReconnect) {
                        connecting = true;
                        camera.connect();
                    }
                }
            }
        });
    }

    @Override
    public void initView() {
        modifyToolBar(R.string.device_reboot);
        rebootLayout = findViewById(com.tg.app.R.id.reboot_layout);
        progressBar = findViewById(com.tg.app.R.id.reboot_progress);
        statusImage = findViewById(com.tg.app.R.id.iv_reboot_status_img);
        statusText = findViewById(com.tg.app.R.id.tv_reboot_status_text);
        progressText = findViewById(com.tg.app.R.id.tv_reboot_progress);
        errorText = findViewById(com.tg.app.R.id.tv_reboot_error);
        connectLoadingImage = findViewById(com.tg.app.R.id.iv_device_reboot_connect_loadding);
        rebootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!TGDevice.getInstance().isNetwork(camera)){
                    TGToast.showToast(R.string.txt_network_anomaly);
                    return;
                }
                rebootDone = false;
                errorText.setVisibility(View.GONE);
                if (camera == null) {
                    return;
                }
                // If the camera is already connected the command goes out at once. Otherwise the
                // connected callback sends it, because the countdown bar is not visible yet at
                // that point.
                rebootStep = 1;
                rebooting = true;
                if (camera.isConnected()) {
                    sendRebootCommand();
                } else {
                    camera.connect();
                    statusImage.setVisibility(View.GONE);
                    statusText.setText(R.string.reboot_connecting);
                    startConnectingAnimation();
                }
            }
        });
        backClickEvent();
    }

    @Override
    public boolean shouldSetStatusBarColor(){
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_reboot);
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        hideActionBar();
        initView();
        rebootBox = ObjectBoxUtil.getDeviceReboot();
        camera = CameraHub.getInstance().getCamera(getIntent().getStringExtra("camera_ext_uuid"));
        // Without a network any saved record is dropped, so no countdown is resumed.
        if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
            clearRebootRecord();
        }
        if (camera != null) {
            // Registering also starts a connection, so state callbacks can arrive soon after.
            camera.registerICameraListenerAndConnect(this); // 此处第一次会自动连接
            if (NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
                if (rebootBox != null) {
                    deviceReboot = rebootBox.query(DeviceReboot_.uuid.equal(camera.uid)).build().findFirst();
                    if (deviceReboot != null) {
                        // Seconds since the record was created. Example: a record made 30 s ago
                        // with the camera disconnected passes 30 < 90, so the countdown resumes at
                        // 60; with the camera connected, only records under 25 s old are resumed.
                        long executeTime = (System.currentTimeMillis() - deviceReboot.createdAt) / 1000;
                        if ((executeTime < countdownSeconds && !camera.isConnected()) || (camera.isConnected() && executeTime < 25)) {   // 在重启过程中
                            // 启动倒计时
                            startCountdown((int) (countdownSeconds - executeTime));
                            return;
                        }
                        // Reached when the record is older than the window, so it is removed.
                        clearRebootRecord();
                    }
                }
            } else {
                clearRebootRecord();
            }
        }
    }

    @Override
    public void onSetupFailed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from touching views and ObjectBox after destroy; unregistering
        // stops further state callbacks.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
        deviceReboot = null;
        rebootBox = null;
    }

    @Override
    public void receiveUpdateConnectStates(final int state) {
        // Callbacks may arrive off the UI thread, so every view change is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == Camera.CONNECTION_STATE_CONNECTED) {   // 连接成功
                    // With the countdown showing, a connection means the device came back after
                    // rebooting. Without it, the connection was opened by the tap, so the command
                    // is sent now.
                    if (rebooting) {
                        if (progressBar.getVisibility() == View.VISIBLE) {
                            showRebootSuccess();
                        } else {
                            sendRebootCommand();
                        }
                    }
                } else if (state == Camera.CONNECTION_STATE_WRONG_PASSWORD) {    // 密码错误，重新获取密码
                    getPassword();
                } else if (state != Camera.CONNECTION_STATE_CONNECTING) {    // 非连接中则会进入这里
                    if (progressBar.getVisibility() != View.VISIBLE) {  // 非倒计时状态，未处于倒计时显示
                        if (rebooting) {
                            resetToRebootButton();
                            // 显示错误信息
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(R.string.reboot_connect_error);
                            connectLoadingImage.setAnimation(null);
                            connectLoadingImage.setVisibility(View.GONE);
                        }
                    }
                    connecting = false;
                }
            }
        });
        TGLog.i(TAG, "Cs2Camera receiveUpdateConnectStates " + state);
    }

    // 开始倒数计时
    public final void startCountdown(int startCountdown) {
        // 开始倒数时，要设置开始数字
        // 设置显示倒数控件
        rebooting = true;
        connectLoadingImage.setAnimation(null);
        connectLoadingImage.setVisibility(View.GONE);
        statusImage.setVisibility(View.GONE);// 状态图标
        statusText.setVisibility(View.GONE); // 按钮文本
        progressBar.setVisibility(View.VISIBLE);// 显示倒计时进度条
        progressText.setVisibility(View.VISIBLE);   // 显示倒计时进度
        rebootLayout.setClickable(false);   // 不可重复执行，正在重启中
        rebootLayout.setEnabled(false);
        errorText.setVisibility(View.GONE);
        // Runs startCountdown*1000 ms and ticks every tickInterval. The bar gets whole seconds
        // left, e.g. 59,800 ms remaining shows 59.
        countDownTimer = new CountDownTimer(startCountdown * 1000, tickInterval) {
            @Override
            public void onTick(long varTime) {

                int time = (int) (varTime / 1000);
                progressBar.setProgress(time);
                progressText.setText(String.format("%d", time));
                if (time <= 60) {    // 倒计时剩余60秒内再获取密码
                    // Polls only in the last 60 seconds, on seconds divisible by 3 (60, 57, 54
                    // ...), and only while no reconnect is pending. Local AP mode connects
                    // directly; otherwise the password is fetched first.
                    if (!connecting && time % 3 == 0) {  // 隔3秒获取一次密码
                        TGLog.i(TAG, "getPassword");
                        if (CameraHub.getInstance().isEnableLocalApConnect()) {
                            if (!camera.isConnected()) {
                                camera.connect();
                            }
                        } else {
                            getPassword();
                        }
                    }
                }
                // Saving on every tick keeps the record present. createdAt is set only when the
                // object is first created, so onCreate measures elapsed time from the start.
                saveRebootRecord();
            }

            @Override
            public void onFinish() {
                // When the countdown ends without success the failure view is shown. The record is
                // cleared either way, which also ends rebooting.
                if (!rebootDone) {
                    showRebootFailure();
                }
                clearRebootRecord();
            }
        }.start();
    }

    // 开始连接动画
    public final void startConnectingAnimation() {
        // One full turn around the view centre every 900 ms, repeating endlessly at constant speed
        // until the animation is cleared.
        Animation rotateAnimation = new RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(900);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        connectLoadingImage.startAnimation(rotateAnimation);
        connectLoadingImage.setVisibility(View.VISIBLE);
    }

    /**
     * On the first call creates a record for camera.uid stamped with the current time; later calls
     * write the same object back.
     */
    public final void saveRebootRecord() {
        if (rebootBox != null) {
            if (deviceReboot == null) {
                deviceReboot = new DeviceReboot();
                deviceReboot.uuid = camera.uid;
                deviceReboot.createdAt = System.currentTimeMillis();
            }
            rebootBox.put(deviceReboot);
        }
    }

    /**
     * Also ends the rebooting flag, so connected callbacks stop acting. Only the first record
     * matching the camera uid is removed.
     */
    public final void clearRebootRecord() {
        rebooting = false;
        if (rebootBox != null) {
            DeviceReboot reboot = rebootBox.query(DeviceReboot_.uuid.equal(camera.uid)).build().findFirst();
            if (reboot != null) {
                rebootBox.remove(reboot);
            }
        }
    }

    // 显示重启失败
    public final void showRebootFailure() {
        // 状态图标
        statusImage.setVisibility(View.VISIBLE);
        // 按钮文本
        statusText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        // 设置重启按钮图标
        statusImage.setImageResource(com.tg.app.R.mipmap.icon_device_reboot_failure);
        statusText.setText(R.string.device_reboot_failure);
        errorText.setText(R.string.reboot_reboot_error);
        errorText.setVisibility(View.VISIBLE);
        // Re-enabling the area lets the user start another attempt.
        rebootLayout.setClickable(true);
        rebootLayout.setEnabled(true);
    }

    public final void sendRebootCommand() {
        // 重启指令
        camera.sendIOCtrl(32784, new byte[1]);
        countdownSeconds = 90;

        // Clearing connecting lets the countdown poll once it is under 60 seconds.
        connecting = false;
        startCountdown(90);
        // Restamps an existing record so that a resume measures from this command; with no record,
        // the first tick creates one with the current time.
        if (deviceReboot != null) {
            deviceReboot.createdAt = System.currentTimeMillis();
        }
    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {

    }

    // 重置重启按钮
    public final void resetToRebootButton() {
        // 状态图标
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(com.tg.app.R.mipmap.icon_device_reboot);
        // 按钮文本
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.device_reboot_btn_mark);
        // Ends rebooting so later connected states do not send the command again.
        rebooting = false;
    }

    public final void showRebootSuccess() {
        progressBar.setProgress(0);
        rebootDone = true;
        // Cancelling prevents onFinish, so the failure view cannot follow a success.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        clearRebootRecord();
        // 状态图标
        statusImage.setVisibility(View.VISIBLE);
        // 按钮文本
        statusText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        // 设置重启按钮图标
        statusImage.setImageResource(com.tg.app.R.mipmap.icon_device_reboot_success);
        statusText.setText(R.string.device_reboot_success);
        rebootLayout.setClickable(true);
        rebootLayout.setEnabled(true);
    }
}
