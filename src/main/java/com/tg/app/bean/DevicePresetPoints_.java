/*
 * Describes the DevicePresetPoints entity to ObjectBox: its database and entity names, its entity
 * id and each stored field as a Property. It also records which property is the id, how to read
 * that id from an object and how cursors are made. Every EntityInfo getter returns one of these
 * static constants, and the Property fields can be used to build typed queries on preset points.
 */
package com.tg.app.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "DevicePresetPoints". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DevicePresetPoints_ implements EntityInfo<DevicePresetPoints> {

    public static final String __DB_NAME = "DevicePresetPoints";

    /**
     * Must equal the value getEntityId returns.
     */
    public static final int __ENTITY_ID = 11;

    public static final String __ENTITY_NAME = "DevicePresetPoints";

    public static final Class<DevicePresetPoints> __ENTITY_CLASS = DevicePresetPoints.class;

    public static final CursorFactory<DevicePresetPoints> __CURSOR_FACTORY = new DevicePresetPointsCursor.Factory();

    @Internal
    static final DevicePresetPointsIdGetter __ID_GETTER = new DevicePresetPointsIdGetter();

    /**
     * Declared before the Property fields because each of them passes __INSTANCE to its
     * constructor. Static fields initialise in textual order, so moving it below them would hand
     * them null.
     */
    public static final DevicePresetPoints_ __INSTANCE = new DevicePresetPoints_();

    /**
     * The arguments are the owner, the ordinal (position in __ALL_PROPERTIES), the property id,
     * the Java type, the field name, an id flag and the database name. Here ordinal 0 with
     * property id 1 and the flag set marks the primary key.
     */
    public static final Property<DevicePresetPoints> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<DevicePresetPoints> uuid =
            new Property<>(__INSTANCE, 1, 2, String.class, "uuid");

    public static final Property<DevicePresetPoints> flags =
            new Property<>(__INSTANCE, 2, 3, int.class, "flags");

    public static final Property<DevicePresetPoints> num =
            new Property<>(__INSTANCE, 3, 4, int.class, "num");
    public static final Property<DevicePresetPoints> name =
            new Property<>(__INSTANCE, 4, 5, String.class, "name");
    /**
     * x, y and z are stored as floats, at ordinals 5 to 7 with property ids 6 to 8.
     */
    public static final Property<DevicePresetPoints> x =
            new Property<>(__INSTANCE, 5, 6, float.class, "x");
    public static final Property<DevicePresetPoints> y =
            new Property<>(__INSTANCE, 6, 7, float.class, "y");
    public static final Property<DevicePresetPoints> z =
            new Property<>(__INSTANCE, 7, 8, float.class, "z");

    /**
     * Must come after all Property fields for the same initialisation-order reason, and its order
     * must match each property's ordinal.
     */
    @SuppressWarnings("unchecked")
    public static final Property<DevicePresetPoints>[] __ALL_PROPERTIES = new Property[]{
            id,
            uuid,
            flags,
            num,
            name,
            x,
            y,
            z
    };

    public static final Property<DevicePresetPoints> __ID_PROPERTY = id;

    @Override
    public Property<DevicePresetPoints>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DevicePresetPoints> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DevicePresetPoints> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DevicePresetPoints> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<DevicePresetPoints> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "DevicePresetPoints";
    }

    @Override
    public int getEntityId() {
        return 11;
    }

    /**
     * Reads the id field directly from the object, so the entity's id field must stay accessible
     * from this package.
     */
    @Internal
    public static final class DevicePresetPointsIdGetter implements IdGetter<DevicePresetPoints> {
        @Override
        public long getId(DevicePresetPoints object) {
            return object.id;
        }
    }
}
