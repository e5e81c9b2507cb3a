/*
 * Describes the DeviceReboot entity to ObjectBox: its names and entity id, the three stored
 * properties id, uuid and createdAt, the id property, an id getter and the cursor factory. Each
 * EntityInfo getter returns one of these constants, and the properties can be used to query reboot
 * records.
 */
package com.tg.app.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "DeviceReboot". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DeviceReboot_ implements EntityInfo<DeviceReboot> {

    public static final String __DB_NAME = "DeviceReboot";

    public static final int __ENTITY_ID = 5;

    public static final String __ENTITY_NAME = "DeviceReboot";

    public static final Class<DeviceReboot> __ENTITY_CLASS = DeviceReboot.class;

    public static final CursorFactory<DeviceReboot> __CURSOR_FACTORY = new DeviceRebootCursor.Factory();

    @Internal
    static final DeviceRebootIdGetter __ID_GETTER = new DeviceRebootIdGetter();

    /**
     * Created before the properties that take it as owner, since static fields initialise in
     * textual order.
     */
    public static final DeviceReboot_ __INSTANCE = new DeviceReboot_();

    /**
     * Ordinal and property id differ here: id is at ordinal 0 with property id 4, uuid at 1 with
     * id 2, and createdAt at 2 with id 5. Ordinals follow the array position, while property ids
     * are independent and need not be contiguous.
     */
    public static final Property<DeviceReboot> id =
            new Property<>(__INSTANCE, 0, 4, long.class, "id", true, "id");

    public static final Property<DeviceReboot> uuid =
            new Property<>(__INSTANCE, 1, 2, String.class, "uuid");

    public static final Property<DeviceReboot> createdAt =
            new Property<>(__INSTANCE, 2, 5, long.class, "createdAt");

    @SuppressWarnings("unchecked")
    public static final Property<DeviceReboot>[] __ALL_PROPERTIES = new Property[]{
            id,
            uuid,
            createdAt
    };

    public static final Property<DeviceReboot> __ID_PROPERTY = id;

    @Override
    public Property<DeviceReboot>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DeviceReboot> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DeviceReboot> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DeviceReboot> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<DeviceReboot> getEntityClass() {
        return __ENTITY_CLASS;
    }

    /**
     * Returns the same text as __ENTITY_NAME; the two must stay equal.
     */
    @Override
    public String getEntityName() {
        return "DeviceReboot";
    }

    @Override
    public int getEntityId() {
        return 5;
    }

    @Internal
    public static final class DeviceRebootIdGetter implements IdGetter<DeviceReboot> {
        @Override
        public long getId(DeviceReboot object) {
            return object.id;
        }
    }
}
