/*
 * Inflates one of several WeChat button layouts chosen by two global integer resources, page style
 * and WeChat style, then sizes the button container to the screen width minus 60dp. Any unmatched
 * combination falls back to the default button layout. The attribute constructor reads attributes
 * before inflating; the context-only constructor leaves layoutType at 0.
 */
package com.tg.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.magicindicator.buildins.UIUtil;
import com.tg.login.R;

public class WechatView extends LinearLayout {

    public TextView textView;

    public int layoutType = 0;

    public WechatView(Context context) {
        super(context);
        initContentView(context);
    }

    public WechatView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WechatView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initContentView(context);
    }

    public void initContentView(Context context) {
        // Default used when the page style or WeChat style is not 0 or 1.
        int layoutResId = R.layout.layout_wetchat_button;

        int pageStyle = context.getResources().getInteger(com.welveto.custom.R.integer.layout_brirolin_global_login_page_style);
        int wechatStyle = context.getResources().getInteger(com.welveto.custom.R.integer.layout_brirolin_global_login_page_wechat_style);

        if (pageStyle == 0) {
            if (wechatStyle == 0) {
                layoutResId = R.layout.layout_wetchat_button_white;
            } else if (wechatStyle == 1) {
                layoutResId = R.layout.layout_wetchat_button_green;
            }
        } else if (pageStyle == 1) {
            if (wechatStyle == 0) {
                layoutResId = R.layout.layout_wetchat_button1;
            } else if (wechatStyle == 1) {
                layoutResId = R.layout.layout_wetchat_button2;
            }
        }

        View contentView = LayoutInflater.from(context).inflate(layoutResId, this, true);
        initView(contentView);
    }

    public void initView(View contentView) {

        // setText depends on this lookup; a chosen layout without this id leaves textView null.
        textView = contentView.findViewById(R.id.text_location);
        View wechatButtonContainer = contentView.findViewById(R.id.wechat_button_container);

        // The container is optional, so layouts without it are simply left at their inflated
        // width.
        if (wechatButtonContainer != null) {
            ViewGroup.LayoutParams layoutParams = wechatButtonContainer.getLayoutParams();
            // Leaves 30dp on each side; for example, a 1080px screen at density 3 gives 1080 - 180
            // = 900px.
            layoutParams.width = UIUtil.getScreenWidth(this.getContext()) - UIUtil.dip2px(this.getContext(), 60);
            wechatButtonContainer.setLayoutParams(layoutParams);
        }
    }

    public void setText(int stringId) {
        textView.setText(stringId);
    }

    public final void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WechatView);
        // Defaults to 0 when the layout_type attribute is absent.
        this.layoutType = typedArray.getInteger(R.styleable.WechatView_layout_type, 0);
        typedArray.recycle();
    }
}
