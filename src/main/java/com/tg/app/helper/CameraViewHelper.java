/*
 * Works out the pixel height of the camera playback area from the device type and its channel
 * features, adding a 50 dp strip in every branch. It also reports whether multi-channel playback
 * is laid out vertically, and stores the two-way talkback preference under one fixed key.
 */
package com.tg.app.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.welveto.custom.R;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.tg.app.view.CameraPlayerView;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;

public class CameraViewHelper {

    /**
     * Picks the height by device kind: spliced single stream, then vertical device, then
     * vertically stacked multi-channel, then the default player height with three-way or four-way
     * changes; each result includes at least one 50 dp delta.
     */
    public static int getPlaybackHeight(DeviceFeature deviceFeature, DeviceItem represent, Context context) {
        int height = 0;
        int deltaHeight = DimenUtil.dp2px(context, 50);


        if (DeviceItemHelper.isSplicedSingleStream(represent)) {
            // 拼接单目双目
            height = SplicedStreamLayout.getStackedHeight(context, represent, context.getResources().getDisplayMetrics().widthPixels);
            height += deltaHeight;

        } else if (DeviceItemHelper.isVerticalDevice(represent)) {
            // 竖排视频
            height = ScreenUtils.getScreenWidth();
            height += deltaHeight;
        } else {
            if (CameraViewHelper.supportMultiChannelsPlaybackVertical(deviceFeature, represent, context)) {
                // Two 16:9 views stacked at full width; for example a width of 1080 gives
                // 1080*9/16 = 607 with integer division, times 2 = 1214, plus 50 dp.
                height = context.getResources().getDisplayMetrics().widthPixels * 9 / 16 * 2;
                height += deltaHeight;
            } else {
                height = (int) context.getResources().getDimension(R.dimen.player_height);

                if (DeviceFeatureHelper.supportThreeWayChannels(deviceFeature)) {
                    //3屏播放竖屏，设置固定高度
                    float LandscapeHeightDivider = CameraPlayerView.minorAspectRatio;
                    // Adds one row for the minor views: half the screen width less 0.5 dp, divided
                    // by minorAspectRatio.
                    height += (int) ((ScreenUtils.getScreenWidth() / 2 - DimenUtil.dp2px(Utils.getApp(), 0.5f)) / LandscapeHeightDivider);
                }

                if (DeviceFeatureHelper.supportFourWayChannels(deviceFeature)) {
                    //4屏播放竖屏，设置固定高度
                    float LandscapeHeightDivider = CameraPlayerView.normalAspectRatio;
                    // Replaces the whole earlier value, including any three-way addition, with two
                    // deltas plus the full width over normalAspectRatio plus 2 dp; the next line
                    // adds a third delta.
                    height = deltaHeight * 2 + ((int) (ScreenUtils.getScreenWidth() / LandscapeHeightDivider) + DimenUtil.dp2px(Utils.getApp(), 2));
                }
                height += deltaHeight;
            }
        }

        return height;
    }

    /***
     * 查看是否支持多路码流的竖向排列回放
     *
     * @param context 活动
     * @return 是否支持
     */
    public static boolean supportMultiChannelsPlaybackVertical(DeviceFeature deviceFeature, DeviceItem item, Context context) {

        DisplayMetrics disp = context.getResources().getDisplayMetrics();
        int screenHeight = disp.heightPixels;
        int status = StatusBarUtil.getStatusBarHeight();
        // Every branch returns DeviceHelper.supportMultiChannels(deviceFeature, item), so the
        // result does not depend on orientation or the companion check.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return DeviceHelper.supportMultiChannels(deviceFeature, item);
        } else if (DeviceHelper.isReadCompanionDevice(item)) {
            return DeviceHelper.supportMultiChannels(deviceFeature, item);
        } else {
            return DeviceHelper.supportMultiChannels(deviceFeature, item);
        }
    }

    public static boolean isTalkback2W(Context context) {
        // Reads and writes share the key "talk_back_2_way", and the value is false until
        // talkback2WSave has been called.
        return PreferenceUtil.getBoolean(context, "talk_back_2_way", false);
    }

    public static void talkback2WSave(Context context, boolean check) {
        PreferenceUtil.setBoolean(context, "talk_back_2_way", check);
    }
}
