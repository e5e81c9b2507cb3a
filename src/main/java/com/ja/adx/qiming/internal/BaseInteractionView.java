package com.ja.adx.qiming.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base for interaction overlays. Subclasses assign rootView, and every setter that looks up a
 * child view does nothing until it is set.
 */
public abstract class BaseInteractionView extends FrameLayout {
    /**
     根布局
     */
    protected View rootView;
    /**
     是否展示互动提示
     */
    protected boolean tipsEnabled;
    /**
     互动提示
     */
    public String tipsString;
    /**
     展示互动提示控件
     */
    protected TextView interactionTipsView;
    /**
     底部边距
     */
    protected int bottomMargin;
    /**
     回调点击监听
     */
    protected InteractionListener interactionListener;
    protected String jumpTipsText;

    /**
     * No-op hooks for subclasses to override.
     */
    public void onShown() {
    }

    public void onHidden() {
    }

    public void setConfigRaft(double d) {
    }

    public void setShowActionBarUi(boolean z) {
    }


    public interface InteractionListener {
        void onClick(ViewGroup viewGroup, int i);
    }

    public BaseInteractionView(Context context, boolean z) {
        super(context);
        this.tipsEnabled = z;
    }

    /**
     通过 ResourceTextHelper 生成文案
     */
    public String formatText(int i, int i2, String str, int i3) {
        return ResourceTextHelper.format(getContext(), i, i2, str, i3);
    }

    public int getBottomMargin() {
        return this.bottomMargin;
    }

    public String getTipsString() {
        return this.tipsString;
    }

    /**
     设置底部边距
     */
    public void setBottomMargin(int i) {
        this.bottomMargin = i;
    }

    public void setInteractionListener(InteractionListener interactionListener2) {
        this.interactionListener = interactionListener2;
    }

    /**
     设置互动提示文案
     */
    public void setInteractionTips(String str) {
        // When tips are disabled the text is not stored either, so getTipsString stays null.
        if (this.tipsEnabled) {
            this.tipsString = str;
            View view = this.rootView;
            if (view != null) {
                // The view reference is looked up again on each call, and the tip is made visible.
                TextView textView = (TextView) view.findViewById(InteractionViewRes.tipsText);
                this.interactionTipsView = textView;
                if (textView != null) {
                    textView.setText(str);
                    this.interactionTipsView.setVisibility(VISIBLE);
                }
            }
        }
    }

    public void setInteractionTipsShowBg(boolean z) {
        View view = this.rootView;
        if (view != null) {
            TextView textView = (TextView) view.findViewById(InteractionViewRes.tipsText);
            // Passing false removes the background. Passing true leaves whatever background the
            // layout set.
            if (textView != null && !z) {
                textView.setBackground(null);
            }
        }
    }

    public void setJumpTips(String str) {
        TextView textView;
        // Empty text leaves the jump tip unchanged.
        if (this.rootView != null && !TextUtils.isEmpty(str) && (textView = (TextView) this.rootView.findViewById(InteractionViewRes.jumpTips)) != null) {
            textView.setText(str);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void styleTipsText(float f, int i, boolean z, int i2, Typeface typeface) {
        View view = this.rootView;
        if (view != null) {
            TextView textView = (TextView) view.findViewById(InteractionViewRes.tipsText);
            if (textView != null) {
                textView.setTextSize(f);
                textView.setTextColor(i);
                textView.setTypeface(typeface);
                // The tip's parent must be a LinearLayout, otherwise this cast fails.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.topMargin = i2;
                textView.setLayoutParams(layoutParams);
                // Passing false removes the text shadow. Passing true keeps the existing shadow.
                if (!z) {
                    textView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
                }
            }
        }
    }

    public void clearListener() {
        this.interactionListener = null;
    }
}
