package com.tg.data.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for a device message filter: writes one entity as the property values that MessageFilter_ names.
 */
public final class MessageFilterCursor extends Cursor<MessageFilter> {
    private final static MessageFilter_.MessageFilterIdGetter ID_GETTER = MessageFilter_.__ID_GETTER;

    private final static int __ID_deviceId = MessageFilter_.deviceId.id;
    private final static int __ID_filter = MessageFilter_.filter.id;

    @Override
    public final long getId(MessageFilter entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Strings and byte arrays are left out while null (property id 0); everything else is
     * written as it stands. The last call completes the put and stores the id back.
     */
    @Override
    public final long put(MessageFilter entity) {
        String filter = entity.filter;
        int __id_filter = filter != null ? __ID_filter : 0;
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id_filter, filter, 0, null, 0, null, 0, null, __ID_deviceId, entity.deviceId, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<MessageFilter> {
        @Override
        public Cursor<MessageFilter> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new MessageFilterCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public MessageFilterCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MessageFilter_.__INSTANCE, boxStore);
    }
}
