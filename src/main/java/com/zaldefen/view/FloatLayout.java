package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Locale;

/**
 * A floating banner over the device list: an image that opens the banner's link, with an
 * optional close button. setLP places it by a position name such as "right_bottom" or "left_top"
 * (default: bottom right).
 */
public class FloatLayout extends FrameLayout {
    private final ImageView imageView;
    private final TextView closeView;
    private String bannerUrl;
    private OnClickListener onCloseClick;

    public FloatLayout(Context context) {
        this(context, null);
    }

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        closeView = new TextView(context);
        closeView.setText("\u2715");
        closeView.setGravity(Gravity.CENTER);
        addView(closeView, new LayoutParams(dp(24), dp(24), Gravity.TOP | Gravity.END));
        closeView.setOnClickListener(v -> {
            setVisibility(GONE);
            if (onCloseClick != null) {
                onCloseClick.onClick(v);
            }
        });
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setBannerUrl(String url) {
        this.bannerUrl = url;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setCloseIconVisibility(boolean visible) {
        closeView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnCloseClick(OnClickListener listener) {
        this.onCloseClick = listener;
    }

    public void setOnImageClick(OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }

    /** Loads the banner image at the given size in dp (0 or unreadable keeps the image's own size). */
    public void setImage(String url, String widthDp, String heightDp) {
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = parseDp(widthDp, LayoutParams.WRAP_CONTENT);
        lp.height = parseDp(heightDp, LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(lp);
        Glide.with(imageView).load(url).into(imageView);
    }

    private int parseDp(String value, int fallback) {
        try {
            float v = Float.parseFloat(value.trim());
            return v > 0 ? dp(v) : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Places the banner in its parent by a position name. */
    public void setLP(String position) {
        String p = position == null ? "" : position.toLowerCase(Locale.ROOT);
        int h = p.contains("left") ? Gravity.START : (p.contains("center") && !p.contains("right") ? Gravity.CENTER_HORIZONTAL : Gravity.END);
        int v = p.contains("top") ? Gravity.TOP : (p.contains("middle") ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = h | v;
            setLayoutParams(lp);
        } else if (lp instanceof android.widget.RelativeLayout.LayoutParams) {
            android.widget.RelativeLayout.LayoutParams rl = (android.widget.RelativeLayout.LayoutParams) lp;
            rl.addRule(h == Gravity.START ? android.widget.RelativeLayout.ALIGN_PARENT_START
                    : h == Gravity.END ? android.widget.RelativeLayout.ALIGN_PARENT_END
                    : android.widget.RelativeLayout.CENTER_HORIZONTAL);
            rl.addRule(v == Gravity.TOP ? android.widget.RelativeLayout.ALIGN_PARENT_TOP
                    : v == Gravity.BOTTOM ? android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM
                    : android.widget.RelativeLayout.CENTER_VERTICAL);
            setLayoutParams(rl);
        }
    }
}
