/*
 * Wraps a list of drive records with a total count and parcels both, writing the list through
 * DriveRecord's own parcel format.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AllDriveRecord implements Parcelable {
    private int total;
    private List<DriveRecord> items;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<DriveRecord> getItems() {
        return items;
    }

    public void setItems(List<DriveRecord> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: total first, then the typed list. A null
        // list is written as a null marker and comes back as null.
        dest.writeInt(this.total);
        dest.writeTypedList(this.items);
    }

    public AllDriveRecord(Parcel in) {
        this.total = in.readInt();
        // DriveRecord.CREATOR rebuilds each element, so DriveRecord's parcel layout governs how
        // the items are read.
        this.items = in.createTypedArrayList(DriveRecord.CREATOR);
    }

    public static final Creator<AllDriveRecord> CREATOR = new Creator<AllDriveRecord>() {
        @Override
        public AllDriveRecord createFromParcel(Parcel source) {
            return new AllDriveRecord(source);
        }

        @Override
        public AllDriveRecord[] newArray(int size) {
            return new AllDriveRecord[size];
        }
    };
}
