/*
 * Describes GetOsdRespBean to ObjectBox: its entity id and names, one Property per stored field,
 * the id property, a cursor factory and an id getter, all tied to the shared __INSTANCE. Each
 * interface getter returns one of these static constants, so the store and queries always see the
 * same objects. Query code can use the Property constants, such as uuid, to build conditions on
 * that field.
 */
package com.tg.data.http.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class GetOsdRespBean_ implements EntityInfo<GetOsdRespBean> {

    // Leading underscores for static constants to avoid clashing with field names

    /**
     * Internal ID of the entity matching the Java class {@link GetOsdRespBean}.
     * Useful to resolve the entity type from a numeric value.
     */
    public static final int __ENTITY_ID = 6;

    /**
     * Internal name of the entity matching the Java class {@link GetOsdRespBean}.
     */
    public static final String __ENTITY_NAME = "GetOsdRespBean";

    /**
     * Name / alias of the entity matching the Java class {@link GetOsdRespBean} in the schema.
     */
    public static final String __DB_NAME = "GetOsdRespBean";

    /**
     * Class matching the entity id {@link #__ENTITY_ID}.
     */
    @SuppressWarnings("unchecked")
    public static final Class<GetOsdRespBean> __ENTITY_CLASS = (Class) GetOsdRespBean.class;

    /**
     * Creates the cursors ObjectBox uses to read and write GetOsdRespBean rows.
     */
    public static final CursorFactory<GetOsdRespBean> __CURSOR_FACTORY = new GetOsdRespBeanCursor.Factory();

    @Internal
    static final GetOsdRespBeanIdGetter __ID_GETTER = new GetOsdRespBeanIdGetter();

    /**
     * Must stay above the Property constants: static fields initialize in text order and each
     * Property receives this instance, so declared below them it would still be null when they are
     * built.
     */
    public final static GetOsdRespBean_ __INSTANCE = new GetOsdRespBean_();

    /**
     * Arguments are the entity info, the ordinal in __ALL_PROPERTIES, the schema property id, the
     * Java type and the name; the extra true and "id" mark this as the id property and give its
     * database name.
     */
    public static final Property<GetOsdRespBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final Property<GetOsdRespBean> uuid = new Property<>(__INSTANCE, 1, 2, String.class, "uuid");

    public static final Property<GetOsdRespBean> fSupportedTypes = new Property<>(__INSTANCE, 2, 3, int.class, "fSupportedTypes");

    public static final Property<GetOsdRespBean> eCharEncoding = new Property<>(__INSTANCE, 3, 4, int.class, "eCharEncoding");

    public static final Property<GetOsdRespBean> nMaxTextLength = new Property<>(__INSTANCE, 4, 5, int.class, "nMaxTextLength");

    public static final Property<GetOsdRespBean> nMaxOsdItems = new Property<>(__INSTANCE, 5, 6, int.class, "nMaxOsdItems");

    public static final Property<GetOsdRespBean> nItems = new Property<>(__INSTANCE, 6, 7, int.class, "nItems");

    public static final Property<GetOsdRespBean> open = new Property<>(__INSTANCE, 7, 8, int.class, "open");

    public static final Property<GetOsdRespBean> txtIndex = new Property<>(__INSTANCE, 8, 9, int.class, "txtIndex");

    public static final Property<GetOsdRespBean> text = new Property<>(__INSTANCE, 9, 10, String.class, "text");

    /**
     * Order follows the ordinals 0 to 9 given to each Property, so array index and ordinal agree.
     */
    @SuppressWarnings("unchecked")
    public static final Property<GetOsdRespBean>[] __ALL_PROPERTIES = new Property[]{
            id,
            uuid,
            fSupportedTypes,
            eCharEncoding,
            nMaxTextLength,
            nMaxOsdItems,
            nItems,
            open,
            txtIndex,
            text
    };

    public static final Property<GetOsdRespBean> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<GetOsdRespBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<GetOsdRespBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<GetOsdRespBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public CursorFactory<GetOsdRespBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    @Override
    public IdGetter<GetOsdRespBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Internal
    public static final class GetOsdRespBeanIdGetter implements IdGetter<GetOsdRespBean> {

        @Override
        public long getId(GetOsdRespBean object) {
            // Reads the public id field directly; ObjectBox treats an id of 0 as an object not yet
            // stored when putting it.
            return object.id;
        }
    }

}
