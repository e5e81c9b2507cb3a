/*
 * A battery indicator that inflates battery_layout into itself and shows a percentage as text plus
 * a coloured fill bar. setText picks one of three bands (10 or below, 11 to 20, above 20) and
 * posts the matching styling method onto progressLayout, so the restyle runs later on the UI
 * thread. The progress field remembers the last value, so a new value in the same low band does
 * not restyle again. The constructors call initViews first, because setText and the styling
 * methods use the three view fields it fills.
 */
package com.zaldefen.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveto.custom.R;
import com.zaldefen.helper.BatteryHelper;
import com.brirolin.base.toolkit.DimenUtil;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;

public class TGBatteryView extends LinearLayout{
    public static final String TAG = "TGBatteryView";

    public TextView progressText;
    public ImageView progressImage;
    public RelativeLayout progressLayout;
    /**
     * Last percentage passed to setText; -1 means nothing has been shown yet, which forces the
     * first call to restyle whatever its band.
     */
    public int progress = -1;

    public TGBatteryView(Context context) {
        this(context, null);
    }

    public TGBatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TGBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setText(int text){
        TGLog.i(TAG, "progress = " + text);
        // Worked bands: 7 goes to showCriticalLevel, 15 goes to showLowLevel and 21 goes to
        // updateProgress. In the critical band a restyle is posted only when entering from above
        // 10 or from -1, so going from 8 to 5 posts nothing.
        if (text <= 10){
            //一级电量
            if (progress > 10 || progress == -1){
                //进去不是一级
                progressLayout.post(this::showCriticalLevel);
            }
            // progress is stored whether or not a restyle was posted, so the next call compares
            // against this value.
            progress = text;
        }else if (text <= 20){
            //二级电量
            if (progress > 20 || progress == -1 || progress <= 10){
                //进去不是二级
                progressLayout.post(this::showLowLevel);
            }
            // The low band restyles when the previous value was above 20, unset, or in the
            // critical band; moving from 18 to 12 keeps the current look.
            progress = text;
        }else {
            //正常电量
            if (progress <= 10 || progress != text){
                //进去不是正常电量
                progressLayout.post(() -> updateProgress(text));
            }
            // The normal band restyles whenever the value changes, because the bar width depends
            // on the exact number; repeating 50 twice posts only once.
            progress = text;
        }
        String value = text + "%";
        // At exactly 100 the fill image is hidden at once, before any posted restyle runs; any
        // lower value shows it again.
        progressImage.setVisibility(text == 100 ? GONE : VISIBLE);
        progressText.setText(value);
    }

    /**
     * Critical look: one background colour on the layout and another on the fill, whose
     * eight-value radius array keeps only its first and last corner pairs rounded. The fill width
     * is fixed at 6dp whatever the exact percentage.
     */
    public final void showCriticalLevel(){
        //一级电量
        GradientDrawable gradientDrawable = BatteryHelper.getGradientDrawable(R.color.global_customize_battery_10_r);
        progressLayout.setBackground(gradientDrawable);
        float defaultValue = ResourcesUtil.getResources().getDimension(R.dimen.global_customize_fixed_global_rounded_radius);
        float[] radiusArrays = new float[]{defaultValue, defaultValue, 0F, 0F, 0F, 0F, defaultValue, defaultValue};
        GradientDrawable drawable = BatteryHelper.getGradientDrawableImpl(R.color.global_customize_battery_10_l, radiusArrays);
        progressImage.setBackground(drawable);
        ViewGroup.LayoutParams layoutParams = progressImage.getLayoutParams();
        layoutParams.width = DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), 6.0f);
        progressImage.setLayoutParams(layoutParams);
    }

    /**
     * Normal look with a proportional fill width of 0.6dp per percent, so 50 gives 30dp and 21
     * gives 12.6dp before dp2px converts to pixels. Visibility is set again here because this runs
     * after setText, from the posted runnable.
     */
    public final void updateProgress(int text){
        //正常电量
        GradientDrawable gradientDrawable = BatteryHelper.getGradientDrawable(R.color.global_customize_battery_all);
        progressLayout.setBackground(gradientDrawable);
        float defaultValue = ResourcesUtil.getResources().getDimension(R.dimen.global_customize_fixed_global_rounded_radius);
        float[] radiusArrays = new float[]{defaultValue, defaultValue, 0F, 0F, 0F, 0F, defaultValue, defaultValue};
        GradientDrawable drawable = BatteryHelper.getGradientDrawableImpl(R.color.global_customize_battery_all_20, radiusArrays);
        progressImage.setBackground(drawable);
        ViewGroup.LayoutParams layoutParams = progressImage.getLayoutParams();
        layoutParams.width = DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), text * 0.6f);
        progressImage.setLayoutParams(layoutParams);
        progressImage.setVisibility(text == 100 ? GONE : VISIBLE);
    }

    /**
     * Low look with the same corner shape as the critical case, but its own colours and a fixed
     * fill width of 12dp.
     */
    public final void showLowLevel(){
        //二级电量
        GradientDrawable gradientDrawable = BatteryHelper.getGradientDrawable(R.color.global_customize_battery_20_r);
        progressLayout.setBackground(gradientDrawable);
        float defaultValue = ResourcesUtil.getResources().getDimension(R.dimen.global_customize_fixed_global_rounded_radius);
        float[] radiusArrays = new float[]{defaultValue, defaultValue, 0F, 0F, 0F, 0F, defaultValue, defaultValue};
        GradientDrawable drawable = BatteryHelper.getGradientDrawableImpl(R.color.global_customize_battery_20_l, radiusArrays);
        progressImage.setBackground(drawable);
        ViewGroup.LayoutParams layoutParams = progressImage.getLayoutParams();
        layoutParams.width = DimenUtil.dp2px(TGApplicationBase.getApplicationContext(), 12.0f);
        progressImage.setLayoutParams(layoutParams);
    }

    public final void initViews(Context context) {
        // Inflating with this as parent attaches the layout to the view, so the ids below are
        // looked up inside this battery view.
        View inflate = View.inflate(context, com.module.commonui.R.layout.battery_layout, this);
        progressText = inflate.findViewById(com.module.commonui.R.id.tv_progress);
        progressImage = inflate.findViewById(com.module.commonui.R.id.iv_progress);
        progressLayout = inflate.findViewById(com.module.commonui.R.id.rl_progress);
    }
}
