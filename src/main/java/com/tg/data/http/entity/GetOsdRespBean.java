/*
 * Holds a device's OSD settings for one uuid, stored as an ObjectBox entity keyed by id and passed
 * between components as a Parcelable. The items list is marked transient, so the database keeps
 * only the scalar fields while a parcel carries the list as well. getUniqueItemId scans that list
 * to hand out the lowest itemId that no item uses yet.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

import java.util.ArrayList;
import java.util.List;

/**
 * OSD信息(队列)
 */
@Entity
public class GetOsdRespBean implements Parcelable {

    @Id
    public long id;
    public String uuid;
    /**
     * 硬件支持的OSD数据类型
     */
    public int fSupportedTypes;
    /**
     * 水印字符的编码格式
     */
    public int eCharEncoding;
    /**
     * 字符类型的OSD data字段的最大字节数
     */
    public int nMaxTextLength = OSDT_TEXT_LENGTH;
    /**
     * 最大OSD记录项数
     */
    public int nMaxOsdItems;
    /**
     * 有效OSD记录项数
     */
    public int nItems;
    /**
     * 是否开启
     */
    public int open;
    /**
     * 在OSD记录项中的下标
     */
    public int txtIndex;
    public String text;
    /**
     * The list is neither saved to nor loaded from the ObjectBox store; only the parcel carries
     * it.
     */
    @Transient
    public List<OsdItem> items = new ArrayList<>();
    /**
     * Initial value of nMaxTextLength until the field is assigned or read from a parcel.
     */
    public static final int OSDT_TEXT_LENGTH = 32;
    public static final int NONE_OR_CLOSE = -1;

    public GetOsdRespBean() {
    }

    public GetOsdRespBean(Parcel in) {
        id = in.readLong();
        uuid = in.readString();
        fSupportedTypes = in.readInt();
        eCharEncoding = in.readInt();
        nMaxTextLength = in.readInt();
        nMaxOsdItems = in.readInt();
        nItems = in.readInt();
        open = in.readInt();
        txtIndex = in.readInt();
        text = in.readString();
        // Pairs with writeTypedList; a list written as null reads back as null, replacing the
        // empty list from the initializer.
        items = in.createTypedArrayList(OsdItem.CREATOR);
    }

    public long getId() {
        return id;
    }

    /**
     * 获取一个唯一的itemId
     */
    public short getUniqueItemId() {
        // Finds the largest itemId, cast to short; if the list is empty or no id exceeds -1, ids
        // can start at 0.
        short index = -1;
        for (OsdItem osdItem : items) {
            if (osdItem.itemId > index) {
                index = (short) osdItem.itemId;
            }
        }
        if (index == -1) {//没有则可从0开始
            return 0;
        }
        // The array covers ids 0 to max+1, and slot max+1 is never marked, so the scan below
        // always finds a free id. Example: ids {0, 1, 3} give max 3 and length 5, mark 0, 1 and 3,
        // and return 2; ids {0, 1, 2} return 3.
        int length = index + 2;
        //将index提前到+1来记录是否有占用，因为无论如何都 +1个numArr长度就够用了，不用担心有空洞，因为我们是从0开始查找的，很快能找到
        byte[] numArr = new byte[length];
        for (int i = 0; i < numArr.length; i++) {//先赋默认值 默认没有占用
            numArr[i] = 0;
        }
        for (OsdItem osdItem : items) {
            //记录占用
            numArr[osdItem.itemId] = 1;
        }
        for (int i = 0; i < numArr.length; i++) {
            if (numArr[i] == 0) {//没有占用有空洞
                return (short) i;
            }
        }
        return (short) index;
    }

    public String getUuid() {
        return uuid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uuid);
        dest.writeInt(fSupportedTypes);
        dest.writeInt(eCharEncoding);
        dest.writeInt(nMaxTextLength);
        dest.writeInt(nMaxOsdItems);
        dest.writeInt(nItems);
        dest.writeInt(open);
        dest.writeInt(txtIndex);
        dest.writeString(text);
        dest.writeTypedList(items);
    }

    public static final Creator<GetOsdRespBean> CREATOR = new Creator<GetOsdRespBean>() {
        @Override
        public GetOsdRespBean createFromParcel(Parcel in) {
            return new GetOsdRespBean(in);
        }

        @Override
        public GetOsdRespBean[] newArray(int size) {
            return new GetOsdRespBean[size];
        }
    };
}
