package com.tg.app.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for a local thumbnail: writes one entity as the property values that LocalThumbnail_ names.
 */
public final class LocalThumbnailCursor extends Cursor<LocalThumbnail> {
    private final static LocalThumbnail_.LocalThumbnailIdGetter ID_GETTER = LocalThumbnail_.__ID_GETTER;

    private final static int __ID_uuid = LocalThumbnail_.uuid.id;
    private final static int __ID_updatedAt = LocalThumbnail_.updatedAt.id;

    @Override
    public final long getId(LocalThumbnail entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Strings and byte arrays are left out while null (property id 0); everything else is
     * written as it stands. The last call completes the put and stores the id back.
     */
    @Override
    public final long put(LocalThumbnail entity) {
        String uuid = entity.uuid;
        int __id_uuid = uuid != null ? __ID_uuid : 0;
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id_uuid, uuid, 0, null, 0, null, 0, null, __ID_updatedAt, entity.updatedAt, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<LocalThumbnail> {
        @Override
        public Cursor<LocalThumbnail> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new LocalThumbnailCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public LocalThumbnailCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LocalThumbnail_.__INSTANCE, boxStore);
    }
}
