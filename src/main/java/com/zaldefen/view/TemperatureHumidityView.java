/*
 * A settings row that shows a label, an on/off switch and a temperature or humidity value whose
 * text depends on the unit flag, the temperature flag and the switch state. initView inflates the
 * layout, applies XML attributes and calls setSwitch. After that, callers push values through
 * setTemperatureHumidity. The last formatted text is cached in strTemperatureHumidity, so
 * switching back on can restore it. When the switch is off, the value area shows the off string
 * instead of the number.
 */
package com.zaldefen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.module.commonui.R;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.util.TemperatureHumidityUtil;

public class TemperatureHumidityView extends LinearLayout {
    public static final String DEFAULT_CENTIGRADE_TEXT = "10\u00b0C";
    public static final String DEFAULT_PERCENT_TEXT = "10%";
    public @SuppressLint("UseSwitchCompatOrMaterialCode") Switch mSwitch;
    public TextView contentView, valueView;
    public boolean mIsCentigrade = true; // 默认为摄氏度，而非华氏度
    public boolean mIsSwitch = true;
    public boolean isTemperature = true;
    /**
     * Last formatted value text, kept even while the switch is off so setSwitch(true) can put it
     * back; it stays null until a value is set.
     */
    public String strTemperatureHumidity;
    /**
     * Last integer value passed in, held in the current unit; setCentigrade converts it in place.
     */
    public int degrees = 0;
    public RelativeLayout itemLayout;

    public TemperatureHumidityView(Context context) {
        this(context, null);
    }

    public TemperatureHumidityView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemperatureHumidityView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public TextView getContent() {
        return contentView;
    }

    public int getDegrees() {
        return degrees;
    }

    public String getStrTemperatureHumidity() {
        return strTemperatureHumidity;
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    /**
     * Returns early when the unit is unchanged, so the value is not converted twice. Humidity
     * values keep their number and are only re-rendered.
     */
    public void setCentigrade(boolean isCentigrade) {
        if (mIsCentigrade == isCentigrade)
            return;
        mIsCentigrade = isCentigrade;
        if (isTemperature) {
            if (isCentigrade) {
                // The int cast truncates the converted value toward zero; the view keeps no
                // fractional part.
                degrees = (int) TemperatureHumidityUtil.fahrenheitToCelsius(degrees);
            } else {
                degrees = (int) TemperatureHumidityUtil.celsiusToFahrenheit(degrees);
            }
        }
        // Re-formats with the new unit symbol and honours the current switch state.
        setTemperatureHumidity(degrees);
    }

    public void setChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }


    public void setContent(@StringRes int contentResId) {
        String content = ResourcesUtil.getString(contentResId);
        contentView.setText(content);
    }

    public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
        mSwitch.setOnCheckedChangeListener(listener);
    }

    /**
     * Clicks go to the switch rather than to this layout; use setRelativeLayoutClickListener for
     * the row itself.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener listener) {
        mSwitch.setOnClickListener(listener);
    }

    public void setRelativeLayoutClickListener(@Nullable OnClickListener listener) {
        itemLayout.setOnClickListener(listener);
    }

    /**
     * Setting the switch's checked state also fires any attached OnCheckedChangeListener when the
     * state actually changes.
     */
    public void setSwitch(boolean isOpen) {
        mIsSwitch = isOpen;
        mSwitch.setChecked(mIsSwitch);
        if (mIsSwitch) {
            itemLayout.setBackgroundResource(R.drawable.item_temperature_humidity_bg);
            valueView.setTextColor(ResourcesUtil.getResources().getColor(com.welveto.custom.R.color.colorDefaultThemeGreen));
            // The cached text is restored only if one exists; otherwise the value text is left as
            // it is, for example just after inflation.
            if (!StringUtils.isEmpty(strTemperatureHumidity)) {
                valueView.setText(strTemperatureHumidity);
            }
        } else {
            itemLayout.setBackgroundResource(R.drawable.item_temperature_humidity_disable_bg);
            valueView.setTextColor(ResourcesUtil.getResources().getColor(com.welveto.custom.R.color.device_add_type_description_color));
            valueView.setText(ResourcesUtil.getString(com.welveto.custom.R.string.settings_pir_sensitivity_filter_off));
        }
    }

    /**
     * Builds "N%" first and replaces it for temperatures with the Celsius or Fahrenheit format
     * resource; for example, humidity 45 gives "45%". The text is cached even when the switch is
     * off.
     */
    public void setTemperatureHumidity(int tempOrHumidity) {
        degrees = tempOrHumidity;
        String temperatureOrHumidity = tempOrHumidity + "%";
        if (isTemperature) {
            temperatureOrHumidity = String.format(ResourcesUtil.getString(com.welveto.custom.R.string.txt_centigrade), tempOrHumidity);
            if (!mIsCentigrade) {
                temperatureOrHumidity = String.format(ResourcesUtil.getString(com.welveto.custom.R.string.txt_fahrenheit_degree), tempOrHumidity);
            }
        }
        strTemperatureHumidity = temperatureOrHumidity;
        if (mIsSwitch) {
            valueView.setText(temperatureOrHumidity);
        } else {
            valueView.setText(ResourcesUtil.getString(com.welveto.custom.R.string.settings_pir_sensitivity_filter_off));
        }

    }

    /**
     * Gates on the switch widget's checked state rather than mIsSwitch. When it is off, the cache
     * is not updated, so the incoming text is lost.
     */
    public void setTemperatureHumidity(String temperatureOrHumidity) {
        if (!isChecked()) {
            valueView.setText(ResourcesUtil.getString(com.welveto.custom.R.string.settings_pir_sensitivity_filter_off));
            return;
        }
        strTemperatureHumidity = temperatureOrHumidity;
        // An empty string falls back to a fixed default text: the Celsius one for temperatures,
        // the percent one otherwise.
        if (StringUtils.isEmpty(temperatureOrHumidity)) {
            strTemperatureHumidity = isTemperature ? DEFAULT_CENTIGRADE_TEXT : DEFAULT_PERCENT_TEXT;
        }
        valueView.setText(strTemperatureHumidity);
    }

    public final void initView(Context context, @Nullable AttributeSet attrs) {
        // Inflating with this as the root attaches the layout's children directly to this view.
        // The child lookups must happen before setSwitch, which uses itemLayout and valueView.
        View view = View.inflate(context, R.layout.temperature_humidity_layout, this);
        itemLayout = view.findViewById(R.id.rl_temperature_humidity);
        contentView = view.findViewById(R.id.tv_content);
        valueView = view.findViewById(R.id.tv_temperature_humidity);
        mSwitch = view.findViewById(R.id.sw_settings_content);

        // With null attrs, every attribute read below falls back to its given default: no label,
        // Celsius, temperature, switch on.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.TemperatureHumidityView);

        String content = array.getString(R.styleable.TemperatureHumidityView_itemContent);
        mIsCentigrade = array.getBoolean(R.styleable.TemperatureHumidityView_isCentigrade, true);
        isTemperature = array.getBoolean(R.styleable.TemperatureHumidityView_isTemperature, true);
        boolean isOpen = array.getBoolean(R.styleable.TemperatureHumidityView_isSwitch, true);
        contentView.setText(content);
        // Runs after the flags are read so the initial background, color and text match the XML
        // switch state.
        setSwitch(isOpen);
        array.recycle();
    }


}
