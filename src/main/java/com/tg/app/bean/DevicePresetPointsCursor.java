package com.tg.app.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for a PTZ preset point: writes one entity as the property values that DevicePresetPoints_ names.
 */
public final class DevicePresetPointsCursor extends Cursor<DevicePresetPoints> {
    private final static DevicePresetPoints_.DevicePresetPointsIdGetter ID_GETTER = DevicePresetPoints_.__ID_GETTER;

    private final static int __ID_uuid = DevicePresetPoints_.uuid.id;
    private final static int __ID_flags = DevicePresetPoints_.flags.id;
    private final static int __ID_num = DevicePresetPoints_.num.id;
    private final static int __ID_name = DevicePresetPoints_.name.id;
    private final static int __ID_x = DevicePresetPoints_.x.id;
    private final static int __ID_y = DevicePresetPoints_.y.id;
    private final static int __ID_z = DevicePresetPoints_.z.id;

    @Override
    public final long getId(DevicePresetPoints entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Strings and byte arrays are left out while null (property id 0); everything else is
     * written as it stands. The last call completes the put and stores the id back.
     */
    @Override
    public final long put(DevicePresetPoints entity) {
        String uuid = entity.uuid;
        int __id_uuid = uuid != null ? __ID_uuid : 0;
        String name = entity.name;
        int __id_name = name != null ? __ID_name : 0;
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                __id_uuid, uuid, __id_name, name, 0, null, 0, null, 0, 0, 0, 0, 0, 0, __ID_flags, entity.flags, __ID_num, entity.num, 0, 0, __ID_x, entity.x, 0, 0);
        collect313311(cursor, 0, 0,
                0, null, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_y, entity.y, 0, 0);
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, __ID_z, entity.z, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<DevicePresetPoints> {
        @Override
        public Cursor<DevicePresetPoints> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new DevicePresetPointsCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public DevicePresetPointsCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DevicePresetPoints_.__INSTANCE, boxStore);
    }
}
