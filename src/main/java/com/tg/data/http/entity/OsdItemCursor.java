package com.tg.data.http.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for an OSD item: writes one entity as the property values that OsdItem_ names.
 */
public final class OsdItemCursor extends Cursor<OsdItem> {
    private final static OsdItem_.OsdItemIdGetter ID_GETTER = OsdItem_.__ID_GETTER;

    private final static int __ID_uuid = OsdItem_.uuid.id;
    private final static int __ID_itemId = OsdItem_.itemId.id;
    private final static int __ID_flags = OsdItem_.flags.id;
    private final static int __ID_type = OsdItem_.type.id;
    private final static int __ID_pos = OsdItem_.pos.id;
    private final static int __ID_x = OsdItem_.x.id;
    private final static int __ID_y = OsdItem_.y.id;
    private final static int __ID_alignment = OsdItem_.alignment.id;
    private final static int __ID_len = OsdItem_.len.id;
    private final static int __ID_text = OsdItem_.text.id;

    @Override
    public final long getId(OsdItem entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Strings and byte arrays are left out while null (property id 0); everything else is
     * written as it stands. The last call completes the put and stores the id back.
     */
    @Override
    public final long put(OsdItem entity) {
        String uuid = entity.uuid;
        int __id_uuid = uuid != null ? __ID_uuid : 0;
        String text = entity.text;
        int __id_text = text != null ? __ID_text : 0;
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                __id_uuid, uuid, __id_text, text, 0, null, 0, null, __ID_itemId, entity.itemId, __ID_flags, entity.flags, __ID_type, entity.type, __ID_pos, entity.pos, __ID_x, entity.x, __ID_y, entity.y, 0, 0, 0, 0);
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, __ID_alignment, entity.alignment, __ID_len, entity.len, 0, 0, 0, 0, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<OsdItem> {
        @Override
        public Cursor<OsdItem> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new OsdItemCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public OsdItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, OsdItem_.__INSTANCE, boxStore);
    }
}
