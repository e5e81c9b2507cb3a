package com.tg.data;

import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

import com.tg.data.bean.TrackBean;
import com.tg.data.bean.TrackBean_;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceItem_;
import com.tg.data.bean.MessageFilter;
import com.tg.data.bean.MessageFilter_;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;
import com.tg.data.http.entity.OsdItem;
import com.tg.data.http.entity.OsdItem_;
import com.tg.data.http.entity.GetOsdRespBean;
import com.tg.data.http.entity.GetOsdRespBean_;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeature_;

/**
 * The ObjectBox model of the data layer: devices, their settings, features, message filters,
 * cruise tracks and OSD configurations.
 * Entity and property ids agree with the *_ classes; uids are fixed per name.
 */
public class MyObjectBox {

    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(TrackBean_.__INSTANCE);
        builder.entity(DeviceItem_.__INSTANCE);
        builder.entity(MessageFilter_.__INSTANCE);
        builder.entity(DeviceSettingsInfo_.__INSTANCE);
        builder.entity(OsdItem_.__INSTANCE);
        builder.entity(GetOsdRespBean_.__INSTANCE);
        builder.entity(DeviceFeature_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.lastEntityId(7, 1218515750754155150L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        buildTrackBean(modelBuilder);
        buildDeviceItem(modelBuilder);
        buildMessageFilter(modelBuilder);
        buildDeviceSettingsInfo(modelBuilder);
        buildOsdItem(modelBuilder);
        buildGetOsdRespBean(modelBuilder);
        buildDeviceFeature(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildTrackBean(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("TrackBean");
        entityBuilder.id(1, 2235163448379419432L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.lastPropertyId(8, 1456533653042294349L);

        entityBuilder.property("id", PropertyType.Long).id(1, 3529050500471825267L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("uuid", PropertyType.String).id(2, 1662652174264403439L);
        entityBuilder.property("act", PropertyType.Int).id(3, 1465079556317994619L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("track_no", PropertyType.Int).id(4, 1525315587214599834L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("n_psp", PropertyType.Int).id(5, 3677592180221766164L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("name", PropertyType.String).id(6, 4352038712293301423L);
        entityBuilder.property("prePosition", PropertyType.String).id(7, 1820831671732555394L);
        entityBuilder.property("track", PropertyType.Int).id(8, 1456533653042294349L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

    private static void buildDeviceItem(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DeviceItem");
        entityBuilder.id(2, 4482499989825441416L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.lastPropertyId(71, 1269571906045592372L);

        entityBuilder.property("id", PropertyType.Long).id(1, 1909417913404515444L)
                .flags(PropertyFlags.ID | PropertyFlags.ID_SELF_ASSIGNABLE);
        entityBuilder.property("uuid", PropertyType.String).id(2, 3932811647372957015L);
        entityBuilder.property("name", PropertyType.String).id(3, 4562729590975745718L);
        entityBuilder.property("device_type", PropertyType.String).id(4, 2166840823059927753L);
        entityBuilder.property("image_path", PropertyType.String).id(5, 1885713615838943936L);
        entityBuilder.property("p2p_id", PropertyType.String).id(6, 4104516786370229105L);
        entityBuilder.property("p2p_platform", PropertyType.String).id(7, 3826968268343750411L);
        entityBuilder.property("p2p_type", PropertyType.String).id(8, 2213668619280304811L);
        entityBuilder.property("password", PropertyType.String).id(9, 3647113909768141914L);
        entityBuilder.property("des_key", PropertyType.String).id(10, 4339335141038941214L);
        entityBuilder.property("firmware_id", PropertyType.String).id(11, 1158724680814274296L);
        entityBuilder.property("current_version", PropertyType.String).id(12, 4265945227253069850L);
        entityBuilder.property("current_version_code", PropertyType.String).id(13, 1553142985765155010L);
        entityBuilder.property("timezone", PropertyType.String).id(14, 3760183810421253090L);
        entityBuilder.property("attrs", PropertyType.String).id(15, 2002901730250558628L);
        entityBuilder.property("abilities", PropertyType.String).id(16, 1965135578022897626L);
        entityBuilder.property("ext_attrs", PropertyType.String).id(17, 2242059899925247326L);
        entityBuilder.property("iccid", PropertyType.String).id(18, 3821475670132007118L);
        entityBuilder.property("start_time", PropertyType.Long).id(19, 1444268010739377660L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("update_status", PropertyType.String).id(20, 3845163644384480429L);
        entityBuilder.property("tg_relay", PropertyType.String).id(21, 2196882641431032201L);
        entityBuilder.property("tgwebrtc2", PropertyType.String).id(22, 1936899054660035867L);
        entityBuilder.property("connect_way", PropertyType.String).id(23, 3588273224705805685L);
        entityBuilder.property("country", PropertyType.String).id(24, 4150500948896779477L);
        entityBuilder.property("city", PropertyType.String).id(25, 4211182335965639381L);
        entityBuilder.property("countryCode", PropertyType.String).id(26, 4292124292348278597L);
        entityBuilder.property("category", PropertyType.String).id(27, 1314568028432001219L);
        entityBuilder.property("foreignServiceHook", PropertyType.String).id(28, 3856049426950150875L);
        entityBuilder.property("foreign_iccid_notice", PropertyType.String).id(29, 4434329587899130220L);
        entityBuilder.property("aiStorageType", PropertyType.String).id(30, 2260171144291675440L);
        entityBuilder.property("deviceCameraClawTypeValue", PropertyType.String).id(31, 3854915371302715214L);
        entityBuilder.property("spName", PropertyType.String).id(32, 4299816781507165454L);
        entityBuilder.property("orderUrl", PropertyType.String).id(33, 3520588781403987570L);
        entityBuilder.property("mode", PropertyType.String).id(34, 1489121169199827005L);
        entityBuilder.property("orderId", PropertyType.Int).id(35, 1155898055783540391L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("is_online", PropertyType.Int).id(36, 1824999310231020319L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("is_open", PropertyType.Int).id(37, 4378832716774098769L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("is_upgrade", PropertyType.Int).id(38, 1379111014859193656L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("bind_type", PropertyType.Int).id(39, 1970402466133889527L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("actived", PropertyType.Int).id(40, 4484380437614670837L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("gps_model", PropertyType.Int).id(41, 3801121576916552342L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("preconnect", PropertyType.Int).id(42, 4105629636851787986L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("qoe", PropertyType.Int).id(43, 3636858614876826259L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("low_battery", PropertyType.Int).id(44, 4361848072396329741L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("charging", PropertyType.Int).id(45, 4242280005200501165L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("sdFullTag", PropertyType.Int).id(46, 4427662429098272791L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("hdFullTag", PropertyType.Int).id(47, 1219033307133113793L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("upgradeStatus", PropertyType.Int).id(48, 4284683019473027919L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("unReadCount", PropertyType.Int).id(49, 3561356570686774195L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("itemType", PropertyType.Int).id(50, 1357551756366616250L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("notice", PropertyType.Int).id(51, 4543859604715239664L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("randomAd", PropertyType.Long).id(52, 1888513125087051708L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("showMsgCount", PropertyType.Int).id(53, 1751062988101905305L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("updated_at", PropertyType.Long).id(54, 1212381403620242500L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("callTime", PropertyType.Long).id(55, 1516953181960708254L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("lat", PropertyType.Double).id(56, 2078368326045645445L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("lng", PropertyType.Double).id(57, 3908366422298469337L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("speed", PropertyType.Double).id(58, 2110793617039340066L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("has_doorlock_pwd", PropertyType.Bool).id(59, 2096881757817780619L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("disable_card_video", PropertyType.Bool).id(60, 1385172035091602076L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("support_wxvoip", PropertyType.Bool).id(61, 1313286178162411643L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("suportWechat", PropertyType.Bool).id(62, 1642524879633565991L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("is_support_storage_service", PropertyType.Bool).id(63, 1298542320074173745L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("should_show_super_ai", PropertyType.Bool).id(64, 4393528790579596124L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("show_cloud_video", PropertyType.Bool).id(65, 4431114942288852236L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("haveStorage", PropertyType.Bool).id(66, 3980846043166437649L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("useServiceIcon", PropertyType.Bool).id(67, 1321588336952200491L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("useWifiActivityServiceIcon", PropertyType.Bool).id(68, 4471724129764896548L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("showSentry", PropertyType.Bool).id(69, 1356953503464691188L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("showUnRead", PropertyType.Bool).id(70, 1193673271184510842L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isLifeLongDevice", PropertyType.Bool).id(71, 1269571906045592372L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

    private static void buildMessageFilter(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("MessageFilter");
        entityBuilder.id(3, 2302715550513045723L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.lastPropertyId(3, 4093223270824499321L);

        entityBuilder.property("id", PropertyType.Long).id(1, 1337285877788686884L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("deviceId", PropertyType.Long).id(2, 1415563480953918355L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("filter", PropertyType.String).id(3, 4093223270824499321L);
        entityBuilder.entityDone();
    }

    private static void buildDeviceSettingsInfo(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DeviceSettingsInfo");
        entityBuilder.id(4, 1449602960622686745L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.lastPropertyId(66, 3739530976594673314L);

        entityBuilder.property("id", PropertyType.Long).id(1, 1534772333736691282L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("deviceID", PropertyType.Long).id(2, 3555436357356572405L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("current_version_code", PropertyType.String).id(3, 2171017581526035324L);
        entityBuilder.property("firmware_id", PropertyType.String).id(4, 4268005045857365970L);
        entityBuilder.property("uuid", PropertyType.String).id(5, 4041162432040268256L);
        entityBuilder.property("free", PropertyType.Int).id(6, 4417128821173668439L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("total", PropertyType.Int).id(7, 3764519350200318697L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mode", PropertyType.String).id(8, 4355006985863917432L);
        entityBuilder.property("version", PropertyType.String).id(9, 4539152866678910308L);
        entityBuilder.property("vendor", PropertyType.String).id(10, 2120915626097618289L);
        entityBuilder.property("envMode", PropertyType.Int).id(11, 1401825711735424895L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("quality", PropertyType.Int).id(12, 3952733059198767277L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("recordType", PropertyType.Int).id(13, 3516022575862671617L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("videoMode", PropertyType.Int).id(14, 4077053815872075192L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("timezone", PropertyType.String).id(15, 1720669749636880078L);
        entityBuilder.property("nightVision", PropertyType.Int).id(16, 4253563830510124318L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("autoTracking", PropertyType.Int).id(17, 3929332685956849464L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("doubleLightMode", PropertyType.Int).id(18, 3640096344669274251L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("doubleLight", PropertyType.Int).id(19, 3870949614088961158L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("cloudResolution", PropertyType.Int).id(20, 3984855996280236000L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("microphoneOn", PropertyType.Int).id(21, 3750129642417669895L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("buzzerOn", PropertyType.Int).id(22, 3663493597729849187L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("updated_at", PropertyType.Long).id(23, 3782524622655518363L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("sleepTime", PropertyType.Long).id(24, 1230468494675103054L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("areaAlarmPlanTime", PropertyType.String).id(25, 4092401236668921362L);
        entityBuilder.property("sensitivityLevel", PropertyType.Int).id(26, 3739715755915575034L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("carParkingMonitoringSensitivityLevel", PropertyType.Int).id(27, 2020228994580828994L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("device_type", PropertyType.String).id(28, 2296936749329882387L);
        entityBuilder.property("batteryPower", PropertyType.Int).id(29, 2187410583538604136L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("recordStream", PropertyType.Byte).id(30, 1489056303514843037L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("max_awake_time", PropertyType.Int).id(31, 1645882521064959370L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("speakerVolume", PropertyType.Int).id(32, 1927441970220808297L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("micVolume", PropertyType.Int).id(33, 3934401057847652295L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("pir", PropertyType.Int).id(34, 3594224950168986243L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("alarmLightOn", PropertyType.Int).id(35, 4078194781687085279L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("ledStatusOn", PropertyType.Int).id(36, 1517440850044797808L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("aiMask", PropertyType.Int).id(37, 2299535293472027483L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("aiOn", PropertyType.Int).id(38, 1940255656856329997L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("zoomPos", PropertyType.Float).id(39, 3686031482687711622L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("doubleLightNight", PropertyType.Int).id(40, 2134930824990070074L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("sensitivity", PropertyType.Int).id(41, 3943085705963261707L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isSupportPresetPoint", PropertyType.Bool).id(42, 4310431287633055369L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isDefenceAudioClosed", PropertyType.Bool).id(43, 4130725507822003654L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("motionDetect", PropertyType.ByteVector).id(44, 1878295814555578916L);
        entityBuilder.property("motionDetect1", PropertyType.ByteVector).id(45, 2200904602431453897L);
        entityBuilder.property("motionDetect2", PropertyType.ByteVector).id(46, 3923574828797312100L);
        entityBuilder.property("motionDetect3", PropertyType.ByteVector).id(47, 4139248946319144761L);
        entityBuilder.property("bodyDetectionFrame", PropertyType.Int).id(48, 2096461858579010032L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportTemper", PropertyType.Bool).id(49, 3532031219696047983L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportHumidity", PropertyType.Bool).id(50, 3874556943305451332L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("zoomPos2", PropertyType.Float).id(51, 4137150271666856903L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("zoomPos3", PropertyType.Float).id(52, 1760644727923506495L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("zoomPos4", PropertyType.Float).id(53, 3678190093436045694L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("quality2", PropertyType.Int).id(54, 1255363217789797773L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("quality3", PropertyType.Int).id(55, 1392794339573428239L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("quality4", PropertyType.Int).id(56, 1234175242387262522L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("noMedia", PropertyType.Bool).id(57, 4425132492630837965L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("maxPresetPoint", PropertyType.Int).id(58, 3856382482583774308L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("maxTracks", PropertyType.Int).id(59, 2063422763586882998L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("tracksType", PropertyType.Int).id(60, 1590147032704755748L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("orderId", PropertyType.Int).id(61, 3785075907460857460L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("deviceBroadcast", PropertyType.Int).id(62, 3498038986555968021L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("signalLevel", PropertyType.Int).id(63, 2258260454881475594L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("batteryLevel", PropertyType.Int).id(64, 2083310185891485529L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("waterLevelMonitoringOpened", PropertyType.Bool).id(65, 4433327461902271746L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("timeLapseRecordOn", PropertyType.Int).id(66, 3739530976594673314L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

    private static void buildOsdItem(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("OsdItem");
        entityBuilder.id(5, 1512673997022271326L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.lastPropertyId(11, 1629450672436440559L);

        entityBuilder.property("id", PropertyType.Long).id(1, 1717179206547462269L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("uuid", PropertyType.String).id(2, 3950765540808381630L);
        entityBuilder.property("itemId", PropertyType.Short).id(3, 1520608466870711929L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("flags", PropertyType.Short).id(4, 2019103172005483189L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("type", PropertyType.Int).id(5, 4232456763367085239L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("pos", PropertyType.Int).id(6, 1531137643588851019L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("x", PropertyType.Short).id(7, 1259653709617896777L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("y", PropertyType.Short).id(8, 2149198771184701402L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("alignment", PropertyType.Byte).id(9, 1328063601672474658L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("len", PropertyType.Int).id(10, 1419952884394377610L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("text", PropertyType.String).id(11, 1629450672436440559L);
        entityBuilder.entityDone();
    }

    private static void buildGetOsdRespBean(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("GetOsdRespBean");
        entityBuilder.id(6, 1573861598487579982L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.lastPropertyId(10, 3670013669566019510L);

        entityBuilder.property("id", PropertyType.Long).id(1, 3799806927831468505L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("uuid", PropertyType.String).id(2, 1747764212114183112L);
        entityBuilder.property("fSupportedTypes", PropertyType.Int).id(3, 4414507924075544993L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("eCharEncoding", PropertyType.Int).id(4, 4459059554874674685L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("nMaxTextLength", PropertyType.Int).id(5, 1240409414506318039L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("nMaxOsdItems", PropertyType.Int).id(6, 3953248557444037635L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("nItems", PropertyType.Int).id(7, 1786961155399796668L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("open", PropertyType.Int).id(8, 2180983193683228032L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("txtIndex", PropertyType.Int).id(9, 4340919499315227993L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("text", PropertyType.String).id(10, 3670013669566019510L);
        entityBuilder.entityDone();
    }

    private static void buildDeviceFeature(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DeviceFeature");
        entityBuilder.id(7, 1218515750754155150L);
        entityBuilder.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        entityBuilder.lastPropertyId(105, 1249296916207495919L);

        entityBuilder.property("id", PropertyType.Long).id(1, 2261437617593798980L)
                .flags(PropertyFlags.ID);
        entityBuilder.property("uuid", PropertyType.String).id(2, 4277612564675821458L);
        entityBuilder.property("autoTracking", PropertyType.Bool).id(3, 3567162073298813614L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("watchPos", PropertyType.Bool).id(4, 2240480322227477279L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("dayNight", PropertyType.Bool).id(5, 1858258994704973975L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("doubleLight", PropertyType.Bool).id(6, 4598546220279455392L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("doubleLightDim", PropertyType.Bool).id(7, 1280576687597602137L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("doubleLightTimer", PropertyType.Bool).id(8, 4326165719652684915L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportMicrophone", PropertyType.Bool).id(9, 2012253642597296972L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportBuzzer", PropertyType.Bool).id(10, 4187642286929449809L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportBuzzerMode", PropertyType.String).id(11, 3672728673661082612L);
        entityBuilder.property("supportMotionDetect", PropertyType.Bool).id(12, 1477483841259246947L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportCapDefence", PropertyType.Bool).id(13, 3510565699123619282L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportZoom", PropertyType.Bool).id(14, 4107037969483514141L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("support2Lenses", PropertyType.Bool).id(15, 3543098536786260561L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("zoomMode", PropertyType.String).id(16, 1154249965377572102L);
        entityBuilder.property("supportCloseDevice", PropertyType.Bool).id(17, 3814691324503790852L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportAlarmBell", PropertyType.Bool).id(18, 1756127128420230307L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportPbrate", PropertyType.Bool).id(19, 4114768153763740250L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportAlarmTone", PropertyType.Bool).id(20, 2226234221286403034L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportDetectZone", PropertyType.Bool).id(21, 1735200443922352898L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportDetectZoneVisible", PropertyType.Bool).id(22, 4260156072949975542L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportMultiChannels", PropertyType.Bool).id(23, 1811183814991829859L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportThreeWayChannels", PropertyType.Bool).id(24, 4328896058684394435L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportFourWayChannels", PropertyType.Bool).id(25, 1546292577713931893L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isDriveRec", PropertyType.Bool).id(26, 1918105386986964012L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isSupportCarParkingMonitor", PropertyType.Bool).id(27, 4345867932863138810L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isSupportSettingCarParkingMonitor", PropertyType.Bool).id(28, 1550411420941729860L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("recordConf", PropertyType.Bool).id(29, 2181380356175125825L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportTimeLapse", PropertyType.Bool).id(30, 4501211134497163921L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportSpeaker", PropertyType.Bool).id(31, 1509248251685012971L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportSpeakerTune", PropertyType.Bool).id(32, 1609441840874356914L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportMicrophoneTune", PropertyType.Bool).id(33, 4387111854615547223L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportAlarmLight", PropertyType.Bool).id(34, 1754740287510477258L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportPIR", PropertyType.Bool).id(35, 1982712121389797392L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportStatusLed", PropertyType.Bool).id(36, 3496009475663264890L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportFHD", PropertyType.Bool).id(37, 3900998021062185382L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportResolutionsData", PropertyType.String).id(38, 1578462905041618918L);
        entityBuilder.property("supportAiSwitch", PropertyType.Bool).id(39, 3727344727697244621L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportDormant", PropertyType.Bool).id(40, 3509218398764097587L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isBatteryCam", PropertyType.Bool).id(41, 3655627690827991377L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportMicrophoneMuteable", PropertyType.Bool).id(42, 1336941871811747046L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportIpConfig", PropertyType.Bool).id(43, 1228249557689131072L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportTemper", PropertyType.Bool).id(44, 1881723248745970016L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportHumidity", PropertyType.Bool).id(45, 1675160010972207248L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportPTZ", PropertyType.Bool).id(46, 4124211302787761024L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportPTZ2", PropertyType.Bool).id(47, 2189904900883435860L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportPTZ3", PropertyType.Bool).id(48, 2053635581495479353L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportPTZ4", PropertyType.Bool).id(49, 3648536647866705411L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("zoomPos", PropertyType.Float).id(50, 4459208312546391447L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("currentPlayer", PropertyType.Int).id(51, 4502800927615549766L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("capDefence", PropertyType.String).id(52, 1292119431815640873L);
        entityBuilder.property("dayNightAuto", PropertyType.Bool).id(53, 3918677691802094319L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("capAI", PropertyType.String).id(54, 4071337505200569581L);
        entityBuilder.property("presetPos", PropertyType.Bool).id(55, 3930302189557304196L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("presetPos2", PropertyType.Bool).id(56, 2178020100660071271L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("ptzReset", PropertyType.Bool).id(57, 2194984156423318443L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("ptzReset2", PropertyType.Bool).id(58, 4279836888096844623L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("noShortcut", PropertyType.Bool).id(59, 3692390370482481702L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("cruise", PropertyType.Bool).id(60, 1239997632627468820L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("mfocus", PropertyType.Bool).id(61, 4575811246135867992L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("zoomMode2", PropertyType.String).id(62, 2012304268632893768L);
        entityBuilder.property("zoomMode3", PropertyType.String).id(63, 4403358092034649744L);
        entityBuilder.property("zoomMode4", PropertyType.String).id(64, 4318254760099131578L);
        entityBuilder.property("zoomPos2", PropertyType.Float).id(65, 1663351162539592455L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("zoomPos3", PropertyType.Float).id(66, 3685276211969465745L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("zoomPos4", PropertyType.Float).id(67, 4029561677711421398L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("microphoneInfo", PropertyType.String).id(68, 1765665090113694041L);
        entityBuilder.property("orientation", PropertyType.Int).id(69, 2108794268552058692L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("orientation2", PropertyType.Int).id(70, 1274545444666713781L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("lightId", PropertyType.Int).id(71, 3882005081894105320L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("lightFMask", PropertyType.Int).id(72, 4572045185453131206L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("lightOn", PropertyType.Bool).id(73, 4097476532350217403L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("lightMode", PropertyType.Bool).id(74, 3781255654618086215L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("lightDelayShutdown", PropertyType.Bool).id(75, 1990193708051171248L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("lightIntensity", PropertyType.Byte).id(76, 3533403082312996474L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("rotateVideo", PropertyType.String).id(77, 3516400883393874661L);
        entityBuilder.property("noMedia", PropertyType.Bool).id(78, 3886196067854300005L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isAec", PropertyType.Bool).id(79, 1247227623002135585L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("recordFun", PropertyType.Byte).id(80, 1277793764895641388L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("screen", PropertyType.String).id(81, 1762005046953764709L);
        entityBuilder.property("supportDeviceBroadcast", PropertyType.Bool).id(82, 3579622040817904926L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportLocInPic", PropertyType.Bool).id(83, 4515317317507153211L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportLocInPic2", PropertyType.Bool).id(84, 1381601509445424849L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportLocInPic3", PropertyType.Bool).id(85, 3628986058611973233L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportLocInPic4", PropertyType.Bool).id(86, 1865882434502949683L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("audioFmt", PropertyType.String).id(87, 1577834427814275446L);
        entityBuilder.property("mimicTerocular", PropertyType.Int).id(88, 3494159108626489641L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("birdFeederRepeller", PropertyType.Int).id(89, 4365607723620233032L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("sdFullTag", PropertyType.Int).id(90, 1627702069262273014L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("hdFullTag", PropertyType.Int).id(91, 1353428167444934463L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("videocallchn", PropertyType.Int).id(92, 1505803271794242720L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isSupportPetVoice", PropertyType.Bool).id(94, 2280520337582514836L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("playbackEx", PropertyType.Bool).id(95, 3523649823870937072L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("captureWidth", PropertyType.Int).id(96, 4408420853952680398L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("captureHeight", PropertyType.Int).id(97, 1978763229089430125L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("codecType", PropertyType.String).id(98, 4519867951925083013L);
        entityBuilder.property("isSupportLampSetting", PropertyType.Bool).id(99, 1510969719393642265L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("alltiMeWork", PropertyType.Bool).id(100, 3597908475720630924L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("recordForm", PropertyType.Int).id(101, 1845442726288338044L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("recordUntil", PropertyType.Int).id(102, 1741485008201341461L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isSDStorageDetailShowing", PropertyType.Bool).id(103, 3809040017802970942L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportTease", PropertyType.Bool).id(104, 3741360665575945432L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("supportWaterFeed", PropertyType.Bool).id(105, 1249296916207495919L)
                .flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
    }

}
