/*
 * Shows a camera's temperature and humidity alarm thresholds and lets the user edit them. onCreate
 * reads the intent extras, restores cached threshold beans from preferences, finds the camera and
 * asks it for its current settings, then binds four TemperatureHumidityView rows. Camera replies
 * arrive in receiveIOCtrlData, which replaces the shared beans, caches them and refreshes the rows
 * on the UI thread. Tapping an enabled row opens a wheel dialog whose options come from the bean
 * limits and the opposite row. Confirming parses the chosen text, writes the threshold into the
 * bean and sends the whole bean through CameraHelper. Bean temperatures are treated as Celsius,
 * and toDisplayTemperature and toStorageTemperature convert them when centigrade is false.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welveto.custom.R;
import com.welveto.custom.base.TemperatureHumiditySettingBean;
import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.TGBottomFullDialog;
import com.zaldefen.view.TemperatureHumidityView;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.NotifyPermissionHelper;
import com.tg.app.view.wheelview.WheelView;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.util.TemperatureHumidityUtil;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives camera replies through OnICameraListener while resumed: initCamera and onResume
 * register it, and onPause removes it.
 */
public class TemperatureHumiditySettingsActivity extends DeviceSettingsBaseActivity implements View.OnClickListener,
        NotifyPermissionHelper.NotifyPermissionListener, OnICameraListener {

    /**
     * Values of the "from" extra. A missing extra counts as FROM_ACCOUNT, and only FROM_DEVICE
     * reads settings_ext_device_info, so the account path leaves deviceSettingsInfo null and hides
     * both sections.
     */
    public static final int FROM_DEVICE = 0x00;
    public static final int FROM_ACCOUNT = 0x01;

    /**
     * Read from ext_device_info. Its uuid plus "Temp" or "Humidity" forms the preference key
     * prefix, and initCamera falls back to it when no camera matches camera_ext_uuid.
     */
    public DeviceItem deviceItem;
    public Camera camera;

    public TemperatureHumidityView lowTemperatureView;
    public TemperatureHumidityView highTemperatureView;
    public TemperatureHumidityView lowHumidityView;
    public TemperatureHumidityView highHumidityView;

    /**
     * Current threshold settings, first loaded from preferences and then replaced by each camera
     * reply. The option builders read their limits here, and onConfirmClick and the switches write
     * changes back before a send.
     */
    public TemperatureHumiditySettingBean temperatureSettingBean;
    public TemperatureHumiditySettingBean humiditySettingBean;

    /**
     * Capability flags. Null on the account path, which hides both sections in initView and skips
     * both queries in getTemperHumidityData.
     */
    public DeviceSettingsInfo deviceSettingsInfo;

    /**
     * true means Celsius. The value comes from the locale at start and on every resume until the
     * far/near radio group changes it.
     */
    public boolean centigrade = true;

    /**
     * Set by onLensesChanged so that onResume stops recomputing centigrade from the country.
     */
    private boolean unitChosenByUser = false;

    /**
     * Only one dialog is shown at a time; showDialog returns early while this one is still
     * showing.
     */
    public BottomFullDialog dialog;
    public String selectedValue = null;//Circostanza di deseleziona nella dialog delle opzioni

    /**
     * Row type passed through showSelectionDialog into onConfirmClick and into the option builders
     * to pick which threshold is being edited.
     */
    public static final int TYPE_LOW_TEMPERATURE = 0;
    public static final int TYPE_HIGH_TEMPERATURE = 1;
    public static final int TYPE_LOW_HUMIDITY = 2;
    public static final int TYPE_HIGH_HUMIDITY = 3;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(com.tg.app.R.layout.activity_temperature_humidity_settings);
        // The order matters: getIntentData fills deviceSettingsInfo and the cached beans,
        // initCamera needs the capability flags to choose which queries to send, and initView then
        // renders the beans loaded here.
        getIntentData();
        initCamera();
        initView();
        backClickEvent();
    }

    private void getIntentData() {
        int from = this.getIntent().getIntExtra("from", FROM_ACCOUNT);
        deviceItem = (DeviceItem) this.getIntent().getParcelableExtra("ext_device_info");

        // Only the device path carries capability flags; an absent parcel is replaced by a fresh
        // DeviceSettingsInfo so later null checks pass.
        if (from == FROM_DEVICE) {
            deviceSettingsInfo =
                    (DeviceSettingsInfo) this.getIntent().getParcelableExtra("settings_ext_device_info");
            if (deviceSettingsInfo == null) {
                deviceSettingsInfo = new DeviceSettingsInfo();
            }
        }

        // Without a device item there is no key, so both beans stay null and every null-guarded
        // use of them is skipped until a camera reply arrives.
        if (null != deviceItem) {
            loadTemperatureSettings(deviceItem.uuid + "Temp");
            loadHumiditySettings(deviceItem.uuid + "Humidity");
        }
    }

    private void initCamera() {
        String uid = getIntent().getStringExtra("camera_ext_uuid");
        // Looks the camera up by uid first and, when that gives null, asks CameraHub for one built
        // from deviceItem.
        camera = CameraHub.getInstance().getCamera(uid);
        if (camera == null) {
            camera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(deviceItem));
        }

        // The listener is registered before the queries go out so their replies reach
        // receiveIOCtrlData.
        camera.registerICameraListener(this);
        TGLog.d("state = " + camera.isConnected());
        getTemperHumidityData();
    }

    @Override
    public void initView() {
        // centigrade has to be known before applyCentigrade below and before any stored value is
        // converted for display.
        updateCentigradeFromCountry();
        TGLog.d("mIsCentigrade = " + centigrade);
        lowTemperatureView = (TemperatureHumidityView) findViewById(com.tg.app.R.id.low_temperature);
        highTemperatureView = (TemperatureHumidityView) findViewById(com.tg.app.R.id.high_temperature);
        lowHumidityView = (TemperatureHumidityView) findViewById(com.tg.app.R.id.low_humidity);
        highHumidityView = (TemperatureHumidityView) findViewById(com.tg.app.R.id.high_humidity);

        RadioGroup radioGroup = (RadioGroup) findViewById(com.tg.app.R.id.rg_camera_lenses);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> this.onLensesChanged(group, checkedId));
        applyCentigrade(centigrade);//Prima applico l'unità di misura
        lowTemperatureView.setRelativeLayoutClickListener(view -> this.onLowTemperatureRelativeClick(view));
        lowTemperatureView.setOnCheckedChangeListener(
                (buttonView, isChecked) -> this.onLowTemperatureCheckedChanged(buttonView, isChecked));
        lowTemperatureView.setOnClickListener(view -> this.onLowTemperatureSetClick(view));
        highTemperatureView.setRelativeLayoutClickListener(view -> this.onHighTemperatureClick(view));
        highTemperatureView.setOnCheckedChangeListener(
                (buttonView, isChecked) -> this.onHighTemperatureCheckedChanged(buttonView, isChecked));
        highTemperatureView.setOnClickListener(view -> this.onHighTemperatureSetClick(view));

        lowHumidityView.setRelativeLayoutClickListener(view -> this.onLowHumidityRelativeClick(view));
        lowHumidityView.setOnCheckedChangeListener(
                (buttonView, isChecked) -> this.onLowHumidityCheckedChanged(buttonView, isChecked));
        lowHumidityView.setOnClickListener(view -> this.onLowHumidityClick(view));
        highHumidityView.setRelativeLayoutClickListener(view -> this.onHighHumidityRelativeClick(view));
        highHumidityView.setOnCheckedChangeListener(
                (buttonView, isChecked) -> this.onHighHumidityCheckedChanged(buttonView, isChecked));
        highHumidityView.setOnClickListener(view -> this.onHighHumidityClick(view));

        // A section stays visible only when its capability flag is set; the same flags decide
        // which queries getTemperHumidityData sends.
        if (deviceSettingsInfo == null || !deviceSettingsInfo.supportTemper) {
            findViewById(com.tg.app.R.id.settings_temperature).setVisibility(View.GONE);
        }
        if (deviceSettingsInfo == null || !deviceSettingsInfo.supportHumidity) {
            findViewById(com.tg.app.R.id.settings_humidity).setVisibility(View.GONE);
        }
        // Shows the cached values right away; a later camera reply overwrites them.
        if (temperatureSettingBean != null) {
            runUpdateTemperatureViews();
        }
        if (humiditySettingBean != null) {
            runUpdateHumidityViews();
        }
    }

    /**
     * The far button selects Fahrenheit and the near button Celsius. The checked one gets the
     * highlighted background and colour, and the other loses its background. Marking the choice as
     * the user's keeps onResume from overwriting it. Bean values are not touched, so only later
     * conversions use the new unit.
     */
    public final void onLensesChanged(RadioGroup radioGroup, int checkedId) {
        RadioButton rbLensesFar = (RadioButton) radioGroup.findViewById(com.tg.app.R.id.rb_lenses_far);//華氏溫度
        RadioButton rbLensesNear = (RadioButton) radioGroup.findViewById(com.tg.app.R.id.rb_lenses_near);//攝氏溫度
        unitChosenByUser = true;

        if (checkedId == com.tg.app.R.id.rb_lenses_far) {
            centigrade = false;
            rbLensesFar.setBackgroundResource(com.tg.app.R.drawable.btn_radio_far_near_checked_bg);
            rbLensesFar.setTextColor(getResources().getColor(R.color.far_near_btn_selected));
            rbLensesNear.setBackgroundResource(0);
            rbLensesNear.setTextColor(getResources().getColor(R.color.device_add_type_description_color));
        } else {
            rbLensesNear.setBackgroundResource(com.tg.app.R.drawable.btn_radio_far_near_checked_bg);
            rbLensesNear.setTextColor(getResources().getColor(R.color.far_near_btn_selected));
            centigrade = true;
            rbLensesFar.setBackgroundResource(0);
            rbLensesFar.setTextColor(getResources().getColor(R.color.device_add_type_description_color));
        }
        applyCentigrade(centigrade);
    }

    /**
     * Pushes the unit to all four rows, the humidity rows included.
     */
    public final void applyCentigrade(boolean centigrade) {
        lowTemperatureView.setCentigrade(centigrade);
        highTemperatureView.setCentigrade(centigrade);
        lowHumidityView.setCentigrade(centigrade);
        highHumidityView.setCentigrade(centigrade);
    }

    //获取温湿度
    public void getTemperHumidityData() {
        // Each query is sent only when its capability is present, and its answer comes back
        // through receiveIOCtrlData.
        if (deviceSettingsInfo != null && deviceSettingsInfo.supportTemper) {
            CameraHelper.getTemper(camera);
        }

        if (deviceSettingsInfo != null && deviceSettingsInfo.supportHumidity) {
            CameraHelper.getHumidity(camera);
        }
    }

    private void onLowTemperatureSetClick(View view) {
        // Sends the whole temperature bean, so any enable flags changed by the switches go out
        // together with both thresholds.
        CameraHelper.setTemper(camera, temperatureSettingBean);
    }

    /**
     * Options for the low row run from the lower limit, in display units, up to one below the high
     * row's current value.
     */
    private void onLowTemperatureRelativeClick(View view) {
        //如果switch不是checked状态，点击后不会显示dialog
        if (lowTemperatureView.isChecked()) {
            List<String> itemList = buildTemperatureOptions(TYPE_LOW_TEMPERATURE);//lo_threshold
            showSelectionDialog(ResourcesUtil.getString(R.string.txt_low_temper_tip), itemList,
                    lowTemperatureView.getDegrees(), TYPE_LOW_TEMPERATURE);
        }
    }


    private void onHighTemperatureSetClick(View view) {
        TGLog.d("setOnClickListener");
        CameraHelper.setTemper(camera, temperatureSettingBean);
    }

    /**
     * Options for the high row run from one above the low row's current value up to the upper
     * limit, in display units.
     */
    private void onHighTemperatureClick(View view) {
        //如果switch不是checked状态，点击后不会显示dialog
        if (highTemperatureView.isChecked()) {
            List<String> itemList = buildTemperatureOptions(TYPE_HIGH_TEMPERATURE);
            showSelectionDialog(ResourcesUtil.getString(R.string.txt_temperature_notify), itemList,
                    highTemperatureView.getDegrees(), TYPE_HIGH_TEMPERATURE);
        }
    }


    /**
     * Only an enabled row opens the picker, the same as for the temperature rows.
     */
    private void onLowHumidityRelativeClick(View view) {
        if (lowHumidityView.isChecked()) {
            List<String> itemList = buildHumidityOptions(TYPE_LOW_HUMIDITY);
            showSelectionDialog(ResourcesUtil.getString(R.string.txt_humidity_notify), itemList,
                    lowHumidityView.getDegrees(), TYPE_LOW_HUMIDITY);
        }
    }

    /**
     * Sends the whole humidity bean, carrying both thresholds and both enable flags.
     */
    private void onLowHumidityClick(View view) {
        CameraHelper.setHumidity(camera, humiditySettingBean);
    }

    private void onHighHumidityRelativeClick(View view) {
        if (highHumidityView.isChecked()) {
            List<String> itemList = buildHumidityOptions(TYPE_HIGH_HUMIDITY);
            showSelectionDialog(ResourcesUtil.getString(R.string.txt_high_humidity_tip), itemList,
                    highHumidityView.getDegrees(), TYPE_HIGH_HUMIDITY);
        }
    }

    private void onHighHumidityClick(View view) {
        CameraHelper.setHumidity(camera, humiditySettingBean);
    }

    public final void showSelectionDialog(String title, List<String> itemsList, int value, int index) {

        // Lists of one or two items get their own layouts; any other size, an empty list included,
        // uses the default layout.
        int layoutId = com.tg.app.R.layout.dialog_temperature_humidity_position;
        if (itemsList.size() == 1) {
            layoutId = com.tg.app.R.layout.dialog_temperature_humidity_position_1;
        } else if (itemsList.size() == 2) {
            layoutId = com.tg.app.R.layout.dialog_temperature_humidity_position_2;
        }

        View view = LayoutInflater.from(this).inflate(layoutId, null);

        WheelView dialogGuard = view.findViewById(com.tg.app.R.id.dialog_guard);
        TextView tvTitle = view.findViewById(com.tg.app.R.id.tv_temperaturehumidity_title);
        tvTitle.setText(title);
        TextView tvSubmit = view.findViewById(com.tg.app.R.id.dialog_week_time_submit);
        // 找到当前值的位置
        int defaultPos;
        // Picks the first item whose text starts with the current value's number. That item also
        // becomes selectedValue, so the user re-picking the current value leaves confirm disabled.
        for (defaultPos = 0; defaultPos < itemsList.size(); defaultPos++) {
            if (!StringUtils.isEmpty(itemsList.get(defaultPos)) &&
                    isOptionValue(itemsList.get(defaultPos), value)) {
                selectedValue = itemsList.get(defaultPos);
                break;
            }
        }
        // When no item matches value, the wheel is left without items and without a selection
        // listener.
        if (defaultPos < itemsList.size()) {
            dialogGuard.setItems(itemsList, defaultPos);
            dialogGuard.setOnItemSelectedListener((position, item) -> onItemSelected(tvSubmit, position, item));
        }

        view.findViewById(com.tg.app.R.id.dialog_week_time_cancle).setOnClickListener(v -> onCancelClick(v));
        // index is carried into onConfirmClick so that one handler serves all four rows.
        tvSubmit.setOnClickListener(v -> onConfirmClick(index, v));
        showDialog(view);
    }

    /**
     * True when item begins with the decimal form of value and the next character, if there is
     * one, is not a digit. With value 2, "2°C" matches because the degree sign follows, while
     * "25°C" does not because '5' follows. A negative value such as -5 matches "-5°C" the same
     * way.
     */
    private static boolean isOptionValue(String item, int value) {
        String number = Integer.toString(value);
        return item.startsWith(number)
                && (item.length() == number.length() || !Character.isDigit(item.charAt(number.length())));
    }

    public final void onCancelClick(View view) {
        selectedValue = null;//解决取消一个选项后再选择它同一个选项无反应的问题
        dismissDialog();
    }

    /**
     * Confirm is enabled only when the item differs from selectedValue, which is then updated.
     * Opening at 20°C and scrolling to 21°C enables it and stores 21°C. Scrolling back to 20°C
     * also differs from the stored 21°C, so confirm stays enabled and selectedValue becomes 20°C.
     */
    public final void onItemSelected(TextView btnConfirm, int position, String item) {
        TGLog.d("index = " + position + ", item = " + item);
        if (!item.equalsIgnoreCase(selectedValue)) {
            selectedValue = item;
            btnConfirm.setEnabled(true);//选择有效
        } else {
            btnConfirm.setEnabled(false);
        }
    }

    /**
     * The unit suffix follows the current centigrade, so a selection whose text lacks that suffix
     * changes nothing for its row, while the dialog still closes.
     */
    public final void onConfirmClick(int index, View view) {
        String val;
        String tempUnit = "°C";
        if (!centigrade) {
            tempUnit = "°F";//华氏度
        }

        switch (index) {
            case TYPE_LOW_TEMPERATURE://温度下限
                if (!StringUtils.isEmpty(selectedValue)) {
                    // Everything before the unit is the number. For an item such as 25°F with
                    // centigrade false, "25" is shown as 25, and the bean gets the result of
                    // toStorageTemperature(25).
                    int unitIndex = selectedValue.indexOf(tempUnit);
                    if (unitIndex != -1) {
                        val = selectedValue.substring(0, unitIndex);
                        TGLog.d("val = " + val);
                        lowTemperatureView.setTemperatureHumidity(Integer.parseInt(val));
                        if (temperatureSettingBean != null) {
                            temperatureSettingBean.lo_threshold = toStorageTemperature(Integer.parseInt(val));
                        }

                        CameraHelper.setTemper(camera, temperatureSettingBean);
                    }
                }
                break;
            case TYPE_HIGH_TEMPERATURE: {
                if (!StringUtils.isEmpty(selectedValue)) {
                    int unitIndex = selectedValue.indexOf(tempUnit);
                    if (unitIndex != -1) {
                        val = selectedValue.substring(0, unitIndex);
                        TGLog.d("val = " + val);
                        highTemperatureView.setTemperatureHumidity(Integer.parseInt(val));
                        if (temperatureSettingBean != null) {
                            temperatureSettingBean.hi_threshold = toStorageTemperature(Integer.parseInt(val));
                        }
                        CameraHelper.setTemper(camera, temperatureSettingBean);
                    }
                }
            }
            break;
            case TYPE_LOW_HUMIDITY: {
                if (!StringUtils.isEmpty(selectedValue)) {
                    // Humidity needs no conversion: an item such as 45% gives 45 for both the view
                    // and the bean.
                    int unitIndex = selectedValue.indexOf("%");
                    if (unitIndex != -1) {
                        val = selectedValue.substring(0, unitIndex);
                        TGLog.d("val = " + val);
                        lowHumidityView.setTemperatureHumidity(Integer.parseInt(val));
                        humiditySettingBean.lo_threshold = Integer.parseInt(val);
                        CameraHelper.setHumidity(camera, humiditySettingBean);
                    }
                }
                break;
            }
            case TYPE_HIGH_HUMIDITY: {
                if (!StringUtils.isEmpty(selectedValue)) {
                    int unitIndex = selectedValue.indexOf("%");
                    if (unitIndex != -1) {
                        val = selectedValue.substring(0, unitIndex);
                        TGLog.d("val = " + val);
                        highHumidityView.setTemperatureHumidity(Integer.parseInt(val));
                        humiditySettingBean.hi_threshold = Integer.parseInt(val);
                        CameraHelper.setHumidity(camera, humiditySettingBean);
                    }
                }
            }
            break;
        }

        // The dialog closes whichever branch ran, including when no value was applied.
        dismissDialog();
    }

    /**
     * Updates only the row display and the in-memory lo_en flag. Nothing is sent here, so the flag
     * reaches the camera with the next setTemper call. When switched off, the row shows the off
     * text in place of the number.
     */
    private void onLowTemperatureCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        lowTemperatureView.setSwitch(isChecked);
        if (isChecked) {
            lowTemperatureView.setTemperatureHumidity(lowTemperatureView.getStrTemperatureHumidity());
        } else {
            lowTemperatureView.setTemperatureHumidity(ResourcesUtil.getString(R.string.settings_pir_sensitivity_filter_off));
        }
        if (temperatureSettingBean != null) {
            temperatureSettingBean.lo_en = isChecked ? 1 : 0;
        }
    }

    public final void onHighTemperatureCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        TGLog.d("onCheckedChanged0");
        highTemperatureView.setSwitch(isChecked);
        if (isChecked) {
            highTemperatureView.setTemperatureHumidity(highTemperatureView.getStrTemperatureHumidity());
        } else {
            highTemperatureView.setTemperatureHumidity(ResourcesUtil.getString(R.string.settings_pir_sensitivity_filter_off));
        }
        if (temperatureSettingBean != null) {
            temperatureSettingBean.hi_en = isChecked ? 1 : 0;
        }
        TGLog.d("onCheckedChanged1");
    }

    /**
     * Same as the temperature rows: only the view and the humidity bean's lo_en change, and the
     * next setHumidity call carries the flag.
     */
    public final void onLowHumidityCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        lowHumidityView.setSwitch(isChecked);
        if (isChecked) {
            lowHumidityView.setTemperatureHumidity(lowHumidityView.getStrTemperatureHumidity());
        } else {
            lowHumidityView.setTemperatureHumidity(ResourcesUtil.getString(R.string.settings_pir_sensitivity_filter_off));
        }
        if (humiditySettingBean != null) {
            humiditySettingBean.lo_en = isChecked ? 1 : 0;
        }
    }

    public final void onHighHumidityCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        highHumidityView.setSwitch(isChecked);
        if (isChecked) {
            highHumidityView.setTemperatureHumidity(highHumidityView.getStrTemperatureHumidity());
        } else {
            highHumidityView.setTemperatureHumidity(ResourcesUtil.getString(R.string.settings_pir_sensitivity_filter_off));
        }
        if (humiditySettingBean != null) {
            humiditySettingBean.hi_en = isChecked ? 1 : 0;
        }
    }

    /**
     * Writes seven ints under key, then the bean's simple class name, then a field suffix. For a
     * uuid abc, the low enable flag lands at abcTempTemperatureHumiditySettingBean_lo_en.
     * loadTemperatureSettings reads the same keys, so the suffixes must match on both sides.
     */
    public final void saveTemperatureSettings(String key) {
        if (temperatureSettingBean != null) {
            PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_sensor_id", temperatureSettingBean.sensor_id);
            PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_limit", temperatureSettingBean.lo_limit);
            PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_limit", temperatureSettingBean.hi_limit);
            PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_en", temperatureSettingBean.lo_en);
            PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_en", temperatureSettingBean.hi_en);
            PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_threshold", temperatureSettingBean.lo_threshold);
            PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_threshold", temperatureSettingBean.hi_threshold);
        }
    }

    /**
     * Uses the same suffixes as the temperature cache; the "Humidity" prefix added by callers
     * keeps the two sets of keys apart.
     */
    public final void saveHumiditySettings(String key) {
        if (humiditySettingBean != null) {
            PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_sensor_id", humiditySettingBean.sensor_id);
            PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_limit", humiditySettingBean.lo_limit);
            PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_limit", humiditySettingBean.hi_limit);
            PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_en", humiditySettingBean.lo_en);
            PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_en", humiditySettingBean.hi_en);
            PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_threshold", humiditySettingBean.lo_threshold);
            PreferenceUtil.setInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_threshold", humiditySettingBean.hi_threshold);
        }
    }

    /**
     * Always replaces temperatureSettingBean with a new bean, so the bean is non-null after a
     * load. A field with nothing stored gets whatever PreferenceUtil.getInt returns by default.
     */
    public final void loadTemperatureSettings(String key) {
        temperatureSettingBean = new TemperatureHumiditySettingBean();

        temperatureSettingBean.sensor_id = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_sensor_id");
        temperatureSettingBean.lo_limit = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_limit");
        temperatureSettingBean.hi_limit = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_limit");
        temperatureSettingBean.lo_en = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_en");
        temperatureSettingBean.hi_en = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_en");
        temperatureSettingBean.lo_threshold = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_threshold");
        temperatureSettingBean.hi_threshold = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_threshold");
    }

    /**
     * Replaces humiditySettingBean the same way, reading the keys written by saveHumiditySettings.
     */
    public final void loadHumiditySettings(String key) {
        humiditySettingBean = new TemperatureHumiditySettingBean();

        humiditySettingBean.sensor_id = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_sensor_id");
        humiditySettingBean.lo_limit = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_limit");
        humiditySettingBean.hi_limit = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_limit");
        humiditySettingBean.lo_en = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_en");
        humiditySettingBean.hi_en = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_en");
        humiditySettingBean.lo_threshold = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_lo_threshold");
        humiditySettingBean.hi_threshold = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), key + TemperatureHumiditySettingBean.class.getSimpleName() + "_hi_threshold");
    }

    /**
     * 获取温度范围
     *
     * @param index 当前操作是最低温还是最高温
     * @return option
     */
    public final List<String> buildTemperatureOptions(int index) {
        //如果是最低温，则获取[min, Hightemp - 1]，如果是最高温，则[lowtemp+1, max]
        List<String> options = new ArrayList<>();
        // Without a bean the list stays empty, and showSelectionDialog then uses the default
        // layout and gives the wheel no items.
        if (temperatureSettingBean != null) {
            String option;
            // The bean limits are converted to the display unit so the loops count in the unit the
            // user sees; the int cast in toDisplayTemperature drops any fraction.
            int lo_limit = toDisplayTemperature(temperatureSettingBean.lo_limit);
            int hi_limit = toDisplayTemperature(temperatureSettingBean.hi_limit);

            if (TYPE_LOW_TEMPERATURE == index) {
                int hi_threshold = highTemperatureView.getDegrees();

                // Low options stop one below the high row's value, which keeps low strictly under
                // high. With lo_limit 0 and the high row at 30, items 0 to 29 are produced; if the
                // high row is at or below lo_limit, none are produced.
                for (int i = lo_limit; i < hi_threshold; i++) {
                    // Both format strings take the integer, and the Fahrenheit one replaces the
                    // Celsius one when centigrade is false.
                    option = String.format(ResourcesUtil.getString(R.string.txt_centigrade), i);
                    if (!centigrade) {
                        option = String.format(ResourcesUtil.getString(R.string.txt_fahrenheit_degree), i);
                    }
                    options.add(option);
                }
            } else if (TYPE_HIGH_TEMPERATURE == index) {
                int lo_threshold = lowTemperatureView.getDegrees();

                // High options start one above the low row's value and include hi_limit: a low row
                // at 10 with hi_limit 40 gives 11 to 40.
                for (int i = lo_threshold + 1; i <= hi_limit; i++) {
                    option = String.format(ResourcesUtil.getString(R.string.txt_centigrade), i);
                    if (!centigrade) {
                        option = String.format(ResourcesUtil.getString(R.string.txt_fahrenheit_degree), i);
                    }
                    options.add(option);
                }
            }
        }

        return options;
    }

    /**
     * 获取湿度范围
     *
     * @param index 当前操作是最低湿度还是最高湿度
     * @return option
     */
    public final List<String> buildHumidityOptions(int index) {
        //如果是最低湿度，则获取[min, HighHumid - 1]，如果是最高湿度，则[lowHumid+1, max]
        List<String> options = new ArrayList<>();
        if (humiditySettingBean != null) {
            String option;
            // Humidity limits are used as stored, with no unit conversion.
            int lo_limit = humiditySettingBean.lo_limit;
            int hi_limit = humiditySettingBean.hi_limit;

            if (TYPE_LOW_HUMIDITY == index) {
                int hi_threshold = highHumidityView.getDegrees();
                // The bounds work as for temperature: lo_limit 20 with the high row at 80 gives
                // 20% to 79%, and a low row at 30 with hi_limit 90 gives 31% to 90%.
                for (int i = lo_limit; i < hi_threshold; i++) {
                    option = i + "%";
                    options.add(option);
                }
            } else if (TYPE_HIGH_HUMIDITY == index) {
                int lo_threshold = lowHumidityView.getDegrees();
                for (int i = lo_threshold + 1; i <= hi_limit; i++) {
                    option = i + "%";
                    options.add(option);
                }
            }
        }

        return options;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters so that replies stop updating this screen while it is paused; onResume
        // registers again.
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again to undo the removal done in onPause.
        if (camera != null) {
            camera.registerICameraListener(this);
        }
        // Until a unit is chosen with the radio group, every resume recomputes centigrade from the
        // country. The views are not told of the change here.
        if (!unitChosenByUser) {
            updateCentigradeFromCountry();
        }
    }


    @Override
    public void onClick(View view) {
        // Acts only when offline: a Switch passed in is flipped back to undo the toggle, and a
        // network error toast is shown. When online, nothing happens here.
        if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
            if (view instanceof Switch) {
                Switch aSwitch = (Switch) view;
                aSwitch.setChecked(!aSwitch.isChecked());
            }

            showToast(R.string.txt_network_anomaly);
        }
    }

    @Override
    public void receiveIOCtrlData(int sessionId, byte[] data) {
        // As the log text names them, 1127 carries the temperature settings reply and 1131 the
        // humidity reply. Each replaces its bean, caches it under the device key when a device
        // item exists, and refreshes the rows.
        if (sessionId == 1127) {
            temperatureSettingBean = CameraHelper.getTemperResp(data);
            TGLog.d("TCI_CMD_GET_TEMPERATURE_SETTING_RESP defenceBean " + JSON.toJSONString(temperatureSettingBean));
            if (deviceItem != null) {
                saveTemperatureSettings(deviceItem.uuid + "Temp");//缓存到本地
            }
            // View updates go through runUpdateTemperatureViews, which posts the work to the UI
            // thread.
            runUpdateTemperatureViews();
        } else if (sessionId == 1131) {
            humiditySettingBean = CameraHelper.getHumidityResp(data);
            TGLog.d("TCI_CMD_GET_HUMIDITY_SETTING_RESP defenceBean " + JSON.toJSONString(humiditySettingBean));
            if (deviceItem != null) {
                saveHumiditySettings(deviceItem.uuid + "Humidity");//缓存到本地
            }
            runUpdateHumidityViews();
        } else if (sessionId == 1) {
            //通知设置返回
            int respCommand = Packet.byteArrayToInt_Little(data, 0);
            // Session 1 replies carry two little-endian ints: the command at byte 0 and the result
            // code at byte 4.
            int respCode = Packet.byteArrayToInt_Little(data, 4);
            TGLog.d("command :" + respCommand + " result:" + respCode);
            // Only commands 1124 and 1128 produce a toast. A zero code shows the completed text,
            // and any other code shows the failed text.
            if (respCommand == 1124 || respCommand == 1128) {
                TGToast.showToast(respCode == 0 ? R.string.camera_send_completed : R.string.camera_send_failed);
            }
        }
    }

    /**
     * Posts to the UI thread so it can be called from the camera callback.
     */
    public final void runUpdateTemperatureViews() {
        TGThreadPool.executeOnUiThread(this::updateTemperatureViews);
    }

    /**
     * Thresholds are converted from storage to display units. Each row's switch follows its enable
     * flag, and only 1 counts as on.
     */
    public final void updateTemperatureViews() {

        if (temperatureSettingBean != null) {
            lowTemperatureView.setTemperatureHumidity(toDisplayTemperature(temperatureSettingBean.lo_threshold));
            lowTemperatureView.setChecked(temperatureSettingBean.lo_en == 1);
            highTemperatureView.setTemperatureHumidity(toDisplayTemperature(temperatureSettingBean.hi_threshold));
            highTemperatureView.setChecked(temperatureSettingBean.hi_en == 1);
        }
    }

    public final void runUpdateHumidityViews() {
        TGThreadPool.executeOnUiThread(this::updateHumidityViews);
    }

    /**
     * Humidity values go to the rows unconverted; as with temperature, only an enable flag of 1
     * turns a switch on.
     */
    public final void updateHumidityViews() {

        if (humiditySettingBean != null) {
            lowHumidityView.setTemperatureHumidity(humiditySettingBean.lo_threshold);
            lowHumidityView.setChecked(humiditySettingBean.lo_en == 1);
            highHumidityView.setTemperatureHumidity(humiditySettingBean.hi_threshold);
            highHumidityView.setChecked(humiditySettingBean.hi_en == 1);
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {

    }

    @Override
    public void onSetupFailed() {
    }

    /**
     * Picks Fahrenheit only for the five listed country codes, compared ignoring case; every other
     * country gets Celsius.
     */
    public final void updateCentigradeFromCountry() {
        String country = LanguageUtils.getCountry(this);
        TGLog.d("getCentigrade language = country = " + country);
        centigrade = !(country.equalsIgnoreCase("BS") || country.equalsIgnoreCase("BZ")
                || country.equalsIgnoreCase("KY") || country.equalsIgnoreCase("US")
                || country.equalsIgnoreCase("PW"));
    }

    @Override
    public void onNotificationGranted(List<String> grantedPermission, boolean isAllGranted) {
    }

    /**
     * On a denied notification permission, the advanced section and the message body are hidden.
     */
    @Override
    public void onNotificationDenied(List<String> deniedPermission) {
        findViewById(com.tg.app.R.id.settings_advanced).setVisibility(View.GONE);
        findViewById(com.tg.app.R.id.rl_all_message_body).setVisibility(View.GONE);
    }

    /**
     * With centigrade false the stored Celsius value is converted, and the int cast truncates
     * toward zero, so a converted 77.9 shows as 77.
     */
    public final int toDisplayTemperature(int temperatureValue) {
        if (centigrade) {
            // API提供值
            return temperatureValue;
        } else {
            return (int) TemperatureHumidityUtil.celsiusToFahrenheit(temperatureValue);
        }
    }

    /**
     * The inverse of toDisplayTemperature, used before a chosen value is written into the bean; it
     * truncates through the same int cast.
     */
    public final int toStorageTemperature(int temperatureValue) {
        if (centigrade) {
            // UI界面值本身就是正确的值
            return temperatureValue;
        } else {
            return (int) TemperatureHumidityUtil.fahrenheitToCelsius(temperatureValue);
        }
    }

    /**
     * Ignores the request while a dialog is showing. Otherwise it builds a new TGBottomFullDialog
     * each time, which the back key or a touch outside can close.
     */
    public final void showDialog(View view) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new TGBottomFullDialog(this, view);
        dialog.setCancelable(true);
        dialog.setOnTouchDismiss(false);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();
    }

    /**
     * Does nothing when no dialog has ever been created.
     */
    private void dismissDialog() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }
}
