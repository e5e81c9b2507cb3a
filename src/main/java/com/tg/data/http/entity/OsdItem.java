/*
 * Describes one on-screen-display text item that is stored as an ObjectBox entity and also passed
 * between components as a Parcelable. The no-argument constructor fills defaults: text type, item
 * id 0, normal state, pos 0x08, a 3-byte reserved array and a 1-byte data array. ObjectBox
 * persists the scalar fields and text but skips reserved and data, which are marked transient. The
 * Parcel form carries every field.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

@Entity
public class OsdItem implements Parcelable {

    public final static int OSD_TYPE_TEXT = 1;

    public final static short OSD_MIN_ID = 0;
    public final static short OSD_STATE_NORMAL = 0x00;
    public final static short OSDF_ABS_POSITION = 0x01;
    public final static short OSDF_DISABLED = 0x02;
    public final static short OSDF_DELETE = 0x04;

    public final static int OSDP_RIGHTBOTTOM = 0x08;


    /**
     * This is the ObjectBox primary key. It stays 0 on a new object until the store assigns one on
     * put.
     */
    @Id
    public long id;
    public String uuid;
    public short itemId;
    /**
     * The OSDF_ constants are distinct single bits (0x01, 0x02, 0x04). OSD_STATE_NORMAL is 0, the
     * value each new item starts with.
     */
    public short flags;     //state|property
    public int type;
    public int pos;
    public short x;
    public short y;
    public byte alignment;
    @Transient
    public byte[] reserved;
    public int len;
    @Transient
    public byte[] data;
    public String text;

    public OsdItem() {
        reserved = new byte[3];
        data = new byte[1];
        itemId = OSD_MIN_ID;
        flags = OSD_STATE_NORMAL;
        type = OSD_TYPE_TEXT;
        pos = OSDP_RIGHTBOTTOM;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(uuid);
        parcel.writeInt(itemId);
        parcel.writeInt(this.flags);
        parcel.writeInt(type);
        parcel.writeInt(pos);
        parcel.writeInt(x);
        parcel.writeInt(y);
        parcel.writeByte(alignment);
        parcel.writeByteArray(reserved);
        parcel.writeInt(len);
        parcel.writeByteArray(data);
        parcel.writeString(text);
    }

    public OsdItem(Parcel parcel) {
        id = parcel.readLong();
        uuid = parcel.readString();
        // The casts back to short lose nothing, because each value was a short when it was
        // written.
        itemId = (short) parcel.readInt();
        flags = (short) parcel.readInt();
        type = parcel.readInt();
        pos = parcel.readInt();
        x = (short) parcel.readInt();
        y = (short) parcel.readInt();
        alignment = parcel.readByte();
        reserved = parcel.createByteArray();
        len = parcel.readInt();
        data = parcel.createByteArray();
        text = parcel.readString();
    }

    public static final Creator<OsdItem> CREATOR = new Creator<OsdItem>() {
        @Override
        public OsdItem createFromParcel(Parcel in) {
            return new OsdItem(in);
        }

        @Override
        public OsdItem[] newArray(int size) {
            return new OsdItem[size];
        }
    };
}
