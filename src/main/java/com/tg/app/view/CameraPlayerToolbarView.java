/*
 * A camera player toolbar: it inflates a row of icon buttons, sends each click to a single
 * CameraPlayerToolbarViewClickListener, and shows, hides or re-anchors those buttons as
 * orientation, fullscreen, playback and minimalist mode change. The flags minimalistStyle,
 * resolutionVisible and verticalDevice are shared state read by several methods, so the
 * landscape-only rules are applied again on each layout change. Every constructor runs initView,
 * so the view fields are filled before any public method is called. logVisibilityState runs after
 * supportPTZ, setFullScreenView, setDeviceItem and onConfigurationChanged, and it hides the PTZ
 * button unless a deviceItem is set and DevicePermissionManager allows PTZ control.
 */
package com.tg.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ScreenUtils;
import com.magicindicator.buildins.UIUtil;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.tg.app.R;
import com.tg.app.helper.DeviceUIHelper;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;

public class CameraPlayerToolbarView extends LinearLayout implements View.OnClickListener {
    public static final String TAG = "CameraPlayerToolbarView";
    /**
     * setSpeedIcon matches these against its message after stripping "X", so "4X" becomes "4" and
     * selects the 4x icon.
     */
    public static final String SPEED_1 = "1";
    public static final String SPEED_2 = "2";
    public static final String SPEED_4 = "4";
    public static final String SPEED_8 = "8";

    /**
     * When true, the screenshot, screen-record and resolution buttons stay hidden unless
     * isLandscape() is true.
     */
    public boolean minimalistStyle = false;
    /**
     * Holds the last value passed to setResolutionVisibility, before minimalist and listener
     * filtering. It is re-applied on configuration change and in setFullScreenView.
     */
    public boolean resolutionVisible = false;
    /**
     * When true, isLandscape() returns true whatever the real screen orientation is.
     */
    public boolean verticalDevice = false;

    public ImageButton muteButton;          // 静音按钮
    public ImageButton fullScreenButton;    // 全屏
    public ImageButton screenShotButton;    // 截图
    public ImageButton screenCapButton;     // 录屏
    public ImageButton resolutionButton;    // 清晰度
    public ImageButton ptzButton;           // PTZ

    public ImageButton micphoneButton;      // 对讲
    public ImageButton speedButton;         // 速度
    public View controlToolbar;
    public LinearLayout timelineLayout;       // 时间轴打开
    public TextView timelineText;            // 时间轴文字
    public TextView changePlayerView;       // 切换播放器
    public ImageView timelineIcon;
    public ImageView portraitDisplayModeSwitch; // 竖屏设备 竖屏播放缩放模式切换

    public DeviceUIHelper deviceUIHelper;
    public CameraPlayerToolbarViewClickListener clickListener;

    public DeviceItem deviceItem;
    /**
     * Only logVisibilityState reads this, and only to build its log line.
     */
    public DeviceFeature deviceFeature;

    /**
     * 极简风格：竖屏时隐藏截图和录屏按钮
     */
    public void setMinimalistStyle(boolean minimalistStyle) {
        // Only the screenshot and screen-record buttons are updated here; the resolution button
        // follows the new flag on the next setResolutionVisibility. Passing false makes both
        // buttons visible again.
        this.minimalistStyle = minimalistStyle;
         boolean uiIsshow = true;
        if (this.minimalistStyle) {
            if (!isLandscape()) {
                uiIsshow = false;
            }
        }
        screenShotButton.setVisibility(uiIsshow ? VISIBLE : GONE);
        screenCapButton.setVisibility(uiIsshow ? VISIBLE : GONE);
    }

    /**
     * onClick routes each of the ten bound views to one method here. isShow is not a click:
     * setResolutionVisibility queries it to veto the resolution button.
     */
    public interface CameraPlayerToolbarViewClickListener {
        /**
         * 静音按钮点击事件
         */
        void onMuteOnClick();

        /**
         * 全屏按钮点击事件
         */
        void onScreenFullClick();

        /**
         * 截图按钮点击事件
         */
        void onScreenShotResult();

        /**
         * 清晰度按钮点击事件
         */
        void onResolutionChanged(View view);

        /**
         * 云台控制按钮点击事件
         */
        void onPtzControlClick();

        /**
         * 播放和回放切换按钮点击事件
         */
        void onChangePlayerClick(View view);

        /**
         * 开始录屏事件
         */
        void onScreenCapClick();

        /**
         * 对讲按钮点击事件
         */
        void onMicphoneLandClick();

        /**
         * 速度点击事件
         *
         * @param view view
         */
        void onSpeedClick(View view);

        /**
         * 时间轴按钮点击事件
         */
        void onPlayBackControlClick();

        /**
         * 返回 false 时隐藏清晰度按钮
         */
        boolean isShow();
    }


    public String getSpeedDescription() {
        // The content description must already be set, for example by setSpeedIcon or by the
        // layout, because toString() is called on it directly.
        return speedButton.getContentDescription().toString();
    }

    public boolean isLandscape() {
        // A vertical device always counts as landscape, so minimalist filtering never hides
        // buttons for it.
        return verticalDevice || ScreenUtils.isLandscape();
    }


    /**
     * Inflates into this view, so the layout's root children become children of the toolbar. Then
     * it looks up the views, binds clicks and shrinks the buttons on narrow screens.
     */
    public final void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View toolbarView = inflater.inflate(R.layout.layout_camera_player_toolbar_view, this);
        muteButton = toolbarView.findViewById(R.id.btn_camera_player_mute);
        resolutionButton = toolbarView.findViewById(R.id.btn_camera_player_resolution);
        fullScreenButton = toolbarView.findViewById(R.id.btn_camera_player_screen);
        screenShotButton = toolbarView.findViewById(R.id.btn_camera_player_screenshot);
        screenCapButton = toolbarView.findViewById(R.id.btn_camera_player_screencap);
        ptzButton = toolbarView.findViewById(R.id.btn_camera_player_control);
        micphoneButton = toolbarView.findViewById(R.id.btn_camera_player_micphone);
        speedButton = toolbarView.findViewById(R.id.btn_camera_player_speed);
        controlToolbar = toolbarView.findViewById(R.id.ll_camera_player_control_toolbar);
        timelineLayout = toolbarView.findViewById(R.id.ll_camera_player_timeline);
        timelineText = toolbarView.findViewById(R.id.tv_camera_player_timeline);
        changePlayerView = toolbarView.findViewById(R.id.tv_camera_change_player);
        timelineIcon = toolbarView.findViewById(R.id.ll_camera_player_timeline_iv);
        portraitDisplayModeSwitch = toolbarView.findViewById(R.id.iv_portrait_player_display_mode_switch);

        // This must come after the findViewById calls, because it dereferences every button field.
        bindClickListeners();

        // 添加尺寸检查和调整逻辑
        int screenWidthDP = UIUtil.getScreenWidthDp(getContext());
        int minButtonWidthDP = 50;
        // Screens narrower than this width in dp get smaller, square buttons.
        int targetMinWidthDP = 370; // 目标最小宽度
        int targetButtonWidthDP = UIUtil.dip2px(getContext(), minButtonWidthDP); // 转换为当前设备的像素值
        
        Log.i(TAG, "initView: screenWidthDP = " + screenWidthDP);
        Log.i(TAG, "initView: targetMinWidthDp = " + targetMinWidthDP);
        Log.i(TAG, "initView: targetButtonWidth = " + targetButtonWidthDP);
        
        // 如果屏幕宽度小于目标宽度，调整按钮尺寸
        if (screenWidthDP < targetMinWidthDP) {
            // 计算需要减小的尺寸
            int needReduceWidth = 70; // 从屏幕宽度中预留70dp
            // Integer division in dp. For example, on a 360 dp screen (360 - 70) / 6 = 290 / 6 =
            // 48 dp, which is then converted to pixels for the current density.
            int newButtonWidthDP = (screenWidthDP - needReduceWidth ) / 6;
            int newButtonWidth = UIUtil.dip2px(getContext(),newButtonWidthDP);

            Log.i(TAG, "initView: need to resize, newWidthDP = " + newButtonWidthDP);
            
            // 设置新的按钮尺寸
            setViewSize(muteButton, newButtonWidth);
            setViewSize(screenCapButton, newButtonWidth);
            setViewSize(screenShotButton, newButtonWidth);
            setViewSize(resolutionButton, newButtonWidth);
            setViewSize(ptzButton, newButtonWidth);
            setViewSize(fullScreenButton, newButtonWidth);
            setViewSize(timelineIcon, newButtonWidth);
            setViewSize(speedButton, newButtonWidth);
            setViewSize(micphoneButton, newButtonWidth);
            setViewSize(portraitDisplayModeSwitch, newButtonWidth);
        } else {
            Log.i(TAG, "initView: no need to resize");
        }
    }
    
    /**
     * Leaves a view untouched when it has no layout params yet. Views from the inflated layout
     * already have them, so initView's calls take effect.
     */
    public final void setViewSize(View view, int sizePX) {
        if (view.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = sizePX;
            params.height = sizePX;
            view.setLayoutParams(params);
        }
    }

    /**
     * Ten views share this instance as their click listener. timelineIcon and
     * portraitDisplayModeSwitch are not bound here; the portrait switch is reached through
     * getPortraitPlayerDisplayModeSwitch.
     */
    public final void bindClickListeners() {
        muteButton.setOnClickListener(this);
        resolutionButton.setOnClickListener(this);
        changePlayerView.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        screenShotButton.setOnClickListener(this);
        screenCapButton.setOnClickListener(this);
        ptzButton.setOnClickListener(this);
        micphoneButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        timelineLayout.setOnClickListener(this);
    }

    public void setDeviceFeature(@NonNull DeviceFeature deviceFeature) {
        this.deviceFeature = deviceFeature;
    }

    public void supportSpeaker() {
        // Nothing else in this class makes the talk button visible. setFullScreenView,
        // onConfigurationChanged in portrait, setPlayback and showLockBellImageIcon all hide it.
        micphoneButton.setVisibility(VISIBLE);
    }

    public void supportPTZ() {
        ptzButton.setVisibility(VISIBLE);
        // The permission check runs right after showing the button, so it stays visible only when
        // deviceItem is set and PTZ control is allowed.
        logVisibilityState("supportPTZ");
    }

    public void hidePTZ() {
        ptzButton.setVisibility(GONE);
    }

    public void showMute(boolean isShow) {
        muteButton.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setDeviceUIHelper(DeviceUIHelper deviceUIHelper) {
        this.deviceUIHelper = deviceUIHelper;
    }

    /**
     * 回放时隐藏云台和对讲按钮
     *
     * @param playback playback
     */
    public void setPlayback(boolean playback) {
        // Passing false restores nothing; buttons hidden by an earlier true call stay hidden.
        if (playback) {
            ptzButton.setVisibility(GONE);
            micphoneButton.setVisibility(GONE);
        }
    }

    /**
     * 设置静音按钮图片
     *
     * @param isMute true：静音；false：不静音
     */
    public void seMute(boolean isMute) {
        muteButton.setImageResource(isMute ? com.welveto.custom.R.drawable.ic_brirolin_global_icon_mute_on_white : com.welveto.custom.R.drawable.ic_brirolin_global_icon_mute_off_white);
    }

    /**
     * 设置清晰度图片
     *
     * @param resId resId
     */
    public void setResolutionImageResource(int resId) {
        resolutionButton.setImageResource(resId);
    }

    /**
     * 设置播放器切换文字
     *
     * @param text text
     */
    public void setChangePlayerText(String text) {
        changePlayerView.setText(text);
    }

    /**
     * 设置播放器切换按钮是否可见
     *
     * @param isShow 可见性
     */
    public void setChangePlayerVisibility(boolean isShow) {
        changePlayerView.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * setResolutionVisibility runs first so that the minimalist and listener rules use the current
     * orientation. Outside fullscreen, the control strip sits to the end of the left block. In
     * fullscreen it sits to the start of endLayout, or at the parent's end when the helper reports
     * playback display 0.
     */
    public void setFullScreenView(boolean isFullScreen) {
        setResolutionVisibility(resolutionVisible);
        if (!isFullScreen) {
            fullScreenButton.setVisibility(VISIBLE);
            // Exiting fullscreen hides the talk button, and entering fullscreen does not bring it
            // back; supportSpeaker must be called again.
            micphoneButton.setVisibility(GONE);
            if (minimalistStyle) {
                screenCapButton.setVisibility(GONE);
                screenShotButton.setVisibility(GONE);
            }
            // The timeline label is hidden in both branches; only its container changes.
            timelineText.setVisibility(GONE);
            timelineLayout.setVisibility(GONE);
            // controlToolbar must sit inside a RelativeLayout for this cast to hold. Existing
            // horizontal rules are removed before the new one is added, so only one anchor
            // remains.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controlToolbar.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.removeRule(RelativeLayout.START_OF);
            layoutParams.addRule(RelativeLayout.END_OF, R.id.ll_camera_player_left);
            controlToolbar.setLayoutParams(layoutParams);
        } else {
            fullScreenButton.setVisibility(GONE);
            if (minimalistStyle) {
                screenCapButton.setVisibility(VISIBLE);
                screenShotButton.setVisibility(VISIBLE);
            }
            timelineText.setVisibility(GONE);
            timelineLayout.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controlToolbar.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.END_OF);
            layoutParams.addRule(RelativeLayout.START_OF, R.id.endLayout);
            // Without a helper, fullscreen always anchors to the start of endLayout.
            if(deviceUIHelper != null){
                if(deviceUIHelper.getPlaybackDisplay() == 0){
                    layoutParams.removeRule(RelativeLayout.START_OF);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
            }

            controlToolbar.setLayoutParams(layoutParams);
        }
        // This may hide the PTZ button again if the device lacks PTZ permission.
        logVisibilityState("setFullScreenView");
    }

    /**
     * 根据屏幕方向显示或隐藏时间轴
     *
     * @param orientation  屏幕方向
     * @param isFullScreen 是否全屏
     */
    public void onOrientationChanged(int orientation, boolean isFullScreen) {
        // The timeline shows only when the reported orientation is not portrait and the view is
        // fullscreen and isLandscape() is true. For example, landscape without fullscreen hides
        // it.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            timelineLayout.setVisibility(GONE);
        } else {
            timelineLayout.setVisibility((isFullScreen && isLandscape()) ? VISIBLE : GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped when no listener is set. Ids that match no branch are ignored.
        if (clickListener != null) {
            if (view.getId() == R.id.btn_camera_player_mute) {
                clickListener.onMuteOnClick();
            } else if (view.getId() == R.id.btn_camera_player_micphone) {
                clickListener.onMicphoneLandClick();
            } else if (view.getId() == R.id.btn_camera_player_screencap) {
                clickListener.onScreenCapClick();
            } else if (view.getId() == R.id.btn_camera_player_screen) {
                clickListener.onScreenFullClick();
            } else if (view.getId() == R.id.btn_camera_player_screenshot) {
                clickListener.onScreenShotResult();
            } else if (view.getId() == R.id.btn_camera_player_resolution) {
                clickListener.onResolutionChanged(view);
            } else if (view.getId() == R.id.btn_camera_player_speed) {
                clickListener.onSpeedClick(view);
            } else if (view.getId() == R.id.btn_camera_player_control) {
                clickListener.onPtzControlClick();
            } else if (view.getId() == R.id.ll_camera_player_timeline) {
                clickListener.onPlayBackControlClick();
            } else if (view.getId() == R.id.tv_camera_change_player) {
                clickListener.onChangePlayerClick(view);
            }
        }
    }

    public void setToolbarViewClickListener(CameraPlayerToolbarViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置时间轴日期
     *
     * @param dateStr dateStr
     */
    public void setDateLine(String dateStr) {
        // The month-day text is shown first. It is replaced by the "today" string only when
        // dateStr exactly equals DateUtil.getTodayDate() and the UI language is Simplified
        // Chinese, so dateStr must use the same format.
        String md = DateUtil.getFormatMd(dateStr);
        timelineText.setText(md);
        if (TextUtils.equals(dateStr, DateUtil.getTodayDate()) && LanguageUtils.isSimChinese(getContext())) {
            timelineText.setText(com.welveto.custom.R.string.date_today_record);
        }
    }

    /**
     * 设置分辨率可见性
     *
     * @param isShow isShow 状态
     */
    public void setResolutionVisibility(boolean isShow) {
        // The raw request is stored before filtering, so a later orientation change can
        // re-evaluate it. For example, true in minimalist portrait stays hidden now but appears
        // once in landscape.
        resolutionVisible = isShow;
        //横竖屏切换
        if (minimalistStyle) {
            //仅横屏显示
            if (!isLandscape()) {
                isShow = false;
            }
        }
        resolutionButton.setVisibility(isShow ? VISIBLE : GONE);
        // The listener can only veto a button that is still visible. With no listener there is no
        // veto.
        if (isShow) {
            if (clickListener != null) {
                if (!clickListener.isShow()) {
                    resolutionButton.setVisibility(GONE);
                }
            }
        }
    }

    public void setDeviceItem(@Nullable DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
        // A null item makes the permission check fail, which hides the PTZ button.
        logVisibilityState("setDeviceItem");
    }

    public void setVerticalDevice(boolean verticalDevice) {
        this.verticalDevice = verticalDevice;
    }

    public void setScreenCapEnable() {
        screenCapButton.setEnabled(true);
        screenCapButton.setAlpha(1.0f);
    }

    public void setScreenCapDisable() {
        screenCapButton.setEnabled(false);
        // The reduced alpha gives the disabled look; setScreenCapEnable restores full alpha.
        screenCapButton.setAlpha(0.4f);
    }

    /**
     * A zero-duration animation snaps translation and alpha back to their shown values. Clearing
     * the listener means this animation carries no end action, such as the GONE from animateHide.
     */
    public void ShowNoForAnimate() {
        // 开始展示动画
        animate()
                .translationY(0)
                .alpha(1)
                .setDuration(0)
                .setListener(null)
                .start();
        setVisibility(VISIBLE);
    }

    public void animateShow() {
        // 开始展示动画
        animate()
                .translationY(0)
                .alpha(1)
                .setDuration(240)
                .setListener(null)
                .start();
        // Visibility is set at once, so the 240 ms slide back to translation 0 is seen.
        setVisibility(VISIBLE);
    }

    /**
     * Slides the toolbar down by its own height over 240 ms, leaving alpha unchanged. It becomes
     * GONE only when the animation ends, so it stays visible while it moves. If the view has no
     * height yet, it does not move.
     */
    public void animateHide() {
        // 计算隐藏后需要移动到的Y轴坐标
        int hideTranslationY = getHeight();
        // 开始隐藏动画
        animate()
                .translationY(hideTranslationY)
                .setDuration(240)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // 动画结束后，将布局设置为不可见
                        setVisibility(GONE);
                    }
                })
                .start();
    }

    public void changeFullScreenVisible(boolean isVisible) {
        fullScreenButton.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Switches to a reduced toolbar: mute is shown, and in minimalist landscape the screenshot and
     * screen-record buttons are shown too. Outside minimalist mode those two keep their current
     * state. All other buttons and the whole control strip are hidden.
     */
    public void showLockBellImageIcon() {
        muteButton.setVisibility(VISIBLE);
        if (minimalistStyle) {
            if (isLandscape()) {
                screenCapButton.setVisibility(VISIBLE);
                screenShotButton.setVisibility(VISIBLE);
            }
        }
        resolutionButton.setVisibility(GONE);
        fullScreenButton.setVisibility(GONE);
        ptzButton.setVisibility(GONE);
        micphoneButton.setVisibility(GONE);
        speedButton.setVisibility(GONE);
        controlToolbar.setVisibility(GONE);
        timelineLayout.setVisibility(GONE);
        timelineText.setVisibility(GONE);
        timelineIcon.setVisibility(GONE);
    }

    public void changePtzColor(boolean isUsePtz) {
        if (isUsePtz) {
            // Only alpha changes; the button stays enabled and clickable.
            ptzButton.setAlpha(0.5f);
        } else {
            ptzButton.setAlpha(1.0f);
        }
    }

    public void screenSaveEnd() {
        // Restores clickability on three buttons; this class never turns it off, so that is done
        // elsewhere.
        screenCapButton.setClickable(true);
        screenShotButton.setClickable(true);
        resolutionButton.setClickable(true);
    }

    /**
     * 设置回放速度图标
     *
     * @param msg msg
     */
    public void setSpeedIcon(String msg) {
        // A null or empty message leaves both the icon and the description unchanged.
        if (!StringUtils.isEmpty(msg)) {
            int resId = R.mipmap.icon_camera_playback_speed_left;

            switch (msg.replace("X", "")) {
                case SPEED_1: {
                    resId = R.mipmap.icon_camera_playback_speed_left;
                }
                break;
                case SPEED_2: {
                    resId = R.mipmap.icon_camera_playback_speed_left2;
                }
                break;
                case SPEED_4: {
                    resId = R.mipmap.icon_camera_playback_speed_left4;
                }
                break;
                case SPEED_8: {
                    resId = R.mipmap.icon_camera_playback_speed_left8;
                }
                break;
                // Any other value, such as "0.5X", keeps the default 1x icon, but the raw message
                // is still stored as the content description.
                default:

                    break;
            }

            Drawable drawable = ResourcesUtil.getDrawable(resId);
            speedButton.setImageDrawable(drawable);
            // The raw text, such as "2X", is what getSpeedDescription later returns.
            speedButton.setContentDescription(msg);
        }
    }

    public void setBtnFullScreenVisibility(boolean isEnable) {
        fullScreenButton.setVisibility(isEnable ? VISIBLE : GONE);
    }

    public void setMuteEnable(boolean isEnable) {
        muteButton.setEnabled(isEnable);
        // Both flags are set together, so a disabled button neither looks active nor takes clicks.
        muteButton.setClickable(isEnable);
    }

    public void setSpeedVisibility(boolean isShow) {
        speedButton.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Uses the same 240 ms slide-in as animateShow, but when it ends it clicks the player switch
     * view. Through onClick that reaches clickListener.onChangePlayerClick.
     */
    public void show() {
        // 开始展示动画
        animate()
                .translationY(0)
                .alpha(1)
                .setDuration(240)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // 动画结束后，触发一次播放器切换按钮的点击
                        getChangePlayerView().post(() -> getChangePlayerView().performClick());
                    }
                })
                .start();
        setVisibility(VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TGLog.d(TAG,"onConfigurationChanged");
        setResolutionVisibility(resolutionVisible);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullScreenButton.setVisibility(VISIBLE);
            micphoneButton.setVisibility(GONE);
            if (minimalistStyle) {
                screenCapButton.setVisibility(GONE);
                screenShotButton.setVisibility(GONE);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controlToolbar.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.removeRule(RelativeLayout.START_OF);
            layoutParams.addRule(RelativeLayout.END_OF, R.id.ll_camera_player_left);
            controlToolbar.setLayoutParams(layoutParams);
        } else {
            fullScreenButton.setVisibility(GONE);
            if (minimalistStyle) {
                screenCapButton.setVisibility(VISIBLE);
                screenShotButton.setVisibility(VISIBLE);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) controlToolbar.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.END_OF);
            layoutParams.addRule(RelativeLayout.START_OF, R.id.endLayout);
            if(deviceUIHelper != null){
                if(deviceUIHelper.getPlaybackDisplay() == 0){
                    layoutParams.removeRule(RelativeLayout.START_OF);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                }
            }

            controlToolbar.setLayoutParams(layoutParams);
        }
        logVisibilityState("onConfigurationChanged");

    }

    public ImageView getPortraitPlayerDisplayModeSwitch() {
        return portraitDisplayModeSwitch;
    }
    public TextView getChangePlayerView() {
        return changePlayerView;
    }

    public final String getVisibilityName(int visibility) {
        // Any value other than VISIBLE or INVISIBLE is reported as "GONE".
        if (visibility == View.VISIBLE) {
            return "VISIBLE";
        }
        if (visibility == View.INVISIBLE) {
            return "INVISIBLE";
        }
        return "GONE";
    }

    /**
     * Besides logging, this enforces PTZ permission. It hides the button when deviceItem is null
     * or canPtzControl is false, and it never makes the button visible. The before and final
     * visibility are both logged, so a hide caused by permission shows up in the PTZ_ENTRY log.
     */
    public final void logVisibilityState(String from) {
        // The check is skipped when the PTZ button has not been looked up.
        if (ptzButton == null) {
            TGLog.i("PTZ_ENTRY", "toolbarFinalVisibility, from=" + from + ", skip=btnControl_null");
            return;
        }
        int beforeVisibility = ptzButton.getVisibility();

        //添加设备支持云台判断
        boolean canPtzControl = this.deviceItem != null && DevicePermissionManager.canPtzControl(this.deviceItem);
        if (!canPtzControl) {
            ptzButton.setVisibility(GONE);
            Log.d("DevicePermission", "CameraPlayerToolbarView hide ptz entry from=" + from + ", uuid=" + (deviceItem == null ? "" : deviceItem.uuid));
        }

        int finalVisibility = ptzButton.getVisibility();
        TGLog.i("PTZ_ENTRY",
                "toolbarFinalVisibility, from=" + from
                        + ", beforePermission=" + getVisibilityName(beforeVisibility)
                        + ", final=" + getVisibilityName(finalVisibility)
                        + ", permission=" + canPtzControl
                        + ", uuid=" + (deviceItem == null ? "" : deviceItem.uuid)
                        + ", featureCurrentPlayer=" + (deviceFeature == null ? -1 : deviceFeature.currentPlayer)
                        + ", supportPTZ0=" + (deviceFeature != null && deviceFeature.supportPTZ)
                        + ", supportPTZ1=" + (deviceFeature != null && deviceFeature.supportPTZ2)
        );
    }

    /**
     * Each constructor calls initView, so the view fields are set once construction finishes.
     */
    public CameraPlayerToolbarView(Context context) {
        super(context);
        initView(context);
    }

    public CameraPlayerToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraPlayerToolbarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
