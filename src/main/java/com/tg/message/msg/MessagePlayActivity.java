/*
 * Shows the detail page for one message. onCreate sets up a black window that keeps the screen on,
 * creates a MessageDataHolder, and binds the player, AI and info views. It registers an ad
 * delegate before asking the holder to load the intent. The holder calls back into fillPage, which
 * chooses the visible views from the holder's display type. A later intent reuses the same holder
 * and views, and the lifecycle callbacks pass pause, resume, save and destroy on to the info view,
 * player and ad delegate.
 */
package com.tg.message.msg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StatusNavUtils;
import com.brirolin.core.backend.service.ep.EnvironmentProxy;
import com.tg.appcommon.android.FixMemLeak;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.message.R;
import com.tg.message.helper.MessageDetailNativeAdDelegate;

public class MessagePlayActivity extends BaseActivity {
    public static final String TAG_PLAY = "_MessagePlay#";
    public static final String TAG_ACTIVITY = TAG_PLAY + "Activity";
    public Activity activity;

    public MessagePlayerView playerView;
    public MessageInfoView infoView;
    public MessageAIView aiView;
    public MessageDataHolder dataHolder;
    public MessageDetailNativeAdDelegate nativeAdDelegate;

    /**
     * Static, so every instance shares it, and any instance running onCreate resets it to the
     * wall-clock time in milliseconds.
     */
    public static long pageStart;


    /**
     * Read from the "need_blur" extra and false when the extra is absent. It is only passed to
     * playerView.refresh, for display types 200, 400 and 500.
     */
    public boolean needBlur = false;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public int statusBarColor() {
        return Color.BLACK;
    }

    @Override
    public void initView() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();

        pageStart = System.currentTimeMillis();
        TGLog.i(TAG_ACTIVITY, "onCreate: ");
        dataHolder = new MessageDataHolder(this);
        needBlur = getIntent().getBooleanExtra("need_blur", false);
        bindViews(savedInstanceState);
        // The delegate gets getDeviceItem as a supplier, so it reads the holder's current device
        // item whenever it asks, not a value captured now. The delegate must exist before
        // dataHolder.init runs, because fillPage calls loadInitialAd on it.
        nativeAdDelegate = new MessageDetailNativeAdDelegate(this, getWindow().getDecorView(),
                this::getDeviceItem);
        nativeAdDelegate.register();
        dataHolder.init(getIntent(), this::refreshPage);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null)
            TGLog.i(TAG_ACTIVITY, "onNewIntent intent = " + intent.getExtras());

        // Reuses the existing holder and views. needBlur is re-read from the new intent.
        if (intent != null)
            needBlur = intent.getBooleanExtra("need_blur", false);
        // A null intent is still handed to init. The callback, refreshOnNewIntent, just runs
        // fillPage, as refreshPage does.
        dataHolder.init(intent, this::refreshOnNewIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TGLog.i(TAG_ACTIVITY, "onDestroy");
        if (infoView != null)
            infoView.onDestroy();

        // The player is destroyed whether or not it is visible. A player hidden by a display type
        // of 100 or 300 is destroyed here too.
        if (playerView != null) {
            playerView.destroy();
        }

        if (nativeAdDelegate != null) {
            nativeAdDelegate.onDestroy();
            nativeAdDelegate = null;
        }

        FixMemLeak.fixLeak(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TGLog.i(TAG_ACTIVITY, "onPause");
        if (infoView != null) {
            infoView.onPause();
        }
        if (nativeAdDelegate != null)
            nativeAdDelegate.onPause();

        // Only a visible player is paused. For display types 100 and 300 the player is GONE and is
        // left alone.
        if (playerView.getVisibility() == View.VISIBLE) {
            playerView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TGLog.i(TAG_ACTIVITY, "onResume");
        if (playerView != null && (playerView.getVisibility() == View.VISIBLE)) {
            playerView.resume();
        }
        if (infoView != null) {
            infoView.onResume();
        }

        if (nativeAdDelegate != null)
            nativeAdDelegate.onResume();

        EnvironmentProxy.initStatic();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (infoView != null) {
            infoView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onBackPressed() {
        // When the player shows (types 200, 400 and 500), Back is handed to the player. For types
        // 100 and 300 the holder closes the page.
        if (playerView.getVisibility() == View.VISIBLE) {
            playerView.onBackPressed();
        } else {
            dataHolder.finishPage(this);
        }
    }

    /**
     * Registered in bindViews as the player's video-ready listener, so the info view switches to
     * download mode once the player reports its video ready.
     */
    public final void switchToDownloadMode() {
        infoView.switchToVideoDownloadMode();
    }

    /**
     * Relies on setupWindow having already called setContentView, since all three views come from
     * that layout. bundle is null on a first launch.
     */
    public final void bindViews(Bundle bundle) {
        playerView = findViewById(R.id.top_view);
        aiView = findViewById(R.id.ai_view);
        infoView = findViewById(R.id.bottom_view);
        infoView.setActivity(this);
        infoView.setSavedInstanceState(bundle);
        infoView.setMessagePlayerView(playerView);
        playerView.setOnVideoReadyListener(this::switchToDownloadMode);
    }

    public final DeviceItem getDeviceItem() {
        return dataHolder == null ? null : dataHolder.mDeviceItem;
    }

    private void refreshPage() {
        fillPage();
    }

    public final void refreshOnNewIntent() {
        fillPage();
    }

    /**
     * Types 300 and 100 show only the info view and differ in their status bar settings; 100 also
     * sets a light gray bar color. Type 400 shows the player with the AI view and hides the info
     * view. Types 200 and 500 show the player together with the info view. Any other value leaves
     * visibility unchanged.
     */
    public final void fillPage() {
        TGLog.i(TAG_ACTIVITY, "fillPage ...");

        // Once the activity is destroyed or finishing, a callback that reaches here returns
        // without touching any view or loading an ad.
        if (isDestroyed() || isFinishing()) {
            TGLog.i(TAG_ACTIVITY, "fillPage skip.");
            return;
        }

        final int displayType = dataHolder.getDisplayType();

        if(displayType == 300) {
            playerView.setVisibility(View.GONE);
            aiView.setVisibility(View.GONE);
            infoView.setVisibility(View.VISIBLE);
            infoView.refresh(dataHolder);
            StatusBarUtil.setLightStatusBar(this, false);
        } else if(displayType == 100) {
            playerView.setVisibility(View.GONE);
            aiView.setVisibility(View.GONE);
            infoView.setVisibility(View.VISIBLE);
            infoView.refresh(dataHolder);
            StatusBarUtil.setLightStatusBar(this, true);
            StatusNavUtils.setStatusBarColor(this, getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_light_gray));
        } else if(displayType == 400) {
            playerView.setVisibility(View.VISIBLE);
            aiView.setVisibility(View.VISIBLE);
            infoView.setVisibility(View.GONE);
            // The holder is handed to the AI view before its refresh is called.
            aiView.setMessagePlayManager(dataHolder);
            aiView.refresh();
            playerView.refresh(dataHolder, needBlur);
            StatusBarUtil.setLightStatusBar(this, false);
        } else if(displayType == 200 || displayType == 500) {
            StatusBarUtil.setLightStatusBar(this, false);
            playerView.setVisibility(View.VISIBLE);
            aiView.setVisibility(View.GONE);
            infoView.setVisibility(View.VISIBLE);
            infoView.refresh(dataHolder);
            playerView.refresh(dataHolder, needBlur);
        }
        // Runs for every display type, including unmatched ones, and again on each fillPage after
        // a new intent.
        nativeAdDelegate.loadInitialAd();

    }

    /**
     * 初始化Window
     */
    public final void setupWindow() {
        // requestWindowFeature has to come before setContentView; Android throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   //保持屏幕常亮
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_message_play);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // Zero clears any system UI visibility flags, so the status and navigation bars show
        // normally.
        window.getDecorView().setSystemUiVisibility(0);
        window.getDecorView().setBackgroundColor(Color.BLACK);
        hideActionBar();
    }
}
