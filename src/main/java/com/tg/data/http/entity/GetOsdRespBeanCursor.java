package com.tg.data.http.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for an OSD configuration: writes one entity as the property values that GetOsdRespBean_ names.
 */
public final class GetOsdRespBeanCursor extends Cursor<GetOsdRespBean> {
    private final static GetOsdRespBean_.GetOsdRespBeanIdGetter ID_GETTER = GetOsdRespBean_.__ID_GETTER;

    private final static int __ID_uuid = GetOsdRespBean_.uuid.id;
    private final static int __ID_fSupportedTypes = GetOsdRespBean_.fSupportedTypes.id;
    private final static int __ID_eCharEncoding = GetOsdRespBean_.eCharEncoding.id;
    private final static int __ID_nMaxTextLength = GetOsdRespBean_.nMaxTextLength.id;
    private final static int __ID_nMaxOsdItems = GetOsdRespBean_.nMaxOsdItems.id;
    private final static int __ID_nItems = GetOsdRespBean_.nItems.id;
    private final static int __ID_open = GetOsdRespBean_.open.id;
    private final static int __ID_txtIndex = GetOsdRespBean_.txtIndex.id;
    private final static int __ID_text = GetOsdRespBean_.text.id;

    @Override
    public final long getId(GetOsdRespBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Strings and byte arrays are left out while null (property id 0); everything else is
     * written as it stands. The last call completes the put and stores the id back.
     */
    @Override
    public final long put(GetOsdRespBean entity) {
        String uuid = entity.uuid;
        int __id_uuid = uuid != null ? __ID_uuid : 0;
        String text = entity.text;
        int __id_text = text != null ? __ID_text : 0;
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                __id_uuid, uuid, __id_text, text, 0, null, 0, null, __ID_fSupportedTypes, entity.fSupportedTypes, __ID_eCharEncoding, entity.eCharEncoding, __ID_nMaxTextLength, entity.nMaxTextLength, __ID_nMaxOsdItems, entity.nMaxOsdItems, __ID_nItems, entity.nItems, __ID_open, entity.open, 0, 0, 0, 0);
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE,
                0, null, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, __ID_txtIndex, entity.txtIndex, 0, 0, 0, 0, 0, 0, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<GetOsdRespBean> {
        @Override
        public Cursor<GetOsdRespBean> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new GetOsdRespBeanCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public GetOsdRespBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GetOsdRespBean_.__INSTANCE, boxStore);
    }
}
