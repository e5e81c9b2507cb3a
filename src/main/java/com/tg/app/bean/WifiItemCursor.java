package com.tg.app.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for a saved Wi-Fi password: writes one entity as the property values that WifiItem_ names.
 */
public final class WifiItemCursor extends Cursor<WifiItem> {
    private final static WifiItem_.WifiItemIdGetter ID_GETTER = WifiItem_.__ID_GETTER;

    private final static int __ID_uuid = WifiItem_.uuid.id;
    private final static int __ID_password = WifiItem_.password.id;

    @Override
    public final long getId(WifiItem entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Strings and byte arrays are left out while null (property id 0); everything else is
     * written as it stands. The last call completes the put and stores the id back.
     */
    @Override
    public final long put(WifiItem entity) {
        String uuid = entity.uuid;
        int __id_uuid = uuid != null ? __ID_uuid : 0;
        String password = entity.password;
        int __id_password = password != null ? __ID_password : 0;
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id_uuid, uuid, __id_password, password, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<WifiItem> {
        @Override
        public Cursor<WifiItem> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new WifiItemCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public WifiItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, WifiItem_.__INSTANCE, boxStore);
    }
}
