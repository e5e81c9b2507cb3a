/*
 * A check-box settings row with an extra mark label beside the name. The parent constructor
 * inflates the layout chosen by getLayoutResID, and this class then reads its own attributes and
 * fills in the mark text and size.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.commonui.R;

public class SettingItemCheckBoxViewEx extends SettingItemCheckBoxView {
    public String markText;
    /**
     * Set after the parent constructor and before loadAttributes, so 10 serves as the fallback
     * size in sp.
     */
    public int markSize = 10;

    public SettingItemCheckBoxViewEx(Context context) {
        super(context);
        initMarkView();
    }

    public SettingItemCheckBoxViewEx(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemCheckBoxViewEx(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        initMarkView();

    }

    @Override
    public int getLayoutResID() {
        return R.layout.settings_item_checkbox_ex;
    }

    /**
     * Keeps markText in step with what the label shows.
     */
    public void setMark(String mark){
        markText = mark;
        TextView markView = mView.findViewById(R.id.tv_item_text_mark);
        markView.setText(markText);
    }

    /**
     * Separate from the parent's private method of the same name, which reads the parent's own
     * attributes.
     */
    public final void loadAttributes(Context context, @Nullable AttributeSet attrs){
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SettingItemCheckBoxViewEx);
        markText = attributes.getString(R.styleable.SettingItemCheckBoxViewEx_checkbox_text_mark);
        markSize = attributes.getInt(R.styleable.SettingItemCheckBoxViewEx_checkbox_text_mark_size, markSize);
        attributes.recycle();
    }

    public final void initMarkView(){
        // mView was already inflated by the parent constructor, using the layout from
        // getLayoutResID.
        TextView markView = mView.findViewById(R.id.tv_item_text_mark);
        markView.setText(markText);
        markView.setTextSize(markSize);
    }
}
