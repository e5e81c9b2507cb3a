/*
 * Describes the OsdItem entity to ObjectBox: its database name, entity id 5, the cursor factory,
 * how to read an object's id, and one Property per stored field. Queries refer to these static
 * Property fields, and the EntityInfo getters hand the same static instances back to the library.
 * Properties exist only for persisted fields, so the transient reserved and data arrays have none.
 */
package com.tg.data.http.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "OsdItem". Can be used for QueryBuilder and for referencing entity properties.
 */
public final class OsdItem_ implements EntityInfo<OsdItem> {

    public static final String __DB_NAME = "OsdItem";

    /**
     * This must agree with getEntityId, which returns the literal 5 rather than this constant.
     */
    public static final int __ENTITY_ID = 5;

    public static final String __ENTITY_NAME = "OsdItem";

    public static final Class<OsdItem> __ENTITY_CLASS = OsdItem.class;

    /**
     * ObjectBox asks this factory for the cursors that read and write OsdItem rows.
     */
    public static final CursorFactory<OsdItem> __CURSOR_FACTORY = new OsdItemCursor.Factory();

    /**
     * Reads the ID of an entity.
     */
    @Internal
    static final OsdItemIdGetter __ID_GETTER = new OsdItemIdGetter();

    @SuppressWarnings("unchecked")
    public static final OsdItem_ __INSTANCE = new OsdItem_();

    // @Id
    public static final io.objectbox.Property<OsdItem> id =
            new io.objectbox.Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.Property<OsdItem> uuid =
            new io.objectbox.Property<>(__INSTANCE, 1, 2, String.class, "uuid");

    public static final io.objectbox.Property<OsdItem> itemId =
            new io.objectbox.Property<>(__INSTANCE, 2, 3, short.class, "itemId");

    public static final io.objectbox.Property<OsdItem> flags =
            new io.objectbox.Property<>(__INSTANCE, 3, 4, short.class, "flags");

    public static final io.objectbox.Property<OsdItem> type =
            new io.objectbox.Property<>(__INSTANCE, 4, 5, int.class, "type");

    public static final io.objectbox.Property<OsdItem> pos =
            new io.objectbox.Property<>(__INSTANCE, 5, 6, int.class, "pos");

    public static final io.objectbox.Property<OsdItem> x =
            new io.objectbox.Property<>(__INSTANCE, 6, 7, short.class, "x");

    public static final io.objectbox.Property<OsdItem> y =
            new io.objectbox.Property<>(__INSTANCE, 7, 8, short.class, "y");

    public static final io.objectbox.Property<OsdItem> alignment =
            new io.objectbox.Property<>(__INSTANCE, 8, 9, byte.class, "alignment");

    public static final io.objectbox.Property<OsdItem> len =
            new io.objectbox.Property<>(__INSTANCE, 9, 10, int.class, "len");

    public static final io.objectbox.Property<OsdItem> text =
            new io.objectbox.Property<>(__INSTANCE, 10, 11, String.class, "text");

    /**
     * Each property's position argument equals its index in this array, from id at 0 to text at
     * 10.
     */
    public static final io.objectbox.Property<OsdItem>[] __ALL_PROPERTIES = new io.objectbox.Property[]{
            id,
            uuid,
            itemId,
            flags,
            type,
            pos,
            x,
            y,
            alignment,
            len,
            text
    };

    public static final io.objectbox.Property<OsdItem> __ID_PROPERTY = id;

    @Internal
    public static final class OsdItemIdGetter implements IdGetter<OsdItem> {

        @SuppressWarnings("unchecked")
        @Override
        public long getId(OsdItem object) {
            // Reads the public id field directly, so an object not yet stored yields 0.
            return object.id;
        }
    }

    @Override
    public io.objectbox.Property<OsdItem>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.Property<OsdItem> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public String getEntityName() {
        return "OsdItem";
    }

    @Override
    public Class<OsdItem> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public CursorFactory<OsdItem> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public IdGetter<OsdItem> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return 5;
    }

}
