package com.tg.app.bean;

import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;


/**
 * The ObjectBox model of the app store: firmware upgrades, reboots, thumbnails, Wi-Fi passwords,
 * preset points and the older settings cache.
 * Entity and property ids agree with the *_ classes; uids are fixed per name.
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(FirmwareUpgrade_.__INSTANCE);
        builder.entity(DeviceReboot_.__INSTANCE);
        builder.entity(LocalThumbnail_.__INSTANCE);
        builder.entity(WifiItem_.__INSTANCE);
        builder.entity(DevicePresetPoints_.__INSTANCE);
        builder.entity(DeviceSettingsInfo_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.lastEntityId(11, 3624264689640165670L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        buildFirmwareUpgrade(modelBuilder);
        buildDeviceSettingsInfo(modelBuilder);
        buildDeviceReboot(modelBuilder);
        buildLocalThumbnail(modelBuilder);
        buildWifiItem(modelBuilder);
        buildDevicePresetPoints(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildFirmwareUpgrade(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("FirmwareUpgrade");
        entityBuilder.id(2, 1880910967421475671L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.lastPropertyId(12, 2302128737167136690L);

        entityBuilder.property("id", PropertyType.Long).id(1, 3938862585639386608L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("deviceId", PropertyType.Long).id(5, 1656368372771825743L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("progress", PropertyType.Int).id(2, 1220820611972784976L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("created_at", PropertyType.Long).id(8, 3603699151795411443L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("status", PropertyType.Int).id(4, 3742082835975985726L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("updated_at", PropertyType.Long).id(9, 3746520914285421703L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("targetVersion_no", PropertyType.String).id(10, 4547040522152108753L);
        entityBuilder.property("realVersion_no", PropertyType.String).id(11, 1215695172434339152L);
        entityBuilder.property("deviceUuid", PropertyType.String).id(12, 2302128737167136690L);
        entityBuilder.entityDone();
    }

    private static void buildDeviceSettingsInfo(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DeviceSettingsInfo");
        entityBuilder.id(4, 2227359965852988257L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.lastPropertyId(48, 4358564064719515830L);

        entityBuilder.property("id", PropertyType.Long).id(21, 4389596703850497285L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("deviceID", PropertyType.Long).id(1, 1926151756163293467L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("current_version_code", PropertyType.String).id(2, 3981766012345447171L);
        entityBuilder.property("firmware_id", PropertyType.String).id(3, 1222500796132550224L);
        entityBuilder.property("uuid", PropertyType.String).id(4, 4363236793702542019L);
        entityBuilder.property("free", PropertyType.Int).id(5, 1645349281895839391L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("total", PropertyType.Int).id(6, 3774146237942658337L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mode", PropertyType.String).id(7, 1954795285338619715L);
        entityBuilder.property("version", PropertyType.String).id(8, 4592322197335325415L);
        entityBuilder.property("vendor", PropertyType.String).id(9, 4079174974130226088L);
        entityBuilder.property("envMode", PropertyType.Int).id(10, 1209963131053820154L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("quality", PropertyType.Int).id(11, 4156850327486389440L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("recordType", PropertyType.Int).id(12, 1400702810763575473L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("videoMode", PropertyType.Int).id(13, 3563593541492151266L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("timezone", PropertyType.String).id(14, 1422591477426931242L);
        entityBuilder.property("nightVision", PropertyType.Int).id(15, 1948474337787508517L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("autoTracking", PropertyType.Int).id(16, 1880456490557296547L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("doubleLightMode", PropertyType.Int).id(17, 4070645271173727539L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("doubleLight", PropertyType.Int).id(18, 2187730870242809792L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("cloudResolution", PropertyType.Int).id(22, 2117037133343159571L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("microphoneOn", PropertyType.Int).id(23, 1154982524190992632L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("timeLapseRecordOn", PropertyType.Int).id(46, 4269787668993890600L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("buzzerOn", PropertyType.Int).id(24, 4490272237036764402L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("updated_at", PropertyType.Long).id(20, 4296729856881330362L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("sleepTime", PropertyType.Long).id(25, 3860911065189181731L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("areaAlarmPlanTime", PropertyType.String).id(26, 1370478646230413703L);
        entityBuilder.property("sensitivityLevel", PropertyType.Int).id(29, 4361708745549876875L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("carParkingMonitoringSensitivityLevel", PropertyType.Int).id(47, 4545977587036103363L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("device_type", PropertyType.String).id(30, 1409103058084664556L);
        entityBuilder.property("batteryPower", PropertyType.Int).id(32, 3648156216847777151L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("recordStream", PropertyType.Bool).id(33, 3599295593405870297L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("max_awake_time", PropertyType.Int).id(34, 2204152692110603174L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("speakerVolume", PropertyType.Int).id(35, 4131993874444944753L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("pir", PropertyType.Int).id(36, 4003199712662275494L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("alarmLightOn", PropertyType.Int).id(37, 3756426815378600372L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("ledStatusOn", PropertyType.Int).id(38, 3515077653944009027L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("aiOn", PropertyType.Int).id(39, 4473954457714580265L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("zoomPos", PropertyType.Float).id(40, 1414682564876644316L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("doubleLightNight", PropertyType.Int).id(41, 2173212383084757908L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("sensitivity", PropertyType.Int).id(42, 4006321519752393986L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isSupportPresetPoint", PropertyType.Bool).id(43, 3922593343062090346L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isDefenceAudioClosed", PropertyType.Bool).id(44, 4122974495778768806L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("motionDetect", PropertyType.ByteVector).id(45, 3663483085399584711L);
        entityBuilder.property("bodyDetectionFrame", PropertyType.Int).id(48, 4358564064719515830L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

    private static void buildDeviceReboot(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DeviceReboot");
        entityBuilder.id(5, 2290818340607332024L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.lastPropertyId(5, 2293349753049414504L);

        entityBuilder.property("id", PropertyType.Long).id(4, 2171146626775514500L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("uuid", PropertyType.String).id(2, 3516293590938517649L);
        entityBuilder.property("createdAt", PropertyType.Long).id(5, 2293349753049414504L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

    private static void buildLocalThumbnail(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("LocalThumbnail");
        entityBuilder.id(7, 3765168812634158380L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.lastPropertyId(3, 3541065600002277684L);

        entityBuilder.property("id", PropertyType.Long).id(1, 3630678752886883775L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("uuid", PropertyType.String).id(2, 3720156655469000352L);
        entityBuilder.property("updatedAt", PropertyType.Long).id(3, 3541065600002277684L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

    private static void buildWifiItem(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("WifiItem");
        entityBuilder.id(8, 1485725518658658884L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.lastPropertyId(3, 4061304817394562523L);

        entityBuilder.property("id", PropertyType.Long).id(1, 2161793986111694699L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("uuid", PropertyType.String).id(2, 3654082960485559503L);
        entityBuilder.property("password", PropertyType.String).id(3, 4061304817394562523L);
        entityBuilder.entityDone();
    }

    private static void buildDevicePresetPoints(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DevicePresetPoints");
        entityBuilder.id(11, 3624264689640165670L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.lastPropertyId(8, 4535424454786085928L);

        entityBuilder.property("id", PropertyType.Long).id(1, 4234768166667365785L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("uuid", PropertyType.String).id(2, 4221453691480576654L);
        entityBuilder.property("flags", PropertyType.Int).id(3, 4003633507246705700L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("num", PropertyType.Int).id(4, 4331148255190426063L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("name", PropertyType.String).id(5, 1434435578729427727L);
        entityBuilder.property("x", PropertyType.Float).id(6, 2220252259611026086L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("y", PropertyType.Float).id(7, 4600875660788483862L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("z", PropertyType.Float).id(8, 4535424454786085928L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

}
