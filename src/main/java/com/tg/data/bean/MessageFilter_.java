package com.tg.data.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * ObjectBox metadata for MessageFilter: the message filter of one device.
 * The ids here must agree with the model that MyObjectBox builds.
 */
public final class MessageFilter_ implements EntityInfo<MessageFilter> {

    public static final String __ENTITY_NAME = "MessageFilter";
    public static final int __ENTITY_ID = 3;
    public static final Class<MessageFilter> __ENTITY_CLASS = MessageFilter.class;
    public static final String __DB_NAME = "MessageFilter";
    public static final CursorFactory<MessageFilter> __CURSOR_FACTORY = new MessageFilterCursor.Factory();

    @Internal
    static final MessageFilterIdGetter __ID_GETTER = new MessageFilterIdGetter();

    /** Stays above the properties: static fields initialise in text order. */
    public final static MessageFilter_ __INSTANCE = new MessageFilter_();

    public final static Property<MessageFilter> id =
            new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<MessageFilter> deviceId =
            new Property<>(__INSTANCE, 1, 2, long.class, "deviceId");

    public final static Property<MessageFilter> filter =
            new Property<>(__INSTANCE, 2, 3, String.class, "filter");

    @SuppressWarnings("unchecked")
    public final static Property<MessageFilter>[] __ALL_PROPERTIES = new Property[]{
            id,
            deviceId,
            filter
    };

    public final static Property<MessageFilter> __ID_PROPERTY = id;

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public Class<MessageFilter> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<MessageFilter>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<MessageFilter> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<MessageFilter> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<MessageFilter> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Internal
    static final class MessageFilterIdGetter implements IdGetter<MessageFilter> {
        @Override
        public long getId(MessageFilter object) {
            return object.id;
        }
    }
}
