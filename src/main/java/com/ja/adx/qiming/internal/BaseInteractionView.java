/*
 * Gives interactive ad widgets a shared base: a click listener interface, a stored bottom margin,
 * and helpers that fill and style the tips and jump-tips text views found under rootView. This
 * class never assigns rootView, so the helpers that look up views do nothing until a subclass sets
 * it. Hooks such as onShown, onHidden and setConfigRaft are empty defaults that subclasses may
 * override.
 */
package com.ja.adx.qiming.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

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
     * An empty default, so callers can invoke it on any subclass without checks.
     */
    public void onShown() {
    }

    public void onHidden() {
    }

    public void setConfigRaft(double raft) {
    }

    public void setShowActionBarUi(boolean show) {
    }


    public interface InteractionListener {
        /**
         * Receives the clicked view group and an int interaction type supplied by whoever triggers
         * the click.
         */
        void onClick(ViewGroup view, int interactionType);
    }

    public BaseInteractionView(Context context, boolean tipsEnabled) {
        super(context);
        this.tipsEnabled = tipsEnabled;
    }

    /**
     通过 ResourceTextHelper 生成文案
     */
    public String formatText(int interactionType, int variant, String customText, int defaultRes) {
        // Passes the context and every argument unchanged to ResourceTextHelper, which builds the
        // text.
        return ResourceTextHelper.format(getContext(), interactionType, variant, customText, defaultRes);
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
    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     设置互动提示文案
     */
    public void setInteractionTips(String tips) {
        // When tips were disabled in the constructor, the call is ignored entirely and tipsString
        // is not stored.
        if (this.tipsEnabled) {
            this.tipsString = tips;
            View view = this.rootView;
            if (view != null) {
                TextView textView = view.findViewById(InteractionViewRes.tipsText);
                // Caches the found view in interactionTipsView, which becomes null if the layout
                // lacks it.
                this.interactionTipsView = textView;
                if (textView != null) {
                    textView.setText(tips);
                    this.interactionTipsView.setVisibility(VISIBLE);
                }
            }
        }
    }

    public void setInteractionTipsShowBg(boolean showBg) {
        View view = this.rootView;
        if (view != null) {
            TextView textView = view.findViewById(InteractionViewRes.tipsText);
            // Only removal is handled: passing true leaves the current background in place.
            if (textView != null && !showBg) {
                textView.setBackground(null);
            }
        }
    }

    public void setJumpTips(String jumpTips) {
        TextView textView;
        // Null or empty text leaves the jump-tips view untouched, including its visibility.
        if (this.rootView != null && !TextUtils.isEmpty(jumpTips) && (textView = this.rootView.findViewById(InteractionViewRes.jumpTips)) != null) {
            textView.setText(jumpTips);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void styleTipsText(float textSize, int textColor, boolean showShadow, int topMargin, Typeface typeface) {
        View view = this.rootView;
        if (view != null) {
            TextView textView = view.findViewById(InteractionViewRes.tipsText);
            if (textView != null) {
                textView.setTextSize(textSize);
                textView.setTextColor(textColor);
                textView.setTypeface(typeface);
                // The cast requires the tips view to sit inside a LinearLayout. topMargin is
                // applied in pixels.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.topMargin = topMargin;
                textView.setLayoutParams(layoutParams);
                // A shadow is only ever removed here, and true keeps whatever shadow the layout
                // defined.
                if (!showShadow) {
                    textView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
                }
            }
        }
    }

    public void clearListener() {
        // Drops the listener so the view no longer holds a reference to the callback.
        this.interactionListener = null;
    }
}
