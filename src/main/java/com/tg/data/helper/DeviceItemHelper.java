/*
 * Static helpers that answer questions about a DeviceItem: what kind of device it is, which
 * features it advertises, which cloud services it holds, and how to reach its Camera. Most checks
 * read one of three JSON strings on the item: attrs, abilities, or ext_attrs, whose nested "udf"
 * object carries numeric or string flags. A null item, a missing key or a caught parse error
 * usually gives false, but the lock checks, isSupportRoundCam, isShouldGetSdcardDate and
 * isSupportNewApp fall back to other defaults. Service checks go through DeviceItem lookups such
 * as findService and the server-data getters, and many predicates are built from other predicates
 * here, such as isC19Device, hasServe and hasCloudStorage. connect bridges to CameraHub, and the
 * aspect-ratio helpers read DeviceFeature rows from an ObjectBox store, falling back to
 * DeviceFeatureHelper.
 */
package com.tg.data.helper;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.base.AiSeviceInfo;
import com.welveto.custom.base.CarServerData;
import com.welveto.custom.base.ServiceInfo;
import com.blankj.utilcode.util.TimeUtils;
import com.ixdevex.icam.core.common.serialization.SerializationFactoryKt;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.camera.Camera;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceAbilities;
import com.tg.data.bean.DeviceCapAIs;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.IconEntranceBean;

import io.objectbox.Box;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeviceItemHelper {

    private static final String TAG = "DeviceItemHelper";

    /**
     * Lower-case substrings that containsHiSiliconKeyword looks for inside an already lower-cased
     * value; a single substring hit anywhere is enough for a match.
     */
    private static final String[] HISILICON_SOC_KEYWORDS = new String[]{
            "hisi", "kirin", "hi36", "hi62", "hi365", "hi366", "hi367", "hi368", "hi37", "balong"
    };

    /**
     * 拼接后的单视频流， 16:9
     */
    public static final float SPLICED_SINGLE_STREAM_ASPECT_RATIO = 16f / 18F;

    /**
     * Returns the CameraHub's Camera for this item, creating or refreshing it first, and starts a
     * connection only when asked and allowed. A null item, or a hub that yields no camera, gives
     * null. A camera that is already connected or connecting is returned untouched apart from the
     * low-power preconnect switch, so calling this repeatedly does not reconnect.
     */
    public static Camera connect(DeviceItem deviceItem, boolean connectAll) {
        if (deviceItem == null) {
            return null;
        }
        TGLog.d(TAG, "force = " + connectAll);
        // The lookup is by uuid only, so an existing hub entry is reused rather than duplicated.
        Camera camera = CameraHub.getInstance().getCamera(deviceItem.uuid);
        if (camera == null) {
            // No camera exists yet, so one is built from a basic copy of the item; the true flag
            // is passed to the hub's creating overload.
            camera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(deviceItem), true);
        } else {
            // The camera already exists, so the hub refreshes its data from the latest item
            // instead of replacing it.
            CameraHub.getInstance().updateCamera(deviceItem);
        }
        if (camera == null) {
            return null;
        }
        // isNotConnected false means a session is already up or in progress, and connect() must
        // not be called again.
        if (!camera.isNotConnected()) {
            TGLog.i(TAG, "connected：" + camera.deviceName);
            // A battery device still in its pre-connect stage is switched to the low-power
            // preconnect mode, so it is handled as a sleeping device.
            if (camera.isPreConnect() && DeviceTypeHelper.isBatteryDevice(deviceItem.device_type)) {
                TGLog.i(TAG, "connected：" + camera.deviceName + " setLowPowDevicePreconnect");
                camera.setLowPowDevicePreconnect();
            }
            return camera;
        }

        // Both conditions are needed: callers that pass connectAll false only want the Camera
        // object, and canConnect lets the item itself veto the connection.
        if (connectAll && deviceItem.canConnect()) {
            camera.connect();
        }

        return camera;
    }

    /**
     * Case-insensitive substring test against HISILICON_SOC_KEYWORDS; a null or empty value is
     * false because safeLowerCase turns null into "".
     */
    private static boolean containsHiSiliconKeyword(String value) {
        String normalizedValue = safeLowerCase(value);
        if (TextUtils.isEmpty(normalizedValue)) {
            return false;
        }
        for (String keyword : HISILICON_SOC_KEYWORDS) {
            if (normalizedValue.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the second entry of the abilities event set mentions "doorbell". An event set
     * with fewer than two entries, null abilities, or a deserialization error all give false;
     * isSupportCalls applies the same test to the first entry instead.
     */
    public static boolean disableCalls(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        if (deviceItem.abilities == null) {
            return false;
        }

        try {
            // Any exception from deserialization or from the list access lands in the empty catch
            // below, which turns it into false.
            DeviceAbilities deviceAbilities = SerializationFactoryKt.fromJson(deviceItem.abilities, DeviceAbilities.class);
            if (deviceAbilities.getEventSet().isEmpty()) {
                return false;
            }
            if (deviceAbilities.getEventSet().size() < 2) {
                return false;
            }
            if (deviceAbilities.getEventSet().get(1).contains("doorbell")) {
                return true;
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Reads the "BatteryCam" value, preferring attrs and falling back to abilities only when attrs
     * gave nothing. Parse errors in either source, including a JSON literal null that makes
     * parseObject return null, are swallowed, so the result is "" or null when neither source has
     * the key. Callers test it with TextUtils.isEmpty, which covers both.
     */
    private static String getBatteryCamValue(DeviceItem deviceItem) {
        String batteryCamValue = "";
        if (deviceItem.attrs != null && !deviceItem.attrs.isEmpty()) {
            try {
                batteryCamValue = JSON.parseObject(deviceItem.attrs).getString("BatteryCam");
            } catch (Exception ignored) {
            }
        }
        if (TextUtils.isEmpty(batteryCamValue) && deviceItem.abilities != null && !deviceItem.abilities.isEmpty()) {
            try {
                batteryCamValue = JSON.parseObject(deviceItem.abilities).getString("BatteryCam");
            } catch (Exception ignored) {
            }
        }
        return batteryCamValue;
    }

    /**
     * Build.SOC_MODEL only exists from API level S (31); older systems get "".
     */
    private static String getBuildSocModel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return Build.SOC_MODEL;
        }
        return "";
    }

    @Nullable
    public static CarServerData getCarServer(DeviceItem deviceItem) {
        return deviceItem != null ? deviceItem.getCarServerData() : null;
    }

    /**
     * Returns the trimmed URL of the claw service entry, or "" when the item is null or has no
     * such entry. 4G IPC and feeder devices look up the AI claw key, all others the WX claw key,
     * the same choice isClawServiceEnabled and supportsChatClawService make.
     */
    public static String getClawServiceUrl(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return "";
        }

        IconEntranceBean clawService = deviceItem.findService(
                is4gIpcOrFeedDevice(deviceItem)
                        ? "CLOUD_SERVICE_AI_CLAW"
                        : "CLOUD_SERVICE_WX_CLAW"
        );
        if (clawService == null) {
            return "";
        }

        return clawService.getUrl().trim();
    }

    /**
     * Returns width divided by height taken from the feature's screen string, defaulting to 1 when
     * the store, the uuid, the feature or a well-formed screen value is missing. The stored
     * feature row for the uuid is preferred, and DeviceFeatureHelper is asked only when none is
     * stored.
     */
    public static double getDeviceAspectRatio(DeviceItem deviceItem) {

        double result = 1;

        Box<DeviceFeature> box = DeviceFeatureObjectBox.getDeviceFeature();
        if (box == null || DeviceFeature_.uuid == null || deviceItem == null || deviceItem.uuid == null) {
            return result;
        }
        DeviceFeature deviceFeature = box.query(DeviceFeature_.uuid.equal(deviceItem.uuid)).build().findFirst();
        if (deviceFeature == null) {
            deviceFeature = DeviceFeatureHelper.getDeviceFeatureByDevice(deviceItem);
        }

        if (deviceFeature != null && deviceFeature.getScreen() != null) {
            // The screen string must split on ':' into at least three parts, with the second part
            // in "WIDTHxHEIGHT" form. For example "a:1920x1080:b" gives 1920 / 1080.0 ≈ 1.778. The
            // multiplication by 1.0 forces floating-point division, so integer truncation does not
            // collapse the result to 1.
            String[] sizeArray = deviceFeature.getScreen().split(":");
            if (sizeArray.length >= 3) {
                String[] pixelArray = sizeArray[1].split("x");
                if (pixelArray.length >= 2) {
                    result = Integer.parseInt(pixelArray[0]) / (Integer.parseInt(pixelArray[1]) * 1.0);
                }
            }
        }
        return result;
    }

    /**
     * Picks the retention-day count from the server data that fits the device class, testing car,
     * then Wi-Fi, then 4G in that order, so a car that also reports 4G uses its car data. Missing
     * server data, or a device of no listed class, gives 0.
     */
    public static int getSaveDays(DeviceItem deviceItem) {
        if (isCar(deviceItem)) {
            CarServerData carServerData = getCarServer(deviceItem);
            if (carServerData == null) {
                return 0;
            } else {
                return carServerData.save_days;
            }
        } else if (isWifiDevice(deviceItem)) {
            ServiceInfo serverData = getServer(deviceItem);
            if (serverData == null) {
                return 0;
            } else {
                return serverData.save_days;
            }
        } else if (is4GDevice(deviceItem)) {
            AiSeviceInfo simServerData = getSimServerData(deviceItem);
            if (simServerData == null) {
                return 0;
            } else {
                return simServerData.save_days;
            }
        }
        return 0;
    }

    public static ServiceInfo getServer(DeviceItem deviceItem) {
        return deviceItem != null ? deviceItem.getServer() : null;
    }

    @Nullable
    public static AiSeviceInfo getSimServerData(DeviceItem deviceItem) {
        return deviceItem != null ? deviceItem.getSimServerData() : null;
    }

    /**
     * Returns udf.slow_feeding from ext_attrs as a string, or null when the item, ext_attrs, the
     * udf object or the key is absent, or when udf is empty. A JSON parse error is logged and also
     * gives null.
     */
    private static String getSlowFeedingValue(@Nullable DeviceItem deviceItem) {
        JSONObject udf = null;
        if (deviceItem != null && !TextUtils.isEmpty(deviceItem.ext_attrs)) {
            try {
                JSONObject ext = JSON.parseObject(deviceItem.ext_attrs);
                if (ext != null && ext.containsKey("udf")) {
                    udf = ext.getJSONObject("udf");
                }
            } catch (Exception e) {
                TGLog.e(TAG, "getSlowFeedingValue ext_attrs error: " + e.getMessage());
            }
        }
        return udf != null && !udf.isEmpty() ? udf.getString("slow_feeding") : null;
    }

    /**
     * Height of two 16:9 frames stacked vertically for a given width, in integer arithmetic: width
     * 1920 gives 1920 * 9 / 16 = 1080, doubled to 2160. Multiplying before dividing keeps
     * precision for widths that are not multiples of 16. For 1920 the ratio 1920 / 2160 ≈ 0.889
     * equals SPLICED_SINGLE_STREAM_ASPECT_RATIO (16/18).
     */
    public static int getSplicedSingleStreamHeight(int width) {
        return width * 9 / 16 * 2;
    }

    /**
     * Reads an Android system property through reflection on android.os.SystemProperties.get(key,
     * ""), because that class is not part of the public SDK. Any reflection or invocation failure
     * gives "".
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", String.class, String.class);
            return (String) getMethod.invoke(null, key, "");
        } catch (Exception error) {
            return "";
        }
    }

    /**
     * The item's timezone field is expected as comma-separated text whose second element is a time
     * zone ID, e.g. "X,Europe/Berlin" gives Europe/Berlin. A null item, an empty value, or a value
     * without a comma falls back to the device default. By the java.util.TimeZone contract, an ID
     * it does not recognise yields GMT rather than null.
     */
    public static TimeZone getTimeZone(DeviceItem camera) {
        if (camera == null || TextUtils.isEmpty(camera.timezone) || !camera.timezone.contains(",")) {
            return TimeZone.getDefault();
        }

        String[] timeZoneArr = camera.timezone.split(",");
        // Needed even after the contains(",") check: "A," splits to a single element because
        // String.split drops trailing empty strings.
        if (timeZoneArr.length > 1) {
            return TimeZone.getTimeZone(timeZoneArr[1]);
        } else {
            return TimeZone.getDefault();
        }
    }

    public static boolean hasAiSceneService(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        IconEntranceBean service = deviceItem.findService("CLOUD_SERVICE_AI_MARKET");
        return service != null;
    }

    public static boolean hasAnimalRecognitionService(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        IconEntranceBean service = deviceItem.findService("CLOUD_SERVICE_ANIMAL_RECOGNITION");
        return service != null;
    }

    public static boolean hasCarServer(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.getCarServerData() != null;
    }

    /**
     * When the item carries a pre-cloud package, the answer depends only on whether that package
     * covers selectDate; without one it is the plain haveStorage flag. For example, a built-in
     * package with preview_days 7 and save_days 3 makes haveStorage irrelevant.
     */
    public static boolean hasCloudStorage(@Nullable DeviceItem deviceItem, String selectDate) {
        if (deviceItem == null) return false;
        boolean isCloudStorage = deviceItem.haveStorage;
        boolean isPreCloudStorageValid = isPreCloudStorageValid(deviceItem, selectDate);
        return (hasPreCloudStorage(deviceItem) && isPreCloudStorageValid) || (!hasPreCloudStorage(deviceItem) && isCloudStorage);
    }

    public static boolean hasDeviceNotice(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.device_notice != null;
    }

    /**
     * True if at least one non-null service entry reports isNormal() false; null entries are
     * skipped, and a null or empty list gives false.
     */
    public static boolean hasNonNormalService(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        List<IconEntranceBean> services = deviceItem.getServices();
        if (services == null || services.isEmpty()) {
            return false;
        }

        for (IconEntranceBean service : services) {
            if (service == null) {
                continue;
            }
            if (!service.isNormal()) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasOutdoorSecurityService(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        IconEntranceBean service = deviceItem.findService("CLOUD_SERVICE_OUTDOOR_SECURITY");
        return service != null;
    }

    /**
     * A pre-cloud package is server_data marked built_in with preview_days positive and no smaller
     * than save_days. For example, built_in with preview 7 and save 3 qualifies; preview 0, or
     * preview 2 with save 3, does not.
     */
    public static boolean hasPreCloudStorage(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        ServiceInfo serviceInfo = deviceItem.server_data;
        if (serviceInfo == null) {
            return false;
        }

        //兼容服务端返回字段，把云存的预置云看成是预置云，云存也是预置云，有预览时长，预览时长要大于存储时长（预留出存储时长）
        if (serviceInfo.built_in && serviceInfo.preview_days > 0 && serviceInfo.preview_days >= serviceInfo.save_days) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether selectDate still lies inside the retention window of server_data; it does not
     * check built_in, which callers pair with hasPreCloudStorage. A positive save_seconds takes
     * precedence over save_days.
     */
    public static boolean hasPreCloudStorageAndInEffect(DeviceItem deviceItem, String selectDate) {
        if (deviceItem == null || deviceItem.server_data == null) {
            return false;
        }
        SimpleDateFormat simpleDateFormat = TimeUtils.getSafeDateFormat("yyyy-MM-dd");
        ServiceInfo serviceInfo = deviceItem.server_data;
        if (serviceInfo.save_seconds > 0) {
            // Compares in whole seconds. With save_seconds 259200 (three days), a selectDate
            // within the last three days counts as in effect. selectDate is parsed by
            // TimeUtils.string2Millis with its default pattern.
            return TimeUtils.string2Millis(selectDate) / 1000 >= TimeUtils.getNowMills() / 1000 - serviceInfo.save_seconds;
        } else {
            // 时间跨度单位为天（86400000 毫秒）
            return TimeUtils.getTimeSpan(TimeUtils.getNowString(simpleDateFormat), selectDate, simpleDateFormat, 86400000) + 1 <= serviceInfo.save_days;
        }
    }

    /**
     * Same lookup and screen-string shape check as getDeviceAspectRatio, but without parsing the
     * numbers. It tells callers whether that method would compute a real ratio rather than fall
     * back to 1.
     */
    public static boolean hasRatio(DeviceItem deviceItem) {

        Box<DeviceFeature> box = DeviceFeatureObjectBox.getDeviceFeature();
        if (box == null || DeviceFeature_.uuid == null || deviceItem == null || deviceItem.uuid == null) {
            return false;
        }

        boolean result = false;
        DeviceFeature deviceFeature = box.query(DeviceFeature_.uuid.equal(deviceItem.uuid)).build().findFirst();
        if (deviceFeature == null) {
            deviceFeature = DeviceFeatureHelper.getDeviceFeatureByDevice(deviceItem);
        }
        if (deviceFeature != null && deviceFeature.getScreen() != null) {
            String[] sizeArray = deviceFeature.getScreen().split(":");
            if (sizeArray.length >= 3) {
                String[] pixelArray = sizeArray[1].split("x");
                if (pixelArray.length >= 2) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * A bird feeder counts as served only by its AI server data. Any other device needs its own
     * class of data: Wi-Fi server data, car server data, or, for a non-car 4G device, a
     * non-expired SIM package. A null item reaches the else branch, where every check is
     * null-guarded and gives false.
     */
    public static boolean hasServe(@Nullable DeviceItem deviceItem) {
        if (isBirdFeeder(deviceItem)) {
            return deviceItem.ai_server_data != null;
        } else {
            return (isWifiDevice(deviceItem) && getServer(deviceItem) != null) ||
                    (isCar(deviceItem) && getCarServer(deviceItem) != null) ||
                    (is4GDevice(deviceItem) && !is4GExpired(deviceItem) && !isCar(deviceItem));
        }
    }

    public static boolean is4GDevice(@Nullable DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.is4GDevice();
    }

    /**
     * A 4G device whose connect way is exactly "sim"; 4G devices on any other connect way are
     * excluded.
     */
    public static boolean is4GDeviceWithSimCard(@Nullable DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.is4GDevice() && TextUtils.equals(deviceItem.getConnectWay(), "sim");
    }

    public static boolean is4GExpired(@Nullable DeviceItem deviceItem) {
        return is4GExpired(deviceItem, false);
    }

    /**
     * Expired means a non-car 4G device with no SIM server data. By default only devices connected
     * by "sim" qualify; passing includeNonSimDevice true drops the connect-way check so that
     * devices on other links count too. The null checks inside is4GDevice and isCar protect the
     * dereferences that follow them.
     */
    public static boolean is4GExpired(@Nullable DeviceItem deviceItem, boolean includeNonSimDevice) {
        if (includeNonSimDevice) {
            return is4GDevice(deviceItem) && deviceItem.getSimServerData() == null && !isCar(deviceItem);
        }

        return is4GDevice(deviceItem) && deviceItem.getSimServerData() == null && TextUtils.equals(deviceItem.getConnectWay(), "sim") && !isCar(deviceItem);
    }

    /**
     * True for a 4G device whose SIM package includes cloud storage, or for any car that is not
     * the primary kind, even without SIM data.
     */
    public static boolean is4GHasCloud(@Nullable DeviceItem deviceItem) {
        return (is4GDevice(deviceItem) && deviceItem.getSimServerData() != null && deviceItem.getSimServerData().isSimCloud()) ||
                (isCar(deviceItem) && !isCarPrimary(deviceItem));
    }

    /**
     * deviceItem must be non-null. When the item has no SIM service entry the answer is false. A
     * LAN-connected device with an unpurchased entry is not treated as expired; otherwise any 4G
     * device with an unpurchased entry is.
     */
    public static boolean is4GServiceExpired(DeviceItem deviceItem) {
        IconEntranceBean iconEntranceBean = deviceItem.findServiceBySubType("CLOUD_SERVICE_SIM");
        if (iconEntranceBean == null) {
            return false;
        }

        boolean isLanConnectWay = TextUtils.equals(deviceItem.getConnectWay(), "lan");
        boolean isPurchased = iconEntranceBean.getPurchased();
        if (isLanConnectWay && !isPurchased) {
            return false;
        }

        return is4GDevice(deviceItem) && !iconEntranceBean.getPurchased();
    }

    public static boolean is4GSupportCloud(DeviceItem deviceItem) {
        return is4GDevice(deviceItem) && deviceItem.getSimServerData() != null && deviceItem.getSimServerData().isSimCloud();
    }

    /**
     * deviceItem is dereferenced only after is4GDevice has confirmed it is non-null. The result
     * selects between the AI claw and WX claw service keys in the claw helpers.
     */
    public static boolean is4gIpcOrFeedDevice(@Nullable DeviceItem deviceItem) {
        return is4GDevice(deviceItem) && (isIPCDevice(deviceItem.attrs) || isFeedDevice(deviceItem));
    }

    /**
     * Enabled only when the server data level is exactly the string "13"; a null item or null
     * server data gives false.
     */
    public static boolean isAiCloudStorageServiceEnabled(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null || deviceItem.server_data == null) {
            return false;
        }

        return TextUtils.equals("13", deviceItem.server_data.level);
    }

    /**
     * Null items count as locked. Otherwise the service is locked while it is only in its
     * free-receive state or has expired; the other lock checks below follow the same pattern for
     * their own services.
     */
    public static boolean isAiSceneServiceLocked(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return true;
        }

        return deviceItem.isAISceneServiceFreeReceive() || deviceItem.isAISceneServiceExpired();
    }

    /**
     * Enabled when the summary service entry exists and is either purchased or in trial; a missing
     * entry or null item gives false.
     */
    public static boolean isAiSummaryServiceEnabled(@Nullable DeviceItem deviceItem) {
        IconEntranceBean iconEntranceBean = deviceItem == null ? null : deviceItem.findService("CLOUD_SERVICE_AI_SUMMARY");
        return iconEntranceBean != null && (iconEntranceBean.getPurchased() || iconEntranceBean.isInTrial());
    }

    public static boolean isAiSummaryServiceLocked(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return true;
        }

        return deviceItem.isAISummaryServiceExpired() || deviceItem.isAISummaryServiceFreeReceive();
    }

    public static boolean isAnimalRecognitionServiceLocked(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return true;
        }

        return deviceItem.isAnimalRecognitionServiceExpired() || deviceItem.isAnimalRecognitionServiceFreeReceive();
    }

    /**
     * True when abilities has "BatteryCam" equal to "AOV", ignoring case.
     */
    public static boolean isAovDevice(DeviceItem deviceItem) {
        if (deviceItem == null || deviceItem.abilities == null) {
            return false;
        }

        return isContains(deviceItem.abilities, "BatteryCam", "AOV");
    }

    /**
     * Battery-powered covers "yes" plus the three low-power values ("dormant", "solar", "aov"),
     * compared in lower case. isLowPowerDevice accepts the same values minus "yes", so every
     * low-power device is also a battery device.
     */
    public static boolean isBatteryDevice(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        String batteryCamValue = getBatteryCamValue(deviceItem);
        if (TextUtils.isEmpty(batteryCamValue)) {
            return false;
        }
        String lowerCaseValue = batteryCamValue.toLowerCase();
        return "yes".equals(lowerCaseValue)
                || "dormant".equals(lowerCaseValue)
                || "solar".equals(lowerCaseValue)
                || "aov".equals(lowerCaseValue);
    }

    public static boolean isBirdFeeder(@Nullable DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isBirdFeeder();
    }

    /**
     * Requires both the voice-petting and the tease udf flags set to "1". A null item gives false
     * despite the annotation, since both callees guard against null.
     */
    public static boolean isC19Device(@NotNull DeviceItem deviceItem) {
        return isSupportVoicePet(deviceItem) && isSupportTease(deviceItem);
    }

    /**
     * Excludes pet feeders, so a feeder advertising both flags is not treated as this device kind.
     */
    public static boolean isC19TeasePet(DeviceItem deviceItem) {
        if (isFeedDevice(deviceItem)) {
            return false;
        }

        return isC19Device(deviceItem);
    }

    public static boolean isCar(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isCar();
    }

    /**
     * A car with no car server data.
     */
    public static boolean isCarExpired(DeviceItem deviceItem) {
        return isCar(deviceItem) && deviceItem.getCarServerData() == null;
    }

    public static boolean isCarPrimary(DeviceItem deviceItem) {
        return isCar(deviceItem) && deviceItem.isCarPrimary();
    }

    public static boolean isCarVipServiceExpired(@Nullable DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isCarVipServiceExpired();
    }

    /**
     * Chooses the same claw key as getClawServiceUrl and requires that entry to be purchased or in
     * trial.
     */
    public static boolean isClawServiceEnabled(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        IconEntranceBean clawService = deviceItem.findService(
                is4gIpcOrFeedDevice(deviceItem)
                        ? "CLOUD_SERVICE_AI_CLAW"
                        : "CLOUD_SERVICE_WX_CLAW"
        );
        return clawService != null && (clawService.getPurchased() || clawService.isInTrial());
    }

    public static boolean isCloudHighlightServiceExpired(@Nullable DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isCloudHighlightServiceExpired();
    }

    /**
     * deviceItem must be non-null; the plain haveStorage flag is returned.
     */
    public static boolean isCloudStorageNormal(DeviceItem deviceItem) {
        return deviceItem.haveStorage;
    }

    public static boolean isCloudStorageServiceLocked(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return true;
        }

        return deviceItem.isCloudStorageServiceFreeReceive() || deviceItem.isCloudStorageServiceExpired();
    }

    /**
     * Parses sourceStr as a JSON object and compares the string value under targetKey with
     * targetValue, ignoring case. An empty source gives false, and so does a literal JSON null,
     * which makes parseObject return null. Malformed JSON is not caught here, so fastjson's
     * exception reaches the caller.
     */
    public static boolean isContains(@Nullable String sourceStr, String targetKey, String targetValue) {
        if (StringUtils.isEmpty(sourceStr)) {
            return false;
        }

        JSONObject jsonObject = JSON.parseObject(sourceStr);
        if (jsonObject != null) {
            String category = jsonObject.getString(targetKey);
            return StringUtils.equalsIgnoreCase(category, targetValue);
        }

        return false;
    }

    /**
     * Needs a non-empty foreign_iccid_notice on a device that is 4G or a car; other device classes
     * never qualify.
     */
    public static boolean isDeviceForeignIccid(DeviceItem deviceItem) {
        return deviceItem != null && !TextUtils.isEmpty(deviceItem.foreign_iccid_notice) && (DeviceItemHelper.is4GDevice(deviceItem) || DeviceItemHelper.isCar(deviceItem));
    }

    /**
     * A doorbell is locked when it has a pre-cloud package that does not cover selectDate.
     * Non-doorbells and doorbells without such a package are never locked by this check.
     */
    public static boolean isDoorBeelPreCloudStorageLock(DeviceItem deviceItem, String selectDate) {
        if (isDoorBell(deviceItem)) {
            return hasPreCloudStorage(deviceItem) && !hasPreCloudStorageAndInEffect(deviceItem, selectDate);
        }
        return false;
    }

    public static boolean isDoorBell(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.device_type != null && DeviceTypeHelper.isDoorBell(deviceItem.device_type);
    }

    /**
     * A doorbell that either has card video disabled or declares "no-media" recording, as decided
     * by noSdcard.
     */
    public static boolean isDoorBellNotSdCard(DeviceItem deviceItem) {
        return isDoorBell(deviceItem) && noSdcard(deviceItem);
    }

    /**
     * attrs "category" must equal "petfeeder" (ignoring case); many pet and feed checks below
     * begin with this test.
     */
    public static boolean isFeedDevice(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null || deviceItem.attrs == null) {
            return false;
        }

        return isContains(deviceItem.attrs, "category", "petfeeder");
    }

    /**
     * Only a car whose gps_model is exactly 1 counts.
     */
    public static boolean isGPSCar(DeviceItem deviceItem) {
        return isCar(deviceItem) && deviceItem.gps_model == 1;
    }

    public static boolean isHasCloudSentryServer(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isHasCloudSentryServer();
    }

    public static boolean isHasCloudSentryServerFlag(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isHasCloudSentryServerFlag();
    }

    /**
     * Matches when the lower-cased firmware_id contains "aj_ipc_tx"; a null item or empty firmware
     * id gives false.
     */
    public static boolean isHiSiliconDecoderProblemDevice(DeviceItem deviceItem) {
        if (deviceItem == null || com.blankj.utilcode.util.StringUtils.isEmpty(deviceItem.firmware_id)) {
            return false;
        }
        return deviceItem.firmware_id.toLowerCase().contains(("aj_ipc_tx").toLowerCase());
    }

    /**
     * Matches "huawei" or "honor" inside either the brand or the manufacturer string, in lower
     * case, with null system values read as "".
     */
    private static boolean isHuaweiOrHonorBrand() {
        String brand = safeLowerCase(Build.BRAND);
        String manufacturer = safeLowerCase(Build.MANUFACTURER);
        return brand.contains("huawei")
                || brand.contains("honor")
                || manufacturer.contains("huawei")
                || manufacturer.contains("honor");
    }

    /**
     * Any category containing "ipc" counts, so values such as "ipc-2ch" match as well. Empty attrs
     * or a JSON null gives false; malformed JSON is not caught here.
     */
    public static boolean isIPCDevice(String attrs) {
        if (com.blankj.utilcode.util.StringUtils.isEmpty(attrs)) {
            return false;
        }

        JSONObject jsonObject = JSON.parseObject(attrs);
        if (jsonObject != null) {
            String category = jsonObject.getString("category");
            return !com.blankj.utilcode.util.StringUtils.isEmpty(category) && category.toLowerCase().contains("ipc");
        }
        return false;
    }

    /**
     * True when DeviceItem reports itself as a lamp, or when ext_attrs sets udf.lamp_ctrl to 1.
     */
    public static boolean isLamp(@Nullable DeviceItem deviceItem) {
        return deviceItem != null && (deviceItem.isLamp() || isLampCtrl(deviceItem));
    }

    /**
     * Parses ext_attrs on each call and logs the parsed object. It requires the udf object to
     * exist and to contain lamp_ctrl before reading it; a lamp_ctrl of 1 is the only value that
     * counts. A parse error in ext_attrs is not caught here.
     */
    public static boolean isLampCtrl(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null || TextUtils.isEmpty(deviceItem.ext_attrs)) {
            return false;
        }

        JSONObject jsonObject = JSON.parseObject(deviceItem.ext_attrs);
        TGLog.d(TAG, "jsonObject = " + jsonObject);
        if (jsonObject == null || !jsonObject.containsKey("udf") || jsonObject.getJSONObject("udf") == null
                || !jsonObject.getJSONObject("udf").containsKey("lamp_ctrl")) {
            return false;
        }

        int lampCtrl = jsonObject.getJSONObject("udf").getIntValue("lamp_ctrl");
        TGLog.d(TAG, "lamp_ctrl = " + lampCtrl);
        return lampCtrl == 1;
    }

    public static boolean isLanDevice(@Nullable DeviceItem deviceItem) {
        return deviceItem != null && DeviceTypeHelper.isLanDevice(deviceItem.device_type);
    }

    public static boolean isLockBell(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.device_type != null && DeviceTypeHelper.isLockBell(deviceItem.device_type);
    }

    /**
     * Both parts must hold: attrs "category" equals "dr" and abilities "Profile" equals
     * "EyeplusEU", both ignoring case.
     */
    public static boolean isLowPowerCar(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        return isContains(deviceItem.attrs, "category", "dr")
                && isContains(deviceItem.abilities, "Profile", "EyeplusEU");
    }

    /**
     * Same source as isBatteryDevice, but "yes" is excluded, so a plain battery camera is not
     * low-power.
     */
    public static boolean isLowPowerDevice(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        String batteryCamValue = getBatteryCamValue(deviceItem);
        if (TextUtils.isEmpty(batteryCamValue)) {
            return false;
        }
        String lowerCaseValue = batteryCamValue.toLowerCase();
        return "dormant".equals(lowerCaseValue)
                || "solar".equals(lowerCaseValue)
                || "aov".equals(lowerCaseValue);
    }

    /**
     * A doorbell with at least one message counted in showMsgCount.
     */
    public static boolean isNeedBlurMessageDevice(DeviceItem deviceItem) {
        return isDoorBell(deviceItem) && deviceItem.showMsgCount > 0;
    }

    /**
     * Feeders that have video (isSimpleFeedDevice false) show it, and so does any device with
     * voice petting, tease and universal PTZ flags, whether or not it is a feeder.
     */
    public static boolean isNeedShowPetSound(DeviceItem deviceItem) {
        return (isFeedDevice(deviceItem) && !isSimpleFeedDevice(deviceItem)) || isSupportC19PtzDevice(deviceItem);
    }

    /**
     * True when the Wi-Fi server data is marked built_in; no server data gives false.
     */
    public static boolean isNoSDCardServer(@Nullable DeviceItem deviceItem) {
        ServiceInfo server = getServer(deviceItem);
        if (server == null) {
            return false;
        }

        return server.built_in;
    }

    /**
     * Any is_open value other than 1 counts as off, while a null item is not off.
     */
    public static boolean isOff(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.is_open != 1;
    }

    public static boolean isOnline(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.is_online == 1;
    }

    public static boolean isOnlyAiSentryServer(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isOnlyAiSentryServer();
    }

    public static boolean isOnlyWifiDevice(DeviceItem deviceItem) {
        return deviceItem != null && DeviceTypeHelper.isOnlyWifiDevice(deviceItem.device_type);
    }

    public static boolean isOutdoorSecurityServiceLocked(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return true;
        }

        return deviceItem.isOutdoorServiceServiceFreeReceive() || deviceItem.isOutdoorServiceExpired();
    }

    /**
     * Every country code other than "cn" (ignoring case) counts as overseas; a null item gives
     * false.
     */
    public static boolean isOversea(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        return !StringUtils.equalsIgnoreCase(deviceItem.countryCode, "cn");
    }

    public static boolean isPassiveDoorBellDevice(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isPassiveDoorBellDevice();
    }

    /**
     * Passive lock bell as classified by DeviceTypeHelper from device_type; a null type gives
     * false.
     */
    public static boolean isPassiveLockBell(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.device_type != null && DeviceTypeHelper.isPassiveLockBell(deviceItem.device_type);
    }

    /**
     * isC19Device guards against null through its callees, so a null item here gives false.
     */
    public static boolean isPetDevice(@Nullable DeviceItem deviceItem) {
        return isFeedDevice(deviceItem) || isC19Device(deviceItem);
    }

    /**
     * A lock bell whose attrs "service" is "audio-pic" or "only-pic"; these are the same values
     * tested by onlyAudioAndPicture and onlyPicture.
     */
    public static boolean isPicLockBell(DeviceItem deviceItem) {
        return isLockBell(deviceItem) && (isContains(deviceItem.attrs, "service", "audio-pic") || isContains(deviceItem.attrs, "service", "only-pic"));
    }

    /**
     * Requires both a pre-cloud package and a retention window covering selectDate;
     * hasCloudStorage relies on this.
     */
    public static boolean isPreCloudStorageValid(DeviceItem deviceItem, String selectDate) {
        return hasPreCloudStorage(deviceItem) && hasPreCloudStorageAndInEffect(deviceItem, selectDate);
    }

    /**
     * Phone models that need special decoding, matched by lower-cased brand and model: some model
     * prefixes and "nova" on Huawei, and "s7" or "2020a" on vivo. Any other brand gives false. It
     * reads the system Build fields, not the DeviceItem.
     */
    private static boolean isProblematicDevice() {
        String brand = Build.BRAND.toLowerCase();
        String model = Build.MODEL.toLowerCase();

        // 需要排除的华为设备型号前缀
        if (brand.contains("huawei")) {
            return model.startsWith("jln") ||
                    model.startsWith("nam") ||
                    model.startsWith("nco") ||
                    model.startsWith("vna-lx") ||
                    model.contains("nova");
        }

        // 需要排除的 vivo 设备型号
        if (brand.contains("vivo")) {
            return model.contains("s7") ||
                    model.contains("2020a");
        }

        return false;
    }

    /**
     * Requires abilities "BatteryCam" equal to "Dormant" and attrs "os" equal to "linux", both
     * ignoring case; solar or AOV devices therefore do not match.
     */
    public static boolean isPureLowPowerDevice(DeviceItem deviceItem) {
        return deviceItem != null
                && deviceItem.abilities != null
                && deviceItem.attrs != null
                && isContains(deviceItem.abilities, "BatteryCam", "Dormant")
                && isContains(deviceItem.attrs, "os", "linux");
    }

    /**
     * True when abilities.Profile.ExtFuncSet contains the exact string "KLM". Null abilities, a
     * missing Profile or array, or a parse failure ends in the catch or fall-through and gives
     * false.
     */
    public static boolean isReadCompanionDevice(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        try {
            JSONObject profileJsonObject = JSON.parseObject(deviceItem.abilities).getJSONObject("Profile");
            if (profileJsonObject != null) {
                List<String> listData = new ArrayList<>();
                JSONArray jsonArray = profileJsonObject.getJSONArray("ExtFuncSet");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        listData.add(jsonArray.getString(i));
                    }
                }

                return listData.contains("KLM");
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    public static boolean isShare(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isShare();
    }

    /**
     * Decides whether SD-card date data should be fetched. An explicit udf.dateindex decides
     * directly (1 means yes). With no ext_attrs or no udf key the answer is the inverse of
     * slientAuth, so silent authentication skips the fetch. A udf key whose value is null gives
     * false.
     */
    public static boolean isShouldGetSdcardDate(DeviceItem deviceItem, boolean slientAuth) {
        if (deviceItem == null || TextUtils.isEmpty(deviceItem.ext_attrs)) {
            return !slientAuth;
        }

        JSONObject jsonObject = JSON.parseObject(deviceItem.ext_attrs);
        if (jsonObject == null || !jsonObject.containsKey("udf")) {
            return !slientAuth;
        }

        JSONObject udf = jsonObject.getJSONObject("udf");
        if (udf == null) {
            return false;
        }

        if (udf.containsKey("dateindex")) {
            int dateindex = udf.getInteger("dateindex");
            return dateindex == 1;
        } else {
            return !slientAuth;
        }
    }

    /**
     * Software decoding is chosen only for a rotated-video (vertical) device that is not a
     * doorbell and runs on a phone model matched by isProblematicDevice.
     */
    public static boolean isShouldSoftDecoder(@Nullable DeviceItem deviceItem) {
        return isVerticalDevice(deviceItem) && !isDoorBell(deviceItem) && isProblematicDevice();
    }

    /**
     * A feeder whose abilities declare no video; deserialization errors are logged and give false.
     */
    public static boolean isSimpleFeedDevice(DeviceItem deviceItem) {
        if (!isFeedDevice(deviceItem)) {
            return false;
        }

        try {
            DeviceAbilities deviceAbilities = SerializationFactoryKt.fromJson(deviceItem.abilities, DeviceAbilities.class);
            return deviceAbilities.isNoVideo();
        } catch (Exception e) {
            TGLog.i(TAG, "deviceItem.abilities = " + deviceItem.abilities + " e = " + e.getMessage());
            return false;
        }
    }

    /**
     * Reads DeviceItem's own type flags directly: a 4G, lamp, car or bird-feeder device is
     * special. It does not use the udf-based lamp check that isLamp adds.
     */
    public static boolean isSpecialMessageDevice(DeviceItem deviceItem) {
        if (deviceItem != null) {
            return deviceItem.is4GDevice() || deviceItem.isLamp() || deviceItem.isCar() || deviceItem.isBirdFeeder();
        }
        return false;
    }

    public static boolean isSplicedSingleStream(@Nullable DeviceItem deviceItem) {
        return isSplicedSingleStreamByUdf(deviceItem);
    }

    /**
     * True when udf.splice is "1" (ignoring case); such devices use the stacked 16:9 layout from
     * getSplicedSingleStreamHeight. Parse errors are swallowed and give false.
     */
    public static boolean isSplicedSingleStreamByUdf(DeviceItem deviceItem) {
        boolean result = false;
        if (deviceItem == null || deviceItem.ext_attrs == null || deviceItem.ext_attrs.isEmpty()) {
            return result;
        }

        try {
            JSONObject jsonObject = JSON.parseObject(deviceItem.ext_attrs);
            if (jsonObject != null && jsonObject.containsKey("udf") && jsonObject.getJSONObject("udf") != null) {
                JSONObject udf = jsonObject.getJSONObject("udf");
                if (udf.containsKey("splice")) {
                    String spliceValue = udf.getString("splice");
                    result = StringUtils.equalsIgnoreCase(spliceValue, "1");
                }
            }
        } catch (Exception ignored) {

        }
        return result;
    }

    /**
     * Only a car can be standard.
     */
    public static boolean isStandard(DeviceItem deviceItem) {
        return isCar(deviceItem) && deviceItem.isStandard();
    }

    public static boolean isSuperAiService(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.should_show_super_ai;
    }

    /**
     * Reads udf.Support4GRemotePlayback from ext_attrs; only "1" (ignoring case) enables it, and
     * parse errors are logged and give false. The udf-flag readers that follow repeat this pattern
     * with other keys.
     */
    public static boolean isSupport4GRemotePlayback(DeviceItem deviceItem) {
        boolean result = false;
        if (deviceItem == null || TextUtils.isEmpty(deviceItem.ext_attrs)) {
            return result;
        }

        try {
            JSONObject jsonObject = JSON.parseObject(deviceItem.ext_attrs);
            if (jsonObject != null && jsonObject.containsKey("udf") && jsonObject.getJSONObject("udf") != null) {
                JSONObject udf = jsonObject.getJSONObject("udf");
                if (udf.containsKey("Support4GRemotePlayback")) {
                    String value = udf.getString("Support4GRemotePlayback");
                    result = StringUtils.equalsIgnoreCase(value, "1");
                }
            }
        } catch (Exception e) {
            TGLog.e(TAG, "Support4GRemotePlayback error: " + e.getMessage());
        }
        return result;
    }

    /**
     * Only udf.SupportApPasswdChg equal to 1 enables AP hotspot password change; getIntValue reads
     * a missing or null value as 0. Every missing level and any parse error gives false.
     */
    public static boolean isSupportApHotspotChangePwd(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }
        if (!StringUtils.isEmpty(deviceItem.ext_attrs)) {
            try {
                JSONObject extAttrsJson = JSON.parseObject(deviceItem.ext_attrs);
                if (extAttrsJson != null) {
                    if (extAttrsJson.containsKey("udf")) {
                        JSONObject udfJson = extAttrsJson.getJSONObject("udf");
                        if (udfJson == null) return false;
                        if (udfJson.containsKey("SupportApPasswdChg")) {
                            int support = udfJson.getIntValue("SupportApPasswdChg");
                            return support == 1;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }

            } catch (Exception ignored) {
            }
        }

        return false;
    }

    /**
     * Adds the universal-PTZ flag to the two flags of isC19Device.
     */
    public static boolean isSupportC19PtzDevice(@NotNull DeviceItem deviceItem) {
        return isSupportVoicePet(deviceItem) && isSupportTease(deviceItem) && isSupportUniversalPtz(deviceItem);
    }

    /**
     * Same check as disableCalls, but on the first event-set entry: calls are supported when it
     * mentions "doorbell". Null abilities, an empty set or a deserialization error gives false.
     */
    public static boolean isSupportCalls(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }
        if (deviceItem.abilities == null) {
            return false;
        }
        try {
            DeviceAbilities deviceAbilities = SerializationFactoryKt.fromJson(deviceItem.abilities, DeviceAbilities.class);
            if (deviceAbilities.getEventSet().isEmpty()) {
                return false;
            }
            if (deviceAbilities.getEventSet().size() < 1) {
                return false;
            }
            if (deviceAbilities.getEventSet().get(0).contains("doorbell")) {
                return true;
            }
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Lens cover support comes from udf.lens_cover equal to "1".
     */
    public static boolean isSupportCameraCover(DeviceItem deviceItem) {
        boolean result = false;
        if (deviceItem == null || TextUtils.isEmpty(deviceItem.ext_attrs)) {
            return result;
        }

        try {
            JSONObject jsonObject = JSON.parseObject(deviceItem.ext_attrs);
            if (jsonObject != null && jsonObject.containsKey("udf") && jsonObject.getJSONObject("udf") != null) {
                JSONObject udf = jsonObject.getJSONObject("udf");
                if (udf.containsKey("lens_cover")) {
                    String value = udf.getString("lens_cover");
                    result = StringUtils.equalsIgnoreCase(value, "1");
                }
            }
        } catch (Exception e) {
            TGLog.e(TAG, "isSupportCameraCover error: " + e.getMessage());
        }
        return result;
    }

    /**
     * Courtyard light support needs udf.LampCtrol equal to 1; this key is separate from the
     * lamp_ctrl key read by isLampCtrl.
     */
    public static boolean isSupportCourtyardLight(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        if (StringUtils.isEmpty(deviceItem.ext_attrs)) {
            return false;
        }

        try {
            JSONObject extAttrsJson = JSON.parseObject(deviceItem.ext_attrs);
            if (extAttrsJson == null) {
                return false;
            }

            if (!extAttrsJson.containsKey("udf")) {
                return false;
            }

            JSONObject udfJson = extAttrsJson.getJSONObject("udf");
            if (udfJson == null) {
                return false;
            }

            if (!udfJson.containsKey("LampCtrol")) {
                return false;
            }

            int lampCtrol = udfJson.getIntValue("LampCtrol");
            return lampCtrol == 1;
        } catch (Exception ignored) {

        }

        return false;
    }

    /**
     * Slow feeding is offered only to feeders whose udf.slow_feeding is exactly "1", case and type
     * included.
     */
    public static boolean isSupportFeedSlowFood(DeviceItem deviceItem) {
        if (!isFeedDevice(deviceItem)) {
            return false;
        }

        String slowFeedingValue = getSlowFeedingValue(deviceItem);
        return "1".equals(slowFeedingValue);
    }

    /**
     * Feed voice needs two independent signals: buzzer support and the udf.feedingVoice flag. When
     * the caller passes no feature, the stored feature for the uuid is loaded from the ObjectBox
     * store.
     */
    public static boolean isSupportFeedVoice(DeviceItem deviceItem, DeviceFeature deviceFeature) {
        if (deviceItem == null) {
            return false;
        }

        if (!isFeedDevice(deviceItem)) {
            return false;
        }

        boolean supportBuzzer = false;

        if (deviceFeature == null) {
            deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(deviceItem.uuid);
        }

        // Buzzer support comes from the feature flag first. Otherwise the whole abilities string
        // is lower-cased before parsing, so its keys are lower case and "alertsound" is looked up.
        // A value counts when it is not exactly "no" and contains "yes".
        if (deviceFeature != null && deviceFeature.supportBuzzer) {
            supportBuzzer = true;
        } else if (!TextUtils.isEmpty(deviceItem.abilities)) {
            JSONObject jsonObject = JSON.parseObject(deviceItem.abilities.toLowerCase());
            if (jsonObject != null) {
                String alertSound = jsonObject.getString("AlertSound".toLowerCase());
                if (!StringUtils.isEmpty(alertSound)) {
                    alertSound = alertSound.toLowerCase();
                    if (!"No".toLowerCase().equals(alertSound)
                            && alertSound.contains("Yes".toLowerCase())) {
                        supportBuzzer = true;
                    }
                }
            }
        }

        boolean feedingVoice = false;

        if (!TextUtils.isEmpty(deviceItem.ext_attrs)) {
            try {
                JSONObject jsonObject = JSON.parseObject(deviceItem.ext_attrs);
                if (jsonObject != null && jsonObject.containsKey("udf")) {
                    JSONObject udfObject = jsonObject.getJSONObject("udf");
                    if (udfObject != null && udfObject.containsKey("feedingVoice")) {
                        String feedingVoiceStr = udfObject.getString("feedingVoice");
                        // feedingVoice accepts "1" or "true" in any case; parse errors are logged
                        // and leave it false.
                        feedingVoice = "1".equals(feedingVoiceStr) || "true".equalsIgnoreCase(feedingVoiceStr);
                    }
                }
            } catch (Exception e) {
                TGLog.e(TAG, "parse ext_attrs error: " + e.getMessage());
            }
        }

        return supportBuzzer && feedingVoice;
    }

    public static boolean isSupportHumanDetect(DeviceItem deviceItem) {
        return deviceItem != null && SoundLightAlarmCapabilityParser.isSupportHumanDetect(deviceItem.ext_attrs);
    }

    public static boolean isSupportMotionDetectByUdf(DeviceItem deviceItem) {
        return deviceItem != null && SoundLightAlarmCapabilityParser.isSupportMotionDetect(deviceItem.ext_attrs);
    }

    /**
     * Multi-connect needs udf.camera_coordina equal to 1. A missing udf or key gives false; a
     * parse error in ext_attrs is not caught here.
     */
    public static boolean isSupportMultiConnect(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }
        if (!TextUtils.isEmpty(deviceItem.ext_attrs)) {
            JSONObject jsonObject = JSON.parseObject(deviceItem.ext_attrs);
            if (jsonObject != null) {
                if (jsonObject.containsKey("udf")) {
                    JSONObject udfJson = jsonObject.getJSONObject("udf");
                    if (udfJson == null) return false;
                    if (udfJson.containsKey("camera_coordina")) {
                        int camera_coordina = udfJson.getInteger("camera_coordina");
                        return camera_coordina == 1;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Decides which app generation may use the device from udf.support_new_app. With newApp true,
     * values 1 and 2 are accepted; with newApp false, every value except 2 is accepted. So 1
     * serves both apps and 2 only the new one. Without the key, ext_attrs or the item, only the
     * old app is served (!newApp); a udf key whose value is null gives false in both modes.
     */
    public static boolean isSupportNewApp(DeviceItem deviceItem, boolean newApp) {
        if (deviceItem == null) {
            return !newApp;
        }
        if (!TextUtils.isEmpty(deviceItem.ext_attrs)) {
            JSONObject jsonObject = JSON.parseObject(deviceItem.ext_attrs);
            if (jsonObject != null) {
                if (jsonObject.containsKey("udf")) {
                    JSONObject udfJson = jsonObject.getJSONObject("udf");
                    if (udfJson == null) return false;
                    if (udfJson.containsKey("support_new_app")) {
                        int support_new_app = udfJson.getInteger("support_new_app");
                        if (newApp) {
                            return support_new_app == 1 || support_new_app == 2;
                        } else {
                            return support_new_app != 2;
                        }
                    } else {
                        return !newApp;
                    }
                } else {
                    return !newApp;
                }
            }
        }

        return !newApp;
    }

    /**
     * PTZ comes from either feature flag first, then from the udf ptz_ex flag; with both arguments
     * null the answer is false.
     */
    public static boolean isSupportPTZ(DeviceItem deviceItem, DeviceFeature deviceFeature) {
        if (deviceItem == null && deviceFeature == null) {
            return false;
        }

        if (deviceFeature != null && (deviceFeature.supportPTZ || deviceFeature.supportPTZ2)) {
            return true;
        }

        return isSupportUniversalPtz(deviceItem);
    }

    public static boolean isSupportPetDetect(DeviceItem deviceItem) {
        return deviceItem != null && SoundLightAlarmCapabilityParser.isSupportPetDetect(deviceItem.ext_attrs);
    }

    /**
     * PIR wake needs udf.screen_attr.pir_wake equal to 1. Each missing level gives false; a parse
     * error in ext_attrs is not caught here.
     */
    public static boolean isSupportPirWake(DeviceItem deviceItem) {
        if (deviceItem == null)
            return false;
        if (!TextUtils.isEmpty(deviceItem.ext_attrs)) {
            JSONObject jsonObject = JSON.parseObject(deviceItem.ext_attrs);
            if (jsonObject != null) {
                if (jsonObject.containsKey("udf")) {
                    JSONObject udfJson = jsonObject.getJSONObject("udf");
                    if (udfJson == null) return false;
                    if (udfJson.containsKey("screen_attr")) {
                        JSONObject screen_attr = udfJson.getObject("screen_attr", JSONObject.class);
                        if (screen_attr == null) return false;
                        if (screen_attr.containsKey("pir_wake")) {
                            int support_new_app = screen_attr.getInteger("pir_wake");
                            return support_new_app == 1;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Defaults to true: a null item, empty ext_attrs, a missing udf or key, or a parse error all
     * answer true. Only an explicit udf.petfeeder_radius other than "1" turns it off.
     */
    public static boolean isSupportRoundCam(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return true;
        }

        if (TextUtils.isEmpty(deviceItem.ext_attrs)) {
            return true;
        }

        try {
            JSONObject jsonObject = JSON.parseObject(deviceItem.ext_attrs);
            if (jsonObject != null && jsonObject.containsKey("udf") && jsonObject.getJSONObject("udf") != null) {
                JSONObject udf = jsonObject.getJSONObject("udf");
                if (udf.containsKey("petfeeder_radius")) {
                    String value = udf.getString("petfeeder_radius");
                    return StringUtils.equalsIgnoreCase(value, "1");
                }
            }
        } catch (Exception e) {
            TGLog.e(TAG, "petfeeder_radius error: " + e.getMessage());
        }
        return true;
    }

    /**
     * SIM switching needs udf.sim_switch equal to 1; every missing level and any parse error gives
     * false.
     */
    public static boolean isSupportSimSwitch(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        if (StringUtils.isEmpty(deviceItem.ext_attrs)) {
            return false;
        }

        try {
            JSONObject extAttrsJson = JSON.parseObject(deviceItem.ext_attrs);
            if (extAttrsJson == null) {
                return false;
            }

            if (!extAttrsJson.containsKey("udf")) {
                return false;
            }

            JSONObject udfJson = extAttrsJson.getJSONObject("udf");
            if (udfJson == null) {
                return false;
            }

            if (!udfJson.containsKey("sim_switch")) {
                return false;
            }

            int lampCtrol = udfJson.getIntValue("sim_switch");
            return lampCtrol == 1;
        } catch (Exception ignored) {

        }

        return false;
    }

    public static boolean isSupportSoundDetect(DeviceItem deviceItem) {
        return deviceItem != null && SoundLightAlarmCapabilityParser.isSupportSoundDetect(deviceItem.ext_attrs);
    }

    public static boolean isSupportSoundLightAlarm(DeviceItem deviceItem) {
        return deviceItem != null && SoundLightAlarmCapabilityParser.hasSoundLightAlarm(deviceItem.ext_attrs);
    }

    /**
     * Tease support reads the udf key "teasie_pet" and requires "1".
     */
    public static boolean isSupportTease(DeviceItem deviceItem) {
        boolean result = false;
        if (deviceItem == null || TextUtils.isEmpty(deviceItem.ext_attrs)) {
            return result;
        }

        try {
            JSONObject jsonObject = JSON.parseObject(deviceItem.ext_attrs);
            if (jsonObject != null && jsonObject.containsKey("udf") && jsonObject.getJSONObject("udf") != null) {
                JSONObject udf = jsonObject.getJSONObject("udf");
                if (udf.containsKey("teasie_pet")) {
                    String value = udf.getString("teasie_pet");
                    result = StringUtils.equalsIgnoreCase(value, "1");
                }
            }
        } catch (Exception e) {
            TGLog.e(TAG, "ptz_ex error: " + e.getMessage());
        }
        return result;
    }

    /**
     * Builds DeviceCapAIs from the AI ability string of the basic response and asks it; a null
     * response or an empty string gives false.
     */
    public static boolean isSupportTumble(DeviceItem deviceItem) {
        if (deviceItem == null || deviceItem.deviceBasicResp == null || StringUtils.isEmpty(deviceItem.deviceBasicResp.getAiAbilities())) {
            return false;
        }

        DeviceCapAIs deviceCapAIs = new DeviceCapAIs(deviceItem.deviceBasicResp.getAiAbilities());
        return deviceCapAIs.isSupportTumble();
    }

    /**
     * Universal PTZ reads udf.ptz_ex and requires "1"; isSupportPTZ and isSupportC19PtzDevice
     * build on this.
     */
    public static boolean isSupportUniversalPtz(DeviceItem deviceItem) {
        boolean result = false;
        if (deviceItem == null || TextUtils.isEmpty(deviceItem.ext_attrs)) {
            return result;
        }

        try {
            JSONObject jsonObject = JSON.parseObject(deviceItem.ext_attrs);
            if (jsonObject != null && jsonObject.containsKey("udf") && jsonObject.getJSONObject("udf") != null) {
                JSONObject udf = jsonObject.getJSONObject("udf");
                if (udf.containsKey("ptz_ex")) {
                    String value = udf.getString("ptz_ex");
                    result = StringUtils.equalsIgnoreCase(value, "1");
                }
            }
        } catch (Exception e) {
            TGLog.e(TAG, "ptz_ex error: " + e.getMessage());
        }
        return result;
    }

    public static boolean isSupportVehicleDetect(DeviceItem deviceItem) {
        return deviceItem != null && SoundLightAlarmCapabilityParser.isSupportVehicleDetect(deviceItem.ext_attrs);
    }

    /**
     * Voice petting reads udf.voice_petting and requires "1".
     */
    public static boolean isSupportVoicePet(DeviceItem deviceItem) {
        boolean result = false;
        if (deviceItem == null || TextUtils.isEmpty(deviceItem.ext_attrs)) {
            return result;
        }

        try {
            JSONObject jsonObject = JSON.parseObject(deviceItem.ext_attrs);
            if (jsonObject != null && jsonObject.containsKey("udf") && jsonObject.getJSONObject("udf") != null) {
                JSONObject udf = jsonObject.getJSONObject("udf");
                if (udf.containsKey("voice_petting")) {
                    String value = udf.getString("voice_petting");
                    result = StringUtils.equalsIgnoreCase(value, "1");
                }
            }
        } catch (Exception e) {
            TGLog.e(TAG, "ptz_ex error: " + e.getMessage());
        }
        return result;
    }

    /**
     * Shared devices never get water control, even when the feature says they support it.
     * Otherwise the feature flag wins, and the udf flag is the fallback.
     */
    public static boolean isSupportWater(DeviceItem deviceItem, DeviceFeature deviceFeature) {
        if (deviceItem == null && deviceFeature == null) {
            return false;
        }

        if (deviceItem != null && deviceItem.isShare()) {
            return false;
        }

        if (deviceFeature != null && deviceFeature.supportWaterFeed) {
            return true;
        }

        return isSupportWaterFeed(deviceItem);
    }

    /**
     * Water feed needs udf.support_waterfeed equal to 1; a parse error in ext_attrs is not caught
     * here.
     */
    public static boolean isSupportWaterFeed(DeviceItem deviceItem) {
        if (deviceItem == null)
            return false;
        if (!TextUtils.isEmpty(deviceItem.ext_attrs)) {
            JSONObject jsonObject = JSON.parseObject(deviceItem.ext_attrs);
            if (jsonObject != null) {
                if (jsonObject.containsKey("udf")) {
                    JSONObject udfJson = jsonObject.getJSONObject("udf");
                    if (udfJson == null) return false;
                    if (udfJson.containsKey("support_waterfeed")) {
                        int support_waterfeed = udfJson.getInteger("support_waterfeed");
                        return support_waterfeed == 1;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * attrs "category" must equal "trailcam", ignoring case.
     */
    public static boolean isTrailcam(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        if (deviceItem.attrs == null) {
            return false;
        }

        return isContains(deviceItem.attrs, "category", "trailcam");
    }

    /**
     * Rotated-video support reads udf.support_video_rotation and requires "1"; isShouldSoftDecoder
     * depends on it.
     */
    public static boolean isVerticalDevice(@Nullable DeviceItem deviceItem) {
        boolean result = false;
        if (deviceItem == null || TextUtils.isEmpty(deviceItem.ext_attrs)) {
            return result;
        }

        try {
            JSONObject jsonObject = JSON.parseObject(deviceItem.ext_attrs);
            if (jsonObject != null && jsonObject.containsKey("udf") && jsonObject.getJSONObject("udf") != null) {
                JSONObject udf = jsonObject.getJSONObject("udf");
                if (udf.containsKey("support_video_rotation")) {
                    String value = udf.getString("support_video_rotation");
                    result = StringUtils.equalsIgnoreCase(value, "1");
                }
            }
        } catch (Exception e) {
            TGLog.e(TAG, "isMustImageCrop error: " + e.getMessage());
        }
        return result;
    }

    /**
     * Needs the settings mode to contain "dsj" and the firmware id to contain the fixed firmware
     * marker, both compared in lower case. Any null or empty input gives false.
     */
    public static boolean isVoiceMan(DeviceItem deviceItem, DeviceSettingsInfo deviceSettingsInfo) {
        return deviceItem != null
                && deviceSettingsInfo != null
                && !com.blankj.utilcode.util.StringUtils.isEmpty(deviceSettingsInfo.mode)
                && !com.blankj.utilcode.util.StringUtils.isEmpty(deviceItem.firmware_id)
                && deviceSettingsInfo.mode.toLowerCase().contains("dsj")
                && deviceItem.firmware_id.toLowerCase().contains("Cenlux/Whycci".toLowerCase());
    }

    public static boolean isWifiDevice(@Nullable DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.isWifiDevice();
    }

    /**
     * Devices whose type DeviceTypeHelper reports as having a SIM card are the ones that must
     * sleep.
     */
    public static boolean mustSleep(DeviceItem deviceItem) {
        return deviceItem != null && deviceItem.device_type != null && DeviceTypeHelper.hasSimCard(deviceItem.device_type);
    }

    /**
     * Card video explicitly disabled short-circuits to true. Otherwise the whole abilities string
     * is lower-cased and "recordconf" must equal "no-media". Null abilities gives false, and
     * malformed abilities JSON is not caught here.
     */
    public static boolean noSdcard(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        if (deviceItem.disable_card_video) {
            return true;
        }

        if (deviceItem.abilities == null) {
            return false;
        }

        JSONObject jsonObject = JSON.parseObject(deviceItem.abilities.toLowerCase());
        if (jsonObject != null) {
            String recordConf = jsonObject.getString("recordconf");
            return StringUtils.equalsIgnoreCase("no-media", recordConf);
        }
        return false;
    }

    public static boolean onlyAudioAndPicture(String attrs) {
        return isContains(attrs, "service", "audio-pic");
    }

    public static boolean onlyPicture(String attrs) {
        return isContains(attrs, "service", "only-pic");
    }

    /**
     * A direct dual live connection is needed only for a low-power device that also composes two
     * channels.
     */
    public static boolean requiresDirectDualLiveConnection(DeviceItem deviceItem) {
        return isLowPowerDevice(deviceItem) && supportMultiChannels(deviceItem);
    }

    /**
     * Locale.ROOT keeps lower-casing independent of the user's language settings; null becomes ""
     * so callers can call contains directly.
     */
    @NotNull
    private static String safeLowerCase(@Nullable String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT);
    }

    /**
     * Shows the ad only for IPC-category devices that are not four-, three- or two-channel
     * composites, not KLM companion devices, and not feeders. A null item gives false at the first
     * check.
     */
    public static boolean showMessageDetailAd(DeviceItem deviceItem) {
        return isIPCDevice(deviceItem == null ? null : deviceItem.attrs) &&
                !supportFourWayChannels(deviceItem) &&
                !supportMultiChannels(deviceItem) &&
                !supportThreeWayChannels(deviceItem) &&
                !isReadCompanionDevice(deviceItem) &&
                !isFeedDevice(deviceItem);
    }

    /**
     * Abilities are lower-cased before parsing, so the key is "multichannels" and the value must
     * be "4-composed".
     */
    public static boolean supportFourWayChannels(DeviceItem deviceItem) {

        if (deviceItem == null || StringUtils.isEmpty(deviceItem.abilities)) {
            return false;
        }

        JSONObject jsonObject = JSON.parseObject(deviceItem.abilities.toLowerCase());
        if (jsonObject != null) {
            String multiChannels = jsonObject.getString("multichannels");
            return com.blankj.utilcode.util.StringUtils.equalsIgnoreCase("4-composed", multiChannels);
        }

        return false;
    }

    /**
     * Two channels come either from abilities multichannels "2-composed" or from the item's
     * category "ipc-2ch", tested in that order; a "3-composed" or "4-composed" value does not
     * count here.
     */
    public static boolean supportMultiChannels(DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        if (!com.blankj.utilcode.util.StringUtils.isEmpty(deviceItem.abilities)) {
            JSONObject jsonObject = JSON.parseObject(deviceItem.abilities.toLowerCase());
            if (jsonObject != null) {
                String multiChannels = jsonObject.getString("multichannels");
                if (com.blankj.utilcode.util.StringUtils.equalsIgnoreCase("2-composed", multiChannels)) {
                    return true;
                }
            }
        }

        String category = deviceItem.getCategory();
        if (!com.blankj.utilcode.util.StringUtils.isEmpty(category)) {
            return com.blankj.utilcode.util.StringUtils.equalsIgnoreCase("ipc-2ch", category);
        }

        return false;
    }

    public static boolean supportThreeWayChannels(DeviceItem deviceItem) {

        if (deviceItem == null || com.blankj.utilcode.util.StringUtils.isEmpty(deviceItem.abilities)) {
            return false;
        }

        JSONObject jsonObject = JSON.parseObject(deviceItem.abilities.toLowerCase());
        if (jsonObject != null) {
            String multiChannels = jsonObject.getString("multichannels");
            return com.blankj.utilcode.util.StringUtils.equalsIgnoreCase("3-composed", multiChannels);
        }

        return false;
    }

    /**
     * AI cloud storage support is the aiStorageType string "ai_app_storage", matched exactly.
     */
    public static boolean supportsAiCloudStorageService(@Nullable DeviceItem deviceItem) {
        return deviceItem != null && TextUtils.equals("ai_app_storage", deviceItem.aiStorageType);
    }

    public static boolean supportsAiSummaryService(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        IconEntranceBean service = deviceItem.findService("CLOUD_SERVICE_AI_SUMMARY");

        return service != null;
    }

    /**
     * Chat claw needs the claw entry chosen by device class and a matching claw type value:
     * "ai_claw" for 4G IPC or feeder devices, "camera_claw" otherwise. An entry alone is not
     * enough.
     */
    public static boolean supportsChatClawService(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        boolean isAiDevice = is4gIpcOrFeedDevice(deviceItem);
        IconEntranceBean clawService = deviceItem.findService(
                isAiDevice ? "CLOUD_SERVICE_AI_CLAW" : "CLOUD_SERVICE_WX_CLAW"
        );
        String expectedClawType = isAiDevice
                ? "ai_claw"
                : "camera_claw";
        return clawService != null
                && TextUtils.equals(expectedClawType, deviceItem.getDeviceCameraClawTypeValue());
    }

    /**
     * Independent of device class: needs the WX claw entry and a claw type value of exactly
     * "wxclaw".
     */
    public static boolean supportsWxClawService(@Nullable DeviceItem deviceItem) {
        if (deviceItem == null) {
            return false;
        }

        IconEntranceBean clawService = deviceItem.findService("CLOUD_SERVICE_WX_CLAW");

        return clawService != null
                && TextUtils.equals("wxclaw", deviceItem.getDeviceCameraClawTypeValue());
    }
}
