/*
 * Compound view holding two icon-and-label controls, a services container and two plain views, all
 * bound once by the constructors through initContentView. Callers set the icon, label and color of
 * each control and hide a whole control with showFirstControl or showSecondControl. They can also
 * reach the children through the getters for changes this class does not cover.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.module.commonui.R;

public class DeviceCardInfoView extends LinearLayout {

    public ImageView ivFirst;
    public TextView tvFirst;
    public ImageView ivSecond;
    public TextView tvSecond;
    public View view1, view2;
    public LinearLayout llDeviceCardServices;

    public DeviceCardInfoView(Context context) {
        super(context);
        initContentView(context);
    }

    public DeviceCardInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceCardInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContentView(context);
    }

    /**
     * The layout attaches to this view because a root is given, and the seven children are looked
     * up. Every later method relies on these lookups having found their ids.
     */
    public void initContentView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.device_home_service_info, this);
        ivFirst = view.findViewById(R.id.btn_device_function_first);
        tvFirst = view.findViewById(R.id.tv_device_function_first);
        ivSecond = view.findViewById(R.id.btn_device_function_second);
        tvSecond = view.findViewById(R.id.tv_device_function_second);
        view1 = view.findViewById(R.id.view1);
        view2 = view.findViewById(R.id.view2);
        llDeviceCardServices = view.findViewById(R.id.ll_device_card_services);
    }

    public void setFirstImageIcon(int resourceId) {
        ivFirst.setImageResource(resourceId);
    }

    /**
     * The int overload of setText resolves a string resource, so a number that is not a valid
     * resource id throws Resources.NotFoundException.
     */
    public void setFirstText(@StringRes int resourceId) {
        tvFirst.setText(resourceId);
    }

    public void setSecondImageIcon(int resourceId) {
        ivSecond.setImageResource(resourceId);
    }

    public void setSecondText(@StringRes int resourceId) {
        tvSecond.setText(resourceId);
    }

    /**
     * Overload for literal text. Only the second label has one.
     */
    public void setSecondText(String content) {
        tvSecond.setText(content);
    }

    /**
     * Applies one color to both labels. The per-label setters below change only one label.
     */
    public void setTextColor(@ColorInt int color){
        tvFirst.setTextColor(color);
        tvSecond.setTextColor(color);
    }

    public void setFirstTextColor(@ColorInt int color){
        tvFirst.setTextColor(color);
    }

    public void setSecondTextColor(@ColorInt int color){
        tvSecond.setTextColor(color);
    }

    /**
     * Icon and label are toggled together. GONE rather than INVISIBLE means a hidden control gives
     * up its space in the layout.
     */
    public void showFirstControl(boolean show){
        ivFirst.setVisibility(show ? VISIBLE : GONE);
        tvFirst.setVisibility(show ? VISIBLE : GONE);
    }

    public void showSecondControl(boolean show) {
        ivSecond.setVisibility(show?VISIBLE:GONE);
        tvSecond.setVisibility(show?VISIBLE:GONE);
    }

    public ImageView getIvFirst() {
        return ivFirst;
    }

    public ImageView getIvSecond() {
        return ivSecond;
    }

    public TextView getTvFirst() {
        return tvFirst;
    }

    public TextView getTvSecond() {
        return tvSecond;
    }

    public LinearLayout getLinearLayout() {
        return llDeviceCardServices;
    }

    public View getView1() {
        return view1;
    }

    public View getView2() {
        return view2;
    }
}
