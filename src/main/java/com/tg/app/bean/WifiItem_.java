/*
 * Describes the ObjectBox mapping of the WifiItem entity. Static Property descriptors for id, uuid
 * and password are used to build queries. The cursor factory and id getter let the store create
 * cursors and read an object's key. Every accessor returns one of the shared static fields or a
 * matching literal, so the single __INSTANCE can be handed around as the EntityInfo.
 */
package com.tg.app.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "WifiItem". Can be used for QueryBuilder and for referencing DB names.
 */
public final class WifiItem_ implements EntityInfo<WifiItem> {

    public static final String __ENTITY_NAME = "WifiItem";
    public static final int __ENTITY_ID = 8;
    public static final String __DB_NAME = "WifiItem";
    public static final Class<WifiItem> __ENTITY_CLASS = WifiItem.class;
    public static final CursorFactory<WifiItem> __CURSOR_FACTORY = new WifiItemCursor.Factory();
    @Internal
    static final WifiItemIdGetter __ID_GETTER = new WifiItemIdGetter();

    /**
     * Must stay above the Property fields: static fields initialize in textual order, so placing
     * it after them would pass null as each Property's entity.
     */
    @SuppressWarnings("unchecked")
    public static final WifiItem_ __INSTANCE = new WifiItem_();

    /**
     * The true flag marks this long as the primary key; the same descriptor is exposed again as
     * __ID_PROPERTY.
     */
    public static final Property<WifiItem> id =
        new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<WifiItem> uuid = new Property<>(__INSTANCE, 1, 2, String.class, "uuid");

    public static final Property<WifiItem> password = new Property<>(__INSTANCE, 2, 3, String.class, "password");

    /**
     * Array position matches each property's first number argument: id 0, uuid 1, password 2.
     */
    @SuppressWarnings("unchecked")
    public static final Property<WifiItem>[] __ALL_PROPERTIES = new Property[]{
        id,
        uuid,
        password
    };

    public static final Property<WifiItem> __ID_PROPERTY = id;

    @Override
    public Property<WifiItem>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Class<WifiItem> getEntityClass() {
        return WifiItem.class;
    }

    @Override
    public int getEntityId() {
        // Same value as __ENTITY_ID; the two have to change together.
        return 8;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public IdGetter<WifiItem> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public CursorFactory<WifiItem> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public Property<WifiItem> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Internal
    public static final class WifiItemIdGetter implements IdGetter<WifiItem> {

        @Override
        public long getId(WifiItem object) {
            // Reads the field directly, so a null object throws NullPointerException.
            return object.id;
        }
    }

}
