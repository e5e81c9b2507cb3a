/*
 * A RelativeLayout that inflates the player layout into itself and keeps references to its texture
 * view, background image, zoom control, full-screen button and two zoom labels. Callers then drive
 * it through thin methods: zoom calls are forwarded to the texture view or the zoom view, and the
 * full-screen button's visibility, icon and vertical placement are switched. resetTextureViewView
 * re-attaches the texture view directly to this layout. Every constructor runs initContentView
 * before any field is used; the two-argument one reaches it through the three-argument one.
 */
package com.tg.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.DimenUtil;
import com.tg.app.R;
import com.tg.app.listener.OnCameraZoomListener;
import com.tg.app.listener.OnZoomViewListener;
import com.tg.app.widget.ZoomPanTextureView;
import com.tg.app.widget.ZoomView;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.bean.DeviceFeature;

public class TGZoomPanTextureView extends RelativeLayout {

    public static final String TAG = "TGZoomPanTextureView";

    public ZoomPanTextureView mTextureView;
    public ImageView mImageView;
    public ZoomView mZoomView;
    public ImageView mSingleFullScreen;
    public TextView mZoomTextView;
    public TextView mScaleZoomTextView;
    public RelativeLayout playerContainer;


    public TGZoomPanTextureView(Context context) {
        super(context);
        initContentView(context);
    }

    public TGZoomPanTextureView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGZoomPanTextureView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContentView(context);
    }

    /**
     * When isLeft is true the button is aligned to the parent's bottom with a 5dp bottom margin;
     * otherwise it is centered vertically with no margin. Nothing changes unless the button's
     * params are RelativeLayout params.
     */
    public void goBottomFullScreenBtn(boolean isLeft) {
        ViewGroup.LayoutParams layoutParams = mSingleFullScreen.getLayoutParams();
        if (layoutParams instanceof LayoutParams) {
            LayoutParams linearParams = (LayoutParams) layoutParams;
            if (isLeft) {
                linearParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                linearParams.bottomMargin = DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), 5.0F);

                // Setting the params again applies the changed rules and requests a new layout;
                // editing the object alone would not re-lay out the button.
                mSingleFullScreen.setLayoutParams(linearParams);
            } else {
                linearParams.addRule(RelativeLayout.CENTER_VERTICAL);
                linearParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                linearParams.bottomMargin = 0;

                mSingleFullScreen.setLayoutParams(linearParams);
            }
        }
    }

    /**
     * Does nothing if the inflated layout had no texture view with that id.
     */
    public void analogZoom(float factor, int direction, boolean isRatio) {
        if (mTextureView != null) {
            mTextureView.analogZoom(factor, direction, isRatio);
        }
    }

    public void showSingleFullScreen(boolean isShow) {
        mSingleFullScreen.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void setFullScreenButtonImage(boolean isFullScreen) {
        mSingleFullScreen.setImageResource(isFullScreen ? com.welveto.custom.R.drawable.ic_brirolin_fullscreen_mul4 : com.welveto.custom.R.drawable.ic_brirolin_common_fullscreen);
    }

    /**
     * Both branches leave the button vertically centered and not bottom-aligned. Only the bottom
     * margin differs: 0 in full screen, 5dp otherwise.
     */
    public void setFullScreenLayoutParams(boolean isFullScreen) {
        ViewGroup.LayoutParams layoutParams = mSingleFullScreen.getLayoutParams();
        if (layoutParams instanceof LayoutParams) {
            LayoutParams linearParams = (LayoutParams) layoutParams;
            if (isFullScreen) {
                linearParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                linearParams.addRule(CENTER_VERTICAL);
                linearParams.bottomMargin = 0;
            } else {
                linearParams.addRule(CENTER_VERTICAL);
                linearParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                linearParams.bottomMargin = DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), 5.0F);
            }
            mSingleFullScreen.setLayoutParams(linearParams);

        }
    }

    /**
     * The texture view and the full-screen button end up hidden. The caller must make the texture
     * view visible again.
     */
    public void resetTextureViewView() {
        if (mTextureView != null) {
            // The params are read before removal so the view can be re-added with the same size
            // and rules.
            ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
            mTextureView.setVisibility(GONE);
            mSingleFullScreen.setVisibility(GONE);
            ViewGroup parent = (ViewGroup) mTextureView.getParent();
            // addView throws if the child still has a parent, so the view is first detached from
            // wherever it currently sits, possibly an inner container.
            if (parent != null) {
                parent.removeView(mTextureView);
            }
            // The view is added as this layout's last child, so it draws above its siblings here.
            addView(mTextureView, layoutParams);
        }
    }



    @SuppressLint("ClickableViewAccessibility")
    public void initContentView(Context context) {
        // With attachToRoot true the returned view is this layout, so the lookups below search the
        // freshly inflated tree.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_player_texture, this, true);
        playerContainer = view.findViewById(R.id.rl_player_layout);
        mImageView = view.findViewById(R.id.iv_bg);
        mSingleFullScreen = view.findViewById(R.id.iv_single_screen);
        // Only methods using the texture view check for null. The zoom view, the button and the
        // labels are used unchecked.
        mTextureView = view.findViewById(R.id.camera_player_view);
        mZoomView = view.findViewById(R.id.player_zoom_view);
        mZoomTextView = view.findViewById(R.id.tv_zoom);
        mScaleZoomTextView = view.findViewById(R.id.tv_player_scale_zoom);
    }


    public void setOnZoomViewListener(OnZoomViewListener listener) {
        if (mTextureView != null) {
            mTextureView.setOnZoomViewListener(listener);
        }
    }

    /**
     * 初始化电子放大
     * @param zoomFeature 镜头调节特征
     */
    public void initZoom(DeviceFeature.ZoomFeature zoomFeature) {
        mZoomView.initZoom(zoomFeature);
    }

    public void setOnCameraZoomListener(OnCameraZoomListener listener) {
        mZoomView.setOnCameraZoomListener(listener);
    }

    /**
     * 设置放大倍数
     *
     * @param factor 放大倍数，比如放大2.5倍：factor = 2.5
     */
    public void setZoomFactor(float factor) {
        mZoomView.setZoomFactor(factor);
    }

    public void showZoomView(boolean show) {
        mZoomView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The text is set and the label is shown in one call, while hideZoomTextView only hides it.
     */
    public void setZoomTextView(String value) {
        mZoomTextView.setText(value);
        mZoomTextView.setVisibility(View.VISIBLE);
    }

    public void hideZoomTextView() {
        mZoomTextView.setVisibility(View.GONE);
    }

    /**
     * Unlike setZoomTextView, this leaves visibility alone; showScaleZoomText controls it
     * separately.
     */
    public void setScaleZoomText(String text) {
        mScaleZoomTextView.setText(text);
    }

    public void showScaleZoomText(boolean show) {
        mScaleZoomTextView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
