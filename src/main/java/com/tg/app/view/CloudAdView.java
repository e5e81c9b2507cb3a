/*
 * A dismissible ad banner that shows one line of text and reports clicks to an optional
 * OnAdClickListener. A tap on the text is forwarded with the stored url only when the url is
 * non-empty. The close button hides the banner and notifies the listener. The banner refuses to
 * become visible while its text is empty.
 */
package com.tg.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tg.app.R;

/**
 * 广告自定义的View
 */
public class CloudAdView extends LinearLayout {
    public TextView contentText;
    public String url;

    public OnAdClickListener adClickListener;

    public interface OnAdClickListener {
        void onAdCloseBtnClick();

        void onAdContentClick(String url);
    }

    public void setAdClickListener(OnAdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setContentText(String text) {
        this.contentText.setText(text);
    }

    @Override
    public void setVisibility(int visibility) {
        // Any requested visibility becomes GONE while the text is empty, so setContentText must be
        // called before the banner can be shown.
        super.setVisibility(TextUtils.isEmpty(contentText.getText().toString()) ? GONE : visibility);
    }

    public CloudAdView(Context context) {
        super(context);
        initView(context);
    }

    public CloudAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CloudAdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        // Attaches the inflated layout to this view, and wires both click handlers to the inflated
        // children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_cloud_ad_view, this, true);
        contentText = view.findViewById(R.id.cloud_ad_content);
        view.findViewById(R.id.cloud_ad_closed).setOnClickListener(this::onCloseClick);
        contentText.setOnClickListener(this::onContentClick);
    }

    public final void onCloseClick(View v) {
        // The banner hides itself first; the listener is told afterwards, and only if one is set.
        setVisibility(GONE);
        if (null != adClickListener) {
            adClickListener.onAdCloseBtnClick();
        }
    }

    public final void onContentClick(View v) {
        // Taps are ignored when no url has been set or no listener is attached.
        if (!TextUtils.isEmpty(url) && null != adClickListener) {
            adClickListener.onAdContentClick(url);
        }
    }
}
