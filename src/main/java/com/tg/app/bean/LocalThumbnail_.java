/*
 * Describes the LocalThumbnail entity to ObjectBox: its names and entity id, the id, uuid and
 * updatedAt properties, the id property, an id getter and the cursor factory. Each EntityInfo
 * getter returns one of these constants, and the properties can be used to query stored thumbnail
 * records.
 */
package com.tg.app.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "LocalThumbnail". Can be used for QueryBuilder and for referencing DB names.
 */
public final class LocalThumbnail_ implements EntityInfo<LocalThumbnail> {

    public static final String __DB_NAME = "LocalThumbnail";

    public static final int __ENTITY_ID = 7;

    public static final String __ENTITY_NAME = "LocalThumbnail";

    public static final Class<LocalThumbnail> __ENTITY_CLASS = LocalThumbnail.class;

    public static final CursorFactory<LocalThumbnail> __CURSOR_FACTORY = new LocalThumbnailCursor.Factory();

    @Internal
    static final LocalThumbnailIdGetter __ID_GETTER = new LocalThumbnailIdGetter();

    /**
     * Must precede the Property fields, which pass it as owner during static initialisation in
     * textual order.
     */
    public static final LocalThumbnail_ __INSTANCE = new LocalThumbnail_();

    /**
     * Ordinal 0 with property id 1 and the id flag set makes this the primary key that
     * __ID_PROPERTY and the id getter refer to.
     */
    public static final Property<LocalThumbnail> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<LocalThumbnail> uuid =
            new Property<>(__INSTANCE, 1, 2, String.class, "uuid");

    public static final Property<LocalThumbnail> updatedAt =
            new Property<>(__INSTANCE, 2, 3, long.class, "updatedAt");

    /**
     * Built after the three properties so that none of its entries is null; its order matches
     * ordinals 0 to 2.
     */
    @SuppressWarnings("unchecked")
    public static final Property<LocalThumbnail>[] __ALL_PROPERTIES = new Property[]{
            id,
            uuid,
            updatedAt
    };

    public static final Property<LocalThumbnail> __ID_PROPERTY = id;

    @Override
    public Property<LocalThumbnail>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<LocalThumbnail> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<LocalThumbnail> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<LocalThumbnail> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Class<LocalThumbnail> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "LocalThumbnail";
    }

    /**
     * Kept equal to __ENTITY_ID.
     */
    @Override
    public int getEntityId() {
        return 7;
    }

    @Internal
    public static final class LocalThumbnailIdGetter implements IdGetter<LocalThumbnail> {
        @Override
        public long getId(LocalThumbnail object) {
            return object.id;
        }
    }
}
