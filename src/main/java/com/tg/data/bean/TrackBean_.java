/*
 * Describes the TrackBean entity to ObjectBox: its database and entity names, entity id 1, the
 * eight stored properties with their ordinals and property ids, and which property is the id. It
 * also says how to read the id from an object and which cursor factory reads and writes rows.
 * Every Property points back to the singleton __INSTANCE.
 */
package com.tg.data.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class TrackBean_ implements EntityInfo<TrackBean> {
    public static final String __DB_NAME = "TrackBean";
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "TrackBean";
    public static final Class<TrackBean> __ENTITY_CLASS = TrackBean.class;
    public static final CursorFactory<TrackBean> __CURSOR_FACTORY = new TrackBeanCursor.Factory();
    @Internal
    static final TrackBeanIdGetter __ID_GETTER = new TrackBeanIdGetter();
    /**
     * Must stay above the Property fields, because each of them passes __INSTANCE to its
     * constructor and static fields initialise in source order. Moving it below would hand them
     * null.
     */
    public static final TrackBean_ __INSTANCE = new TrackBean_();
    /**
     * The arguments are entity info, ordinal, property id, Java type and name; the id property
     * adds true plus its database name. Ordinals run 0–7 and ids run 1–8.
     */
    public static final Property<TrackBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<TrackBean> uuid = new Property<>(__INSTANCE, 1, 2, String.class, "uuid");
    public static final Property<TrackBean> act = new Property<>(__INSTANCE, 2, 3, int.class, "act");
    public static final Property<TrackBean> track_no = new Property<>(__INSTANCE, 3, 4, int.class, "track_no");
    public static final Property<TrackBean> n_psp = new Property<>(__INSTANCE, 4, 5, int.class, "n_psp");
    public static final Property<TrackBean> name = new Property<>(__INSTANCE, 5, 6, String.class, "name");
    public static final Property<TrackBean> prePosition = new Property<>(__INSTANCE, 6, 7, String.class, "prePosition");
    public static final Property<TrackBean> track = new Property<>(__INSTANCE, 7, 8, int.class, "track");
    @SuppressWarnings("unchecked")
    public static final Property<TrackBean>[] __ALL_PROPERTIES = new Property[]{id, uuid, act, track_no, n_psp, name, prePosition, track};
    public static final Property<TrackBean> __ID_PROPERTY = id;

    @Internal
    public static final class TrackBeanIdGetter implements IdGetter<TrackBean> {
        public long getId(TrackBean entity) {
            // Reads the id field directly, so TrackBean must keep an accessible long field named
            // id.
            return entity.id;
        }
    }

    public Property<TrackBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<TrackBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    public String getDbName() {
        return __DB_NAME;
    }

    public Class<TrackBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public String getEntityName() {
        return __ENTITY_NAME;
    }

    public int getEntityId() {
        // Returns a literal 1, equal to __ENTITY_ID, so the two must change together.
        return 1;
    }

    public IdGetter<TrackBean> getIdGetter() {
        return __ID_GETTER;
    }

    public CursorFactory<TrackBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }
}
