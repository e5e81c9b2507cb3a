package com.tg.app.bean;

import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;


/**
 * The ObjectBox model of the app store: firmware upgrades, reboots, thumbnails, Wi-Fi passwords,
 * and preset points.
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
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        modelBuilder.lastEntityId(11, 3624264689640165670L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        buildFirmwareUpgrade(modelBuilder);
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
