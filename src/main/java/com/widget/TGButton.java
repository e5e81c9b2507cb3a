/*
 * A framed button built from one inflated layout holding a Button, an inside ImageView and a
 * ShadowLayout, with a text-only or icon-only look chosen from two integer resources. Attributes
 * must be read before initView, because initView applies buttonText and icon as they were read.
 * The one-argument constructor skips reading, so both values stay null in that case. Click
 * listeners and the enabled state go to the inner button, not to this frame.
 */
package com.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.magicindicator.buildins.UIUtil;
import com.module.commonui.R;
import com.ns.yc.yccardviewlib.shadow.ShadowLayout;
import com.brirolin.base.toolkit.DimenUtil;

/**
 * 按钮内包含icon，带文字显示
 */
public class TGButton extends FrameLayout {

    public Button button;
    //按钮文字
    public String buttonText;
    //按钮图标
    public Drawable icon;
    //按钮内图标
    public ImageView insideIcon;
    //阴影控件
    public ShadowLayout shadowLayout;
    //阴影是否显示
    public boolean shadowVisible = true;

    public TGButton(Context context) {
        super(context);
        initView(context);
    }

    public TGButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView(context);
    }

    /**
     * Disabling also dims the shadow layout to 20% opacity, and enabling restores full opacity.
     */
    public void setButtonEnable(boolean isEnable){
        button.setEnabled(isEnable);
        shadowLayout.setAlpha(isEnable?1.0f:0.2f);
    }

    /**
     * Listeners attach to the inner button, so taps are handled there rather than by this frame.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        button.setOnClickListener(l);
    }

    public void setText(int resId) {
        button.setText(resId);
    }

    /**
     * Without an inside_button_icon attribute the icon falls back to the next-step arrow drawable,
     * and shadow visibility defaults to true when its attribute is absent.
     */
    public final void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TGButton);
        buttonText = typedArray.getString(R.styleable.TGButton_inside_button_text);
        icon = typedArray.getDrawable(R.styleable.TGButton_inside_button_icon);
        shadowVisible = typedArray.getBoolean(R.styleable.TGButton_inside_button_shadow_visible, true);
        if (icon == null) {
            icon = context.getResources().getDrawable(com.welveto.custom.R.drawable.ic_brirolin_global_icon_next_step_arrow);
        }
        // The TypedArray is recycled only after every value has been copied out of it.
        typedArray.recycle();
    }

    public final void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_brirolin_global_button_with_text_or_icon, this, true);
        insideIcon = view.findViewById(R.id.button_inside_icon);
        shadowLayout = view.findViewById(R.id.sl_rectangle_shadow_layout);
        button = view.findViewById(R.id.button_with_text);
        //设置按钮文字
        button.setText(buttonText);

        // The page style picks the frame: 0 keeps the layout's own size and shadow, and 1 widens
        // the button and turns the shadow off. Any other value applies only the text set above.
        int pageStyle = context.getResources().getInteger(com.welveto.custom.R.integer.layout_brirolin_global_login_page_style);
        int pageButtonStyle = context.getResources().getInteger(com.welveto.custom.R.integer.layout_brirolin_global_login_page_button_style);
        if (pageStyle == 0) {
            // Button style 0 shows the text alone, and 1 hides the text and shows the inside icon.
            // Any other value shows a fixed error text with no icon.
            if (pageButtonStyle == 0) {
                //按钮有文字，无icon
                button.setText(buttonText);
                button.setCompoundDrawables(null, null, null, null);
                insideIcon.setVisibility(GONE);
            } else if (pageButtonStyle == 1) {
                //按钮无文字，有icon
                button.setText("");
                insideIcon.setVisibility(VISIBLE);
                insideIcon.setImageDrawable(icon);
            } else {
                button.setText("样式参数有误");
                insideIcon.setVisibility(GONE);
            }
        } else if (pageStyle == 1) {
            //自定义按钮大小
            ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
            // The width is the screen width minus two DimenUtil.dp2px(context, 30) margins; if
            // that call returns 90, a 1080-wide screen gives 900.
            layoutParams.width = UIUtil.getScreenWidth(context) - DimenUtil.dp2px(context, 30.0F) * 2;
            button.setLayoutParams(layoutParams);
            //关闭阴影
            shadowLayout.disabledShadow();
            // Same button-style choice as in the page-style 0 branch, applied after the resize.
            if (pageButtonStyle == 0) {
                //按钮有文字，无icon
                button.setText(buttonText);
                button.setCompoundDrawables(null, null, null, null);
                insideIcon.setVisibility(GONE);
            } else if (pageButtonStyle == 1) {
                //按钮无文字，有icon
                button.setText("");
                insideIcon.setVisibility(VISIBLE);
                insideIcon.setImageDrawable(icon);
            } else {
                button.setText("样式参数有误");
                insideIcon.setVisibility(GONE);
            }
        }
    }

}
