/*
 * A settings row that shows a text label, a check box and an optional divider line, built by
 * inflating a layout into itself. The XML constructor first reads the styled attributes into
 * fields, and initView then inflates the layout, looks up the child views and applies those
 * values. The one-argument constructor skips the attributes and keeps the field defaults.
 * Subclasses pick a different row layout by overriding getLayoutResID, which is called during
 * construction.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.commonui.R;

public class SettingItemCheckBoxView extends SettingItemLineView {
    /**
     * The inflated root, which is this view itself because inflate attaches to this; subclasses
     * find extra children through it.
     */
    protected View mView;
    public String textName;
    public TextView textView;
    /**
     * Stays 0 in the one-argument constructor, since no attributes are read there.
     */
    public int textColor;
    public boolean lineVisible = false;
    public Drawable itemBackground;
    /**
     * Treated as sp by TextView.setTextSize, and also used as the fallback when the attribute is
     * absent.
     */
    public int textSize = 14;
    public CheckBox mCheckBox;

    public SettingItemCheckBoxView(Context context) {
        super(context);
        initView(context);
    }

    public SettingItemCheckBoxView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemCheckBoxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        initView(context);
    }

    private void loadAttributes(Context context, @Nullable AttributeSet attrs){
        // Runs after the field initializers, so textSize already holds 14 as the fallback.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SettingItemCheckBoxView);
        textName = attributes.getString(R.styleable.SettingItemCheckBoxView_checkbox_text_name);
        lineVisible = attributes.getBoolean(R.styleable.SettingItemCheckBoxView_checkbox_line_visibility, false);
        textColor = attributes.getColor(R.styleable.SettingItemCheckBoxView_checkbox_text_color, context.getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_black));
        textSize = attributes.getInt(R.styleable.SettingItemCheckBoxView_checkbox_text_name_size, textSize);
        itemBackground = attributes.getDrawable(R.styleable.SettingItemCheckBoxView_checkbox_item_background);
        // The TypedArray has to be recycled once all values are read.
        attributes.recycle();
    }

    public final void initView(Context context){
        inflateView(context);
        textView = mView.findViewById(R.id.tv_item_text_name);
        textView.setText(textName);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        mCheckBox = mView.findViewById(R.id.checkbox_settings_content);
        // mLineView and showLine come from the parent class; the line view is assigned before
        // showLine is called.
        mLineView = mView.findViewById(R.id.rl_line);
        if (itemBackground != null) {
            mView.findViewById(R.id.switch_bg).setBackground(itemBackground);
        }
        showLine(lineVisible);

    }

    public final void inflateView(Context context){
        // The null check stops a second call from inflating the row again.
        if (mView == null){
            mView = LayoutInflater.from(context).inflate(getLayoutResID(), this, true);
        }
    }

    /**
     * Read while the constructor runs, so an override must not depend on subclass fields, which
     * are not set yet.
     */
    public int getLayoutResID(){
        return R.layout.settings_item_checkbox;
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    /**
     * Listeners go straight to the check box, not to the whole row.
     */
    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener){
        mCheckBox.setOnCheckedChangeListener(listener);
    }

    public void setOnCheckedClickListener(@Nullable OnClickListener onClickListener){
        mCheckBox.setOnClickListener(onClickListener);
    }

    public void setText(String text){
        textView.setText(text);
    }
}
