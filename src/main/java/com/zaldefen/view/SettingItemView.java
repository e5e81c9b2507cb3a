/*
 * Shows a settings choice row with a name, an optional mark label and a radio image that reflects
 * the checked flag. The attribute constructor reads sizes, texts and the mark color. initViews
 * then inflates the fixed settings_item layout and copies those values into its views. setCheck
 * stores the flag and redraws the radio image.
 */
package com.zaldefen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;

public class SettingItemView extends RelativeLayout {


    public SettingItemView(Context context) {
        super(context);
        // No attributes are read here, so the fields keep their Java defaults: text sizes 0, null
        // name and mark, and mark color 0.
        initViews(context);
    }

    public SettingItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initViews(context);
    }

    public float nameSize;
    public float markSize;
    public String itemName;
    public String markText;


    public int markColor;
    public TextView nameView;
    public ImageView radioButton;
    public TextView markView;


    public boolean checked;

    public boolean isCheck() {
        return checked;
    }

    public void setCheck(boolean check) {
        this.checked = check;
        updateRadio();
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void showMark(boolean visibility) {
        markView.setVisibility(visibility ? VISIBLE : GONE);
    }

    public final void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
        // Sizes are read as floats and later passed to setTextSize, which reads them as sp; the
        // defaults are 14 and 10.
        nameSize = array.getFloat(R.styleable.SettingItemView_item_text_size, 14f);
        markSize = array.getFloat(R.styleable.SettingItemView_mark_text_size, 10f);
        itemName = array.getString(R.styleable.SettingItemView_item_text_name);
        markText = array.getString(R.styleable.SettingItemView_item_text_mark);
        markColor = array.getColor(R.styleable.SettingItemView_text_mark_color, context.getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_dark_gray));
        array.recycle();
    }

    public final void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.settings_item, this, true);

        nameView = view.findViewById(R.id.item_resolution);
        radioButton = view.findViewById(R.id.imageButton2);
        markView = view.findViewById(R.id.settings_item_mark);

        nameView.setText(itemName);
        nameView.setTextSize(nameSize);
        markView.setTextSize(markSize);
        // The mark is made visible only when its text is non-empty; otherwise it keeps the
        // layout's visibility until showMark changes it.
        if (!StringUtils.isEmpty(markText)) {
            markView.setText(markText);
            markView.setVisibility(View.VISIBLE);
        }
        markView.setTextColor(markColor);
        // checked is false after construction, so the unselected radio image is shown first.
        updateRadio();
    }

    public final void updateRadio() {
        // The radio stays visible in both states; only its image switches between the selected and
        // unselected icons.
        if (checked) {
            radioButton.setVisibility(View.VISIBLE);
            radioButton.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_yes);
        } else {
            radioButton.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_icon_radio_btn_no);
            radioButton.setVisibility(View.VISIBLE);
        }
    }
}
