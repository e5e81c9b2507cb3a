package com.tg.app.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.brirolin.base.toolkit.DimenUtil;
import com.tg.app.R;

/**
 * Swapped picture-in-picture layout of the device player (the device-facade version of
 * CameraPlayerPiPSwapVerticalView). In portrait the mini view sits above the main view, and in
 * landscape it sits to the left of it. Main and mini are constrained to each other's ids, so both
 * must exist in the layout returned by getLayoutID.
 */
public class DevicePlayerPiPSwapVerticalView extends DevicePlayerPiPVerticalView {
    public DevicePlayerPiPSwapVerticalView(@NonNull Context context) {
        super(context);
    }

    public DevicePlayerPiPSwapVerticalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DevicePlayerPiPSwapVerticalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reports this layout as the swapped variant.
     */
    @Override
    public boolean isSwapScreenLayout() {
        return true;
    }

    @Override
    public ConstraintLayout.LayoutParams getMainLayoutParams() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        // Main hangs below the mini view and fills down to the parent bottom. Together with
        // getMiniLayoutParams this chains mini and main vertically.
        layoutParams.topToBottom = R.id.player_view_pip_vertical_mini;
        return layoutParams;
    }

    @Override
    public RelativeLayout.LayoutParams getMainTextureLayoutParams(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The main picture is pinned to its top edge, facing the mini view. The 1dp margin matches
        // the mini view's bottomMargin, leaving a thin divider.
        layoutParams.topMargin = DimenUtil.dp2px(mContext, 1);
        return layoutParams;
    }

    @Override
    public RelativeLayout.LayoutParams getMainZoomViewParams(int paddingTop) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DimenUtil.dp2px(mContext, 150));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Centers the 150dp zoom view inside a band paddingTop tall. For example, paddingTop 400px
        // at density 2 gives (400 - 300) / 2 = 50px. When paddingTop is under 150dp the margin is
        // negative.
        layoutParams.topMargin = (paddingTop - DimenUtil.dp2px(mContext, 150)) / 2;
        layoutParams.rightMargin = DimenUtil.dp2px(mContext, 15);
        return layoutParams;
    }

    @Override
    public ConstraintLayout.LayoutParams getMiniLayoutParams() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToTop = R.id.player_view_pip_vertical_main;
        layoutParams.bottomMargin = DimenUtil.dp2px(mContext, 1);
        return layoutParams;
    }

    @Override
    public RelativeLayout.LayoutParams getMiniTextureLayoutParams(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        // Pinned to the bottom so the mini picture meets the main view across the divider.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        return layoutParams;
    }

    @Override
    public RelativeLayout.LayoutParams getMiniZoomViewParams(int paddingTop) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DimenUtil.dp2px(mContext, 150));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.rightMargin = DimenUtil.dp2px(mContext, 15);
        // Same centering as the main zoom view, measured up from the bottom edge instead.
        layoutParams.bottomMargin = (paddingTop - DimenUtil.dp2px(mContext, 150)) / 2;
        return layoutParams;
    }

    @Override
    public ConstraintLayout.LayoutParams getLandMainLayoutParams() {

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        // In landscape, main sits to the right of mini with a 1dp gap, and both are centered
        // vertically.
        layoutParams.leftToRight = R.id.player_view_pip_vertical_mini;
        layoutParams.leftMargin = DimenUtil.dp2px(mContext, 1);
        return layoutParams;
    }

    @Override
    public ConstraintLayout.LayoutParams getLandMiniLayoutParams() {
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.rightToLeft = R.id.player_view_pip_vertical_main;
        layoutParams.rightMargin = DimenUtil.dp2px(mContext, 1);
        return layoutParams;
    }

    @Override
    public int getLayoutID() {
        // This layout must contain player_view_pip_vertical_mini and
        // player_view_pip_vertical_main, which the constraints above refer to.
        return R.layout.layout_camera_player_pip_vertical_swap;
    }
}
