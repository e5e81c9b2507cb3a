/*
 * Holds one recorded drive point (time, latitude, longitude, speed and brg) and moves it between
 * Android components as a Parcelable. The only constructor rebuilds it from a Parcel, and speed is
 * the one field that can change afterwards.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DriveRecordItem implements Parcelable {
    private long time;
    /**. 纬度 */
    private double latitude;
    /**. 经度 */
    private double longitude;
    /**. 速度 */
    private double speed;
    /**. 方向 */
    private int brg;


    /**
     * Reads the five fields in the order writeToParcel writes them (a long, three doubles, an
     * int); any reordered or added field must change on both sides.
     */
    public DriveRecordItem(Parcel in) {
        time = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        speed = in.readDouble();
        brg = in.readInt();
    }

    public int getBrg() {
        return brg;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(speed);
        dest.writeInt(brg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Factory the framework calls to recreate items and arrays of them.
     */
    public static final Creator<DriveRecordItem> CREATOR = new Creator<DriveRecordItem>() {
        @Override
        public DriveRecordItem createFromParcel(Parcel in) {
            return new DriveRecordItem(in);
        }

        @Override
        public DriveRecordItem[] newArray(int size) {
            return new DriveRecordItem[size];
        }
    };
}
