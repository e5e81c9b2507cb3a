package com.tg.app.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for a device reboot: writes one entity as the property values that DeviceReboot_ names.
 */
public final class DeviceRebootCursor extends Cursor<DeviceReboot> {
    private final static DeviceReboot_.DeviceRebootIdGetter ID_GETTER = DeviceReboot_.__ID_GETTER;

    private final static int __ID_uuid = DeviceReboot_.uuid.id;
    private final static int __ID_createdAt = DeviceReboot_.createdAt.id;

    @Override
    public final long getId(DeviceReboot entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Strings and byte arrays are left out while null (property id 0); everything else is
     * written as it stands. The last call completes the put and stores the id back.
     */
    @Override
    public final long put(DeviceReboot entity) {
        String uuid = entity.uuid;
        int __id_uuid = uuid != null ? __ID_uuid : 0;
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id_uuid, uuid, 0, null, 0, null, 0, null, __ID_createdAt, entity.createdAt, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<DeviceReboot> {
        @Override
        public Cursor<DeviceReboot> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new DeviceRebootCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public DeviceRebootCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DeviceReboot_.__INSTANCE, boxStore);
    }
}
