/*
 * Compound view that inflates a three-label layout into itself and lets callers set each label's
 * text and the color of the second and third. Every constructor path runs initView exactly once,
 * because the two-argument constructor delegates to the three-argument one, so the fields are
 * bound before any setter is called.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.module.commonui.R;

public class CruisePrePositionTextItem extends LinearLayout {

    public TextView tv1;
    public TextView tv2;
    public TextView tv3;

    public CruisePrePositionTextItem(Context context) {
        super(context);
        initView(context);
    }

    public CruisePrePositionTextItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CruisePrePositionTextItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Because a root is given and attachToRoot is true, the layout's views become children of this
     * view and the returned view is this view itself, so the lookups search the new children.
     */
    public final void initView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.cruise_pre_position_info, this,true);
        tv1 = view.findViewById(R.id.tv_1);
        tv2 = view.findViewById(R.id.tv_2);
        tv3 = view.findViewById(R.id.tv_3);
    }

    public void setTv1(String text) {
        tv1.setText(text);
    }

    public void setTv2(String text) {
        tv2.setText(text);
    }

    public void setColorTv2(@ColorInt int color){
        tv2.setTextColor(color);
    }

    public TextView getTv3() {
        return tv3;
    }

    public void setTv3(String text) {
        tv3.setText(text);
    }

    public void setColorTv3(@ColorInt int color) {
        tv3.setTextColor(color);
    }
}
