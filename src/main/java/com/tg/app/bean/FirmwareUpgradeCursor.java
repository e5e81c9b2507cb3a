package com.tg.app.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for a firmware upgrade: writes one entity as the property values that FirmwareUpgrade_ names.
 */
public final class FirmwareUpgradeCursor extends Cursor<FirmwareUpgrade> {
    private final static FirmwareUpgrade_.FirmwareUpgradeIdGetter ID_GETTER = FirmwareUpgrade_.__ID_GETTER;

    private final static int __ID_deviceId = FirmwareUpgrade_.deviceId.id;
    private final static int __ID_progress = FirmwareUpgrade_.progress.id;
    private final static int __ID_created_at = FirmwareUpgrade_.created_at.id;
    private final static int __ID_status = FirmwareUpgrade_.status.id;
    private final static int __ID_updated_at = FirmwareUpgrade_.updated_at.id;
    private final static int __ID_targetVersion_no = FirmwareUpgrade_.targetVersion_no.id;
    private final static int __ID_realVersion_no = FirmwareUpgrade_.realVersion_no.id;
    private final static int __ID_deviceUuid = FirmwareUpgrade_.deviceUuid.id;

    @Override
    public final long getId(FirmwareUpgrade entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Strings and byte arrays are left out while null (property id 0); everything else is
     * written as it stands. The last call completes the put and stores the id back.
     */
    @Override
    public final long put(FirmwareUpgrade entity) {
        String targetVersion_no = entity.targetVersion_no;
        int __id_targetVersion_no = targetVersion_no != null ? __ID_targetVersion_no : 0;
        String realVersion_no = entity.realVersion_no;
        int __id_realVersion_no = realVersion_no != null ? __ID_realVersion_no : 0;
        String deviceUuid = entity.deviceUuid;
        int __id_deviceUuid = deviceUuid != null ? __ID_deviceUuid : 0;
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id_targetVersion_no, targetVersion_no, __id_realVersion_no, realVersion_no, __id_deviceUuid, deviceUuid, 0, null, __ID_deviceId, entity.deviceId, __ID_created_at, entity.created_at, __ID_updated_at, entity.updated_at, __ID_progress, entity.progress, __ID_status, entity.status, 0, 0, 0, 0, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<FirmwareUpgrade> {
        @Override
        public Cursor<FirmwareUpgrade> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new FirmwareUpgradeCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public FirmwareUpgradeCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, FirmwareUpgrade_.__INSTANCE, boxStore);
    }
}
