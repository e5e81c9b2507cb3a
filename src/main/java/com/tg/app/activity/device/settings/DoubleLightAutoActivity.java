/*
 * Lets the user pick one of three night-light modes for a camera from a list, and shows an
 * animated preview of the chosen mode. Clicking a row sends a set request over the camera's IO
 * control channel, starts the matching preview and checks that row. When the camera delivers IO
 * control data of type 32789, the setting is saved and broadcast; onSetupFailed instead rolls back
 * to the previous mode. One Handler drives the preview, and its messages chain into a loop that
 * only removeCallbacksAndMessages stops. initView must run before initData, because checking rows
 * needs the adapter.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welveto.custom.base.SettingData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.joooonho.SelectableRoundedImageView;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.TGDevice;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.SettingAdapter;
import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.transform.GrayscaleTransformation;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;

public class DoubleLightAutoActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    /**
     * These values serve both as list positions and as Handler message codes. Rows are added as
     * double, infrared, full color, so position 0 is double. They differ from the device's own
     * mode numbers, which applyDoubleLightMode translates.
     */
    public static final int MODE_DOUBLE = 0;
    public static final int MODE_INFRARED = 1;
    public static final int MODE_FULL_COLOR = 2;
    /**
     * This is a message code only, never a list position; it ends the infrared preview cycle.
     */
    public static final int MSG_INFRARED_VIEW = 3;

    public final ArrayList<SettingData> settingDataList = new ArrayList<>();

    public SettingAdapter settingAdapter;

    public ImageView nightVisionLight;
    public SelectableRoundedImageView nightVisionMask;
    public SelectableRoundedImageView nightVisionNight;

    public TextView nightVisionTips;
    Camera camera;
    DeviceSettingsInfo info;
    int clickPosition;
    /**
     * doubleLight holds the device mode requested most recently, and lastDoubleLight the one
     * before it, which onSetupFailed restores.
     */
    public int doubleLight;
    public int lastDoubleLight;

    public View nightLightLayout;

    /**
     * Each preview cycle runs as timed messages. For double mode the disabled view shows at 0 ms,
     * the grayscale body at 2000 ms and the light-on view at 3000 ms; 2000 ms later
     * setDoubleModeView clears the queue and starts again, giving a 5 s loop. Infrared mode uses
     * the same timing but ends on the light-off view.
     */
    public final Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                default:
                    break;
                case MODE_DOUBLE:
                    showNightVisionDisabled();
                    return;
                case MODE_INFRARED:
                    showNightBody();
                    return;
                case MODE_FULL_COLOR:
                    showLightOn();
                    // The restart is posted to this same handler, so
                    // removeCallbacksAndMessages(null) in onStop or in a mode change cancels it
                    // too.
                    handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            setDoubleModeView();
                        }
                    }, 2000L);
                    return;
                case MSG_INFRARED_VIEW:
                    showLightOff();
                    handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            setInfraredModeView();
                        }
                    }, 2000L);
                    return;
            }
        }
    };


    /**
     * Reads the saved mode from the intent's settings info. Without info, -1 selects double mode
     * and a double-mode request is made, which only goes out when a camera was found. Either way
     * both mode fields start equal, so a failure before any click restores this same mode.
     */
    private void initData() {
        int last = info != null ? info.doubleLight : -1;

        SettingData infraredMode = new SettingData(getString(com.welveto.custom.R.string.settings_double_light_infrared), getString(com.welveto.custom.R.string.double_light_infrared_desc), 0);
        SettingData doubleMode = new SettingData(getString(com.welveto.custom.R.string.settings_double_light_double), getString(com.welveto.custom.R.string.double_light_double_desc), 0);
        SettingData fullColorMode = new SettingData(getString(com.welveto.custom.R.string.settings_double_light_full_color), getString(com.welveto.custom.R.string.double_light_full_color_desc), 0);
        settingDataList.add(doubleMode);
        settingDataList.add(infraredMode);
        settingDataList.add(fullColorMode);

        int check;
        if (last == -1) {
            sendDoubleModeCMD();
            check = 2;
        } else {
            check = last;
        }
        lastDoubleLight = check;
        doubleLight = check;
        applyDoubleLightMode(check);
    }

    // Maps the device's light mode (0 infrared, 1 full color, 2 double) to its list position.
    private void applyDoubleLightMode(int lightMode) {
        // For example, mode 1 maps to position 2 and the full color row is checked. A value
        // outside 0–2 is kept as the position unchanged and leaves the preview as it is, and
        // setFlag then checks no row.
        this.clickPosition = lightMode;
        if (lightMode == 2) {
            this.clickPosition = MODE_DOUBLE;
            setDoubleModeView();
        } else if (lightMode == 1) {
            setFullColorModeView();
            this.clickPosition = MODE_FULL_COLOR;
        } else if (lightMode == 0) {
            setInfraredModeView();
            this.clickPosition = MODE_INFRARED;
        }

        setFlag(clickPosition);
    }

    /**
     * Checks the row at position and clears every other row; a position outside the list clears
     * them all. It also writes the list position, not the device mode, into info.doubleLight, and
     * saveDoubleLightSetting later replaces that with doubleLight.
     */
    private void setFlag(int position) {
        if (info != null) {
            info.doubleLight = position;
        }

        for (int i = 0; i < settingDataList.size(); i++) {
            if (i == position) {
                settingDataList.get(i).setFlag(1);
            } else {
                settingDataList.get(i).setFlag(0);
            }
        }
        settingAdapter.notifyDataSetChanged();
    }

    private void saveDoubleLightSetting() {

        completeSend();

        if (info != null) {
            info.doubleLight = doubleLight;
        }
        sendUpdateSettingBroadcast(info);
    }

    public void sendDoubleModeCMD() {
        sendDoubleLightRequest(2);
    }

    public void sendInfraredModeCMD() {
        sendDoubleLightRequest(0);
    }

    public void sendFullColorModeCMD() {
        sendDoubleLightRequest(1);
    }

    /**
     * Without a camera nothing is sent and neither mode field changes. Otherwise the current mode
     * becomes the rollback value before the new one is stored. So after two quick clicks, the
     * first click's mode is the rollback target.
     */
    private void sendDoubleLightRequest(int lightMode) {
        if (camera != null) {
            lastDoubleLight = doubleLight;
            doubleLight = lightMode;
            camera.sendIOCtrl(32788, AVIOCTRLDEFs.SMsgAVIoctrlSetDoubleLightReq.parseContent(lightMode));
        }
    }

    public void setDoubleModeView() {
        // Clearing every pending message and runnable first stops an earlier cycle from
        // interleaving with this one.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MODE_DOUBLE);
        handler.sendEmptyMessageDelayed(MODE_INFRARED, 2000);
        handler.sendEmptyMessageDelayed(MODE_FULL_COLOR, 3000);
    }

    public void setInfraredModeView() {
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(MODE_DOUBLE);
        handler.sendEmptyMessageDelayed(MODE_INFRARED, 2000);
        handler.sendEmptyMessageDelayed(MSG_INFRARED_VIEW, 3000);
    }

    public void setFullColorModeView() {
        // Full color has no animation: the queue is cleared and a single static view is shown.
        handler.removeCallbacksAndMessages(null);
        showFullColorView();
    }

    @SuppressLint("CheckResult")
    public final void loadNightImage(int resId) {
        // No Glide load is started for an activity that is finishing.
        if (isFinishing())
        {
            return;
        } else
        {
            BaseRequestOptions requestOptions = (RequestOptions)(new RequestOptions()).dontAnimate();
            // The grayscale transform renders the frame without color, and dontAnimate skips
            // Glide's fade.
            requestOptions.apply(RequestOptions.bitmapTransform(new GrayscaleTransformation()));
            // With this custom target the drawable is set only on success; a failure or a clear
            // leaves the view's current image.
            Glide.with(this).load(resId).apply(requestOptions).into(new CustomViewTarget<ImageView, Drawable>(nightVisionNight) {
                public void onLoadFailed(Drawable errorDrawable)
                {
                }

                public void onResourceCleared(Drawable placeholder)
                {
                }

                public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                    nightVisionNight.setImageDrawable(drawable);
                }
            });
        }
    }

    public final void showNightBody() {
        loadNightImage(R.mipmap.night_vision_night_body);
    }

    public final void showLightOn() {
        nightVisionNight.setImageResource(R.mipmap.night_vision_night_body);
        nightVisionMask.setVisibility(View.VISIBLE);

        // The light layout is shown only when the app language is Chinese, while
        // showNightVisionDisabled hides it for every language.
        if (LanguageUtils.isZh(this)) {
            nightLightLayout.setVisibility(View.VISIBLE);
        }
        nightVisionLight.setImageResource(R.mipmap.night_vision_night_light_on);
        nightVisionTips.setText(com.welveto.custom.R.string.night_vision_night_tips_light_on);
    }

    public final void showLightOff() {
        nightVisionMask.setVisibility(View.GONE);
        if (LanguageUtils.isZh(this)) {
            nightLightLayout.setVisibility(View.VISIBLE);
        }
        nightVisionLight.setImageResource(R.mipmap.night_vision_night_light_off);
        nightVisionTips.setText(com.welveto.custom.R.string.night_vision_night_tips_light_off);
    }

    public final void showFullColorView() {
        nightVisionNight.setImageResource(R.mipmap.night_vision_night);
        nightVisionMask.setVisibility(View.VISIBLE);
        if (LanguageUtils.isZh(this)) {
            nightLightLayout.setVisibility(View.VISIBLE);
        }
        nightVisionLight.setImageResource(R.mipmap.night_vision_night_light_on);
        nightVisionTips.setText(com.welveto.custom.R.string.night_vision_night_tips_light_always);
    }

    public final void showNightVisionDisabled() {
        loadNightImage(R.mipmap.night_vision_night);
        nightVisionMask.setVisibility(View.GONE);
        nightLightLayout.setVisibility(View.GONE);
    }


    private void onSettingItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When no network is reported for this camera, the click is refused with a toast, and
        // neither the list nor the preview changes.
        if (!TGDevice.getInstance().isNetwork(camera)) {
            TGToast.showToast(com.welveto.custom.R.string.txt_network_anomaly);
            return;
        }

        clickPosition = position;

        // The request goes out before the preview starts. The row is checked at once, without
        // waiting for the camera's answer.
        if (position == MODE_DOUBLE) {
            sendDoubleModeCMD();
            setDoubleModeView();
        } else if (position == MODE_INFRARED) {
            sendInfraredModeCMD();
            setInfraredModeView();
        } else if (position == MODE_FULL_COLOR) {
            sendFullColorModeCMD();
            setFullColorModeView();
        }

        setFlag(clickPosition);
    }

    @Override
    public void initView() {
        modifyToolBar(com.welveto.custom.R.string.settings_double_light);

        settingAdapter = new SettingAdapter(settingDataList, this);
        settingAdapter.setFirstNormal(true);
        ListView listView = findViewById(R.id.double_light_list);
        listView.setAdapter(settingAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onSettingItemClick(parent, view, position, id));


        nightVisionNight = findViewById(R.id.night_vision_night);
        nightVisionMask = findViewById(R.id.night_vision_night_mask);
        nightLightLayout = findViewById(R.id.night_vision_night_light_layout);
        nightVisionLight = findViewById(R.id.night_vision_night_light);
        nightVisionTips = findViewById(R.id.night_vision_night_tips);


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so it precedes super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_double_light_auto);

        // Views and the adapter are created before initData, which calls setFlag and notifies the
        // adapter.
        initView();


        info = getIntent().getParcelableExtra("settings_ext_device_info");
        // The camera is looked up in the hub by uuid; without settings info it stays null and no
        // command can be sent.
        camera = info == null ? null : CameraHub.getInstance().getCamera(info.uuid);
        if (camera != null)
            camera.registerICameraListenerAndConnect(this);

        initData();

        backClickEvent();


    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onPause() {
        // The listener is dropped while paused and registered again, with a connect, in onResume.
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera != null) {
            camera.registerICameraListenerAndConnect(this);
        }
    }


    @Override
    public void receiveIOCtrlData(int type, @NonNull byte[] data)
    {
        // Saving is posted to the UI thread so it runs there whichever thread delivers the data;
        // other types are ignored.
        if (type == 32789) {
            runOnUiThread(() -> saveDoubleLightSetting());
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {
        TGLog.d("state = " + state);
    }

    @Override
    public void onSetupFailed() {
        // Restores the mode held before the last request, checks its row again and restarts its
        // preview; afterwards doubleLight and lastDoubleLight are equal.
        doubleLight = lastDoubleLight;
        applyDoubleLightMode(lastDoubleLight);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the preview loop. It stays stopped when the activity returns, until a mode view
        // method is called again.
        handler.removeCallbacksAndMessages(null);
    }

}
