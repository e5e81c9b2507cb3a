/*
 * Compound view with a battery icon and a text label whose visibility depends on the application
 * language. The label is shown at inflation only when LanguageUtils reports Simplified Chinese.
 * setText can hide it again in other languages when the hibernate string arrives.
 */
package com.zaldefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;

public class HibernateCountdownView extends LinearLayout {

    public TextView tvText;
    public ImageView ivBattery;
    public int recordType = 0;

    public HibernateCountdownView(Context context) {
        super(context);
        initView(context);
    }

    public HibernateCountdownView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HibernateCountdownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        // Layout and ids come from the commonui R class, while setText compares against a string
        // from the imported custom R class, hence the fully qualified names here.
        View view = LayoutInflater.from(context).inflate(com.module.commonui.R.layout.passive_device_home_countdown, this, true);
        ivBattery = view.findViewById(com.module.commonui.R.id.iv_battery);
        tvText = view.findViewById(com.module.commonui.R.id.tv_text);
        tvText.setVisibility(LanguageUtils.isSimChinese(TGApplicationBase.getApplicationContext()) ? VISIBLE : GONE);
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getText() {
        return tvText.getText().toString();
    }

    public TextView getTextView() {
        return tvText;
    }

    /**
     * The text is always set first, and this method only ever hides the label, never shows it. For
     * example, in a non-Simplified-Chinese setting, text equal to the hibernate string (ignoring
     * case) hides the label, while any other text leaves its visibility unchanged.
     */
    public void setText(String text) {
        tvText.setText(text);
        if(!LanguageUtils.isSimChinese(TGApplicationBase.getApplicationContext()) && StringUtils.equalsIgnoreCase(text, ResourcesUtil.getString(R.string.device_hibernate))){
            tvText.setVisibility(GONE);
        }
    }

    public void setImageResource(@DrawableRes int resId){
        ivBattery.setImageResource(resId);
    }
}
