/*
 * Custom RelativeLayout that shows a service error: a title, tip text, an optional image and a buy
 * button. Each constructor reads the styled attributes before inflating, because those attributes
 * choose the layout resource, image, image visibility and text colors that initViews then applies.
 * The layout can be swapped through an attribute or by overriding getLayoutResID, but it must
 * provide the same view ids. Setters later change the texts and visibilities.
 */
package com.tg.message.msg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tg.message.R;

/**
 * @Desc : <服务错误视图>
 */
public class TGServiceErrorView extends RelativeLayout {

    public TextView titleView;

    public TextView tipView;

    public Drawable errorImage;

    public Button buyButton;

    /**
     * Layout that initViews inflates; taken from the service_controlLayout attribute, falling back
     * to getLayoutResID().
     */
    protected int resource;

    public int errorTextColor;

    public int errorTextTipColor;

    /**
     * Called while the constructor runs, so an override executes before subclass field
     * initializers.
     */
    public int getLayoutResID() {
        return R.layout.layout_show_error_view;
    }


    /**
     * Defaults to true; when false, initViews hides the image whatever errorImage holds.
     */
    public boolean showErrorImage;

    public ImageView errorImageView;

    public TGServiceErrorView(Context context) {
        super(context);
        // 无属性集时按默认值读取布局、图片与颜色
        readStyledAttributes(context, null);
        initViews(context);
    }

    public TGServiceErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGServiceErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyledAttributes(context, attrs);
        initViews(context);
    }

    public final void readStyledAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray ta = null;
        // recycle() in finally releases the TypedArray even if a read throws; the null check
        // covers a throw from obtainStyledAttributes itself.
        try {
            ta = context.obtainStyledAttributes(attrs, com.module.commonui.R.styleable.TGServiceShowErrorView);
            resource = ta.getResourceId(com.module.commonui.R.styleable.TGServiceShowErrorView_service_controlLayout, getLayoutResID());
            errorImage = ta.getDrawable(com.module.commonui.R.styleable.TGServiceShowErrorView_service_errorImage);
            showErrorImage = ta.getBoolean(com.module.commonui.R.styleable.TGServiceShowErrorView_service_showErrorImage, true);
            errorTextColor = ta.getColor(com.module.commonui.R.styleable.TGServiceShowErrorView_service_errorTextColor, Color.parseColor("#171931"));
            errorTextTipColor = ta.getColor(com.module.commonui.R.styleable.TGServiceShowErrorView_service_errorTextTipColor, Color.parseColor("#171931"));
        } finally {
            if (ta != null) {
                ta.recycle();
            }
        }
    }

    public final void initViews(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // With attachToRoot true, the inflated views become children of this view, and the lookups
        // below search within it.
        View layout = mInflater.inflate(resource, this, true);
        titleView = layout.findViewById(R.id.cloud_service_disable);
        errorImageView = layout.findViewById(R.id.image_error);
        tipView = layout.findViewById(R.id.service_disable_tips);
        buyButton = layout.findViewById(R.id.btn_playback_view_buy);

        // Image choice: hidden when disabled, else the attribute drawable, else a default
        // drawable.
        if (!showErrorImage) {
            hideErrorImage();
        } else if (errorImage != null) {
            errorImageView.setImageDrawable(errorImage);
        } else {
            errorImageView.setImageResource(com.welveto.custom.R.drawable.ic_global_brirolin_study);
        }
        titleView.setTextColor(errorTextColor);
        tipView.setTextColor(errorTextTipColor);
    }

    /**
     * 隐藏标题
     */
    public void hideTitle() {
        if (titleView != null) {
            titleView.setVisibility(GONE);
        }
    }

    public void hideErrorImage() {
        if (errorImageView != null) {
            errorImageView.setVisibility(GONE);
        }
    }

    public Button getButton() {
        return buyButton;
    }

    public void setButtonText(String buttonText) {
        // Unlike setText, buyButton is used without a null check, so the layout must contain it.
        buyButton.setText(buttonText);
    }

    public void setText(String text) {
        if (titleView != null) {
            // Makes the title visible again, undoing hideTitle.
            titleView.setVisibility(VISIBLE);
            titleView.setText(text);
        }
    }

    public void setTextTip(String text) {
        if (tipView != null) {
            tipView.setText(text);
            // Also shows the tip again after setEmptyDataText has hidden it.
            tipView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置信息
     */
    public void setErrorInfo(String text, String tip, String bottomText) {
        setText(text);
        setTextTip(tip);
        setButtonText(bottomText);
    }

    public String getText() {
        // Returns null only when the layout has no title view.
        return titleView != null ? titleView.getText().toString() : null;
    }

    /**
     * 隐藏图片，设置文案
     */
    public void setEmptyDataText(String text) {
        // Leaves only the title on screen; tip, button and image are hidden. setTextTip shows the
        // tip again, but nothing in this class shows the button again.
        hideErrorImage();
        setText(text);

        tipView.setVisibility(GONE);
        buyButton.setVisibility(GONE);
    }
}
