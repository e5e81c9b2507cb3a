/*
 * Holds a device's push-notification settings (a list of tagged notification items, a
 * do-not-disturb window and an interval) and carries them across Android Parcels. Values arrive
 * only through the Parcel constructor, so is_push and the item list reference are fixed there,
 * while undisturbed and interval can be replaced later. setPush_params grows the item list in
 * place, and the two tag getters derive string lists from it. writeToParcel and the Parcel
 * constructor must keep the same order: is_push, items, undisturbed, interval.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirolin.base.toolkit.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NotifyDataBean implements Parcelable {
    private final int is_push;
    private final List<NotifyItemBean> item;
    private UndisturbedBean undisturbed;
    private int interval;

    /**
     * Reads fields in exactly the order writeToParcel writes them. createTypedArrayList yields an
     * ArrayList, which is what lets setPush_params add items later.
     */
    public NotifyDataBean(Parcel in) {
        is_push = in.readInt();
        item = in.createTypedArrayList(NotifyItemBean.CREATOR);
        undisturbed = in.readParcelable(UndisturbedBean.class.getClassLoader());
        interval = in.readInt();
    }

    /**
     * Compares the tag with every item's tag ignoring case, so "Motion" finds an item tagged
     * "motion".
     */
    private boolean isExist(String tag) {
        for (NotifyItemBean bean : item) {
            if (StringUtils.equalsIgnoreCase(tag, bean.getTag())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the tags of items whose status is true, in list order. Returns an empty list when
     * the item list is null or nothing is enabled.
     */
    public List<String> getEnabledPush_params() {
        List<String> list = new ArrayList<>();
        if (item != null) {
            for (NotifyItemBean bean : item) {
                if (bean.isStatus()) {
                    list.add(bean.getTag());
                }
            }
        }
        return list;
    }

    public int getInterval() {
        return interval;
    }

    public List<NotifyItemBean> getItem() {
        return item;
    }

    public List<String> getPush_params() {
        List<String> list = new ArrayList<>();
        for (NotifyItemBean bean : item) {
            list.add(bean.getTag());
        }
        return list;
    }

    public UndisturbedBean getUndisturbed() {
        return undisturbed;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * For each tag not already present (ignoring case), appends a new item whose status defaults
     * to false. Existing items, including their status, are left untouched.
     */
    public void setPush_params(List<String> list) {
        for (String tag : list) {
            if (!isExist(tag)) {
                NotifyItemBean bean = new NotifyItemBean();
                bean.setTag(tag);
                item.add(bean);
            }
        }
    }

    public void setUndisturbed(UndisturbedBean undisturbed) {
        this.undisturbed = undisturbed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(is_push);
        dest.writeTypedList(item);
        dest.writeParcelable(undisturbed, flags);
        dest.writeInt(interval);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotifyDataBean> CREATOR = new Creator<NotifyDataBean>() {
        @Override
        public NotifyDataBean createFromParcel(Parcel in) {
            return new NotifyDataBean(in);
        }

        @Override
        public NotifyDataBean[] newArray(int size) {
            return new NotifyDataBean[size];
        }
    };
}
