/*
 * A settings-list row that inflates the settings_item layout into itself and shows a name, a mark
 * label and a check icon. The XML attributes are read first so that the name and the two text
 * sizes are set before the child views are styled. setCheck switches the icon between the selected
 * and unselected images and keeps it visible in both states.
 */
package com.tg.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.app.R;

public class SettingItemView extends RelativeLayout {

    private String mName;
    private ImageView icon;
    private boolean check;
    private float itemTextSize;
    private float markTextSize;

    public SettingItemView(Context context) {
        super(context);
        initContentView(context);
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initParam must run before initContentView, which reads mName and the text sizes it fills
        // in.
        initParam(context, attrs);
        initContentView(context);
    }

    private void initParam(Context context, AttributeSet attrs) {
        TypedArray mTypeArray = context.obtainStyledAttributes(attrs,
                R.styleable.SettingItemView);
        // The defaults of 14 and 10 apply when the layout XML leaves these attributes out.
        itemTextSize = mTypeArray.getFloat(R.styleable.SettingItemView_item_text_size, 14);
        markTextSize = mTypeArray.getFloat(R.styleable.SettingItemView_mark_text_size, 10);
        mName = mTypeArray.getString(R.styleable.SettingItemView_item_text_name);
        // The TypedArray is returned to the pool here, so it must not be read after this line.
        mTypeArray.recycle();
    }

    private void initContentView(Context context) {
        // With attachToRoot true, the layout's views become children of this view, and the
        // returned view is this row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.settings_item, this, true);
        TextView tv = view.findViewById(R.id.item_resolution);
        icon = view.findViewById(R.id.imageButton2);
        TextView markText = view.findViewById(R.id.settings_item_mark);
        tv.setText(mName);
        tv.setTextSize(itemTextSize);
        markText.setTextSize(markTextSize);
    }

    /**
     * This returns the last value passed to setCheck, or false before any call; until setCheck
     * runs, the icon keeps the image from the layout.
     */
    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
        if (check) {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(R.mipmap.chooces);
        } else {
            icon.setImageResource(R.mipmap.chooces_unselect);
            icon.setVisibility(VISIBLE);
        }
    }
}
