package com.tg.data.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * ObjectBox cursor for a cruise track: writes one entity as the property values that TrackBean_ names.
 */
public final class TrackBeanCursor extends Cursor<TrackBean> {
    private final static TrackBean_.TrackBeanIdGetter ID_GETTER = TrackBean_.__ID_GETTER;

    private final static int __ID_uuid = TrackBean_.uuid.id;
    private final static int __ID_act = TrackBean_.act.id;
    private final static int __ID_track_no = TrackBean_.track_no.id;
    private final static int __ID_n_psp = TrackBean_.n_psp.id;
    private final static int __ID_name = TrackBean_.name.id;
    private final static int __ID_prePosition = TrackBean_.prePosition.id;
    private final static int __ID_track = TrackBean_.track.id;

    @Override
    public final long getId(TrackBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Strings and byte arrays are left out while null (property id 0); everything else is
     * written as it stands. The last call completes the put and stores the id back.
     */
    @Override
    public final long put(TrackBean entity) {
        String uuid = entity.uuid;
        int __id_uuid = uuid != null ? __ID_uuid : 0;
        String name = entity.name;
        int __id_name = name != null ? __ID_name : 0;
        String prePosition = entity.prePosition;
        int __id_prePosition = prePosition != null ? __ID_prePosition : 0;
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id_uuid, uuid, __id_name, name, __id_prePosition, prePosition, 0, null, __ID_act, entity.act, 0, 0, 0, 0, __ID_track_no, entity.track_no, __ID_n_psp, entity.n_psp, __ID_track, entity.track, 0, 0, 0, 0);
        entity.id = __assignedId;
        return __assignedId;
    }

    static final class Factory implements CursorFactory<TrackBean> {
        @Override
        public Cursor<TrackBean> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
            return new TrackBeanCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    public TrackBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TrackBean_.__INSTANCE, boxStore);
    }
}
