/*
 * Describes the FirmwareUpgrade entity to ObjectBox: its names and entity id, plus nine stored
 * properties covering device id and uuid, progress, status, two timestamps and target and real
 * version strings. It also holds the id property, an id getter and the cursor factory. Each
 * EntityInfo getter returns one of these constants, and the properties can be used to query
 * upgrade records.
 */
package com.tg.app.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "FirmwareUpgrade". Can be used for QueryBuilder and for referencing DB names.
 */
public final class FirmwareUpgrade_ implements EntityInfo<FirmwareUpgrade> {

    public static final String __DB_NAME = "FirmwareUpgrade";

    public static final int __ENTITY_ID = 2;

    public static final String __ENTITY_NAME = "FirmwareUpgrade";

    public static final Class<FirmwareUpgrade> __ENTITY_CLASS = FirmwareUpgrade.class;

    public static final CursorFactory<FirmwareUpgrade> __CURSOR_FACTORY = new FirmwareUpgradeCursor.Factory();

    @Internal
    static final FirmwareUpgradeIdGetter __ID_GETTER = new FirmwareUpgradeIdGetter();

    /**
     * Must be initialised before the Property fields that pass it as owner; placed later, it would
     * give them a null owner.
     */
    public static final FirmwareUpgrade_ __INSTANCE = new FirmwareUpgrade_();

    /**
     * Only this property passes the id flag, and __ID_PROPERTY points to it.
     */
    public static final Property<FirmwareUpgrade> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Property ids do not follow ordinals: ordinal 1 has id 5, ordinal 2 has id 2, ordinal 3 has
     * id 8, and the rest have 4, 9, 10, 11 and 12. A property's id therefore cannot be derived
     * from its position.
     */
    public static final Property<FirmwareUpgrade> deviceId =
            new Property<>(__INSTANCE, 1, 5, long.class, "deviceId");

    public static final Property<FirmwareUpgrade> progress =
            new Property<>(__INSTANCE, 2, 2, int.class, "progress");

    public static final Property<FirmwareUpgrade> created_at =
            new Property<>(__INSTANCE, 3, 8, long.class, "created_at");

    public static final Property<FirmwareUpgrade> status =
            new Property<>(__INSTANCE, 4, 4, int.class, "status");

    public static final Property<FirmwareUpgrade> updated_at =
            new Property<>(__INSTANCE, 5, 9, long.class, "updated_at");

    public static final Property<FirmwareUpgrade> targetVersion_no =
            new Property<>(__INSTANCE, 6, 10, String.class, "targetVersion_no");

    public static final Property<FirmwareUpgrade> realVersion_no =
            new Property<>(__INSTANCE, 7, 11, String.class, "realVersion_no");

    public static final Property<FirmwareUpgrade> deviceUuid =
            new Property<>(__INSTANCE, 8, 12, String.class, "deviceUuid");

    /**
     * Its order must match the ordinals 0 to 8 given in each constructor above.
     */
    @SuppressWarnings("unchecked")
    public static final Property<FirmwareUpgrade>[] __ALL_PROPERTIES = new Property[]{
            id,
            deviceId,
            progress,
            created_at,
            status,
            updated_at,
            targetVersion_no,
            realVersion_no,
            deviceUuid
    };

    public static final Property<FirmwareUpgrade> __ID_PROPERTY = id;

    @Override
    public Property<FirmwareUpgrade>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<FirmwareUpgrade> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<FirmwareUpgrade> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<FirmwareUpgrade> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<FirmwareUpgrade> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "FirmwareUpgrade";
    }

    /**
     * Matches __ENTITY_ID.
     */
    @Override
    public int getEntityId() {
        return 2;
    }

    @Internal
    public static final class FirmwareUpgradeIdGetter implements IdGetter<FirmwareUpgrade> {
        /**
         * Reads the id field directly, so that field must stay visible to this package.
         */
        @Override
        public long getId(FirmwareUpgrade object) {
            return object.id;
        }
    }
}
