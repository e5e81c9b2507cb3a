/*
 * A settings row with a text label, a switch, an optional left icon, a background and an optional
 * divider, inflated into itself from a layout that XML can replace. The XML constructor reads all
 * styled attributes first, the layout id included, and initView then inflates that layout, finds
 * the children by fixed ids and applies the values. The one-argument constructor sets only the
 * default layout. A replacement layout has to provide the ids that initView looks up.
 */
package com.zaldefen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.module.commonui.R;

public class SettingItemSwitchView extends SettingItemLineView {
    protected View mView;
    public String textName;
    /**
     * The layout inflated by inflateView; it comes from switch_item_layout or falls back to
     * getLayoutResID.
     */
    public int layoutResId;
    public TextView textView;
    public int textColor;
    public boolean lineVisible = false;
    public Drawable itemBackground;
    public int textSize = 14;
    public int textStyle = 0;   // 0-常规，1-粗体加粗

    /**
     * Drawn to the left of the label at its intrinsic size when set.
     */
    public Drawable leftDrawable;

    /**
     * The platform Switch, not the compat one; the lint warning is suppressed.
     */
    public @SuppressLint("UseSwitchCompatOrMaterialCode")
    Switch mSwitch;

    public SettingItemSwitchView(Context context) {
        super(context);
        // Attributes are not read here, so other fields keep their declared defaults.
        layoutResId = getLayoutResID();
        initView(context);
    }

    public SettingItemSwitchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemSwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        initView(context);
    }

    private void loadAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SettingItemSwitchView);
        // getLayoutResID runs during construction, so an override must not rely on subclass
        // fields.
        layoutResId = attributes.getResourceId(R.styleable.SettingItemSwitchView_switch_item_layout, getLayoutResID());
        textName = attributes.getString(R.styleable.SettingItemSwitchView_switch_text_name);
        lineVisible = attributes.getBoolean(R.styleable.SettingItemSwitchView_switch_line_visibility, false);
        textColor = attributes.getColor(R.styleable.SettingItemSwitchView_switch_text_color, context.getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_black));
        textSize = attributes.getInt(R.styleable.SettingItemSwitchView_switch_text_name_size, textSize);
        itemBackground = attributes.getDrawable(R.styleable.SettingItemSwitchView_switch_item_background);
        leftDrawable = attributes.getDrawable(R.styleable.SettingItemSwitchView_switch_text_drawableLeft);
        // Only 1 makes the label bold; any other value leaves the typeface unchanged.
        textStyle = attributes.getInt(R.styleable.SettingItemSwitchView_switch_text_name_style, 0);
        attributes.recycle();
    }

    private void initView(Context context) {
        inflateView(context);
        textView = mView.findViewById(R.id.tv_item_text_name);
        // textName is null when the attribute is absent or when the one-argument constructor is
        // used, which leaves the label empty.
        textView.setText(textName);
        textView.setTextColor(textColor);
        textView.setTextSize(textSize);
        if (textStyle == 1)
            textView.setTypeface(null, Typeface.BOLD);
        mSwitch = mView.findViewById(R.id.sw_settings_content);
        mLineView = mView.findViewById(R.id.rl_line);
        // switch_bg is looked up here only when a background was given, but setOnItemClickListener
        // also needs it.
        if (itemBackground != null) {
            mView.findViewById(R.id.switch_bg).setBackground(itemBackground);
        }
        if (leftDrawable != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        }
        showLine(lineVisible);

    }

    private void inflateView(Context context) {
        if (mView == null) {
            // The guard keeps the row from being inflated twice; layoutResId must be set before
            // this call, which both constructors do.
            mView = LayoutInflater.from(context).inflate(layoutResId, this, true);
        }
    }

    public int getLayoutResID() {
        return R.layout.settings_item_switch;
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
        mSwitch.setOnCheckedChangeListener(listener);
    }

    /**
     * A click on the whole row container, separate from the switch's own click and check-change
     * listeners.
     */
    public void setOnItemClickListener(@Nullable OnClickListener onClickListener) {
        mView.findViewById(R.id.switch_bg).setOnClickListener(onClickListener);
    }

    /**
     * Fires when the switch itself is tapped; setChecked from code calls the check-change
     * listener, not this one.
     */
    public void setSwitchOnClickListener(@Nullable OnClickListener onClickListener) {
        mSwitch.setOnClickListener(onClickListener);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
