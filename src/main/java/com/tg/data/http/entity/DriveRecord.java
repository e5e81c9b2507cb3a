/*
 * Describes one recorded drive: id and uuid, start and end times as strings, total time, distance
 * and speeds, start and end coordinates and addresses, an image path and a list of GPS points. It
 * is parcelable so that AllDriveRecord can write it inside its list. Several getters use
 * camel-case names while their setters keep the underscore names, and gps_set has a getter but no
 * setter.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DriveRecord implements Parcelable {
    private long id;
    private String uuid;
    private String image_path;
    /**
     * Both Unix times are held as strings rather than numbers, and the getters and the parcel pass
     * them through unchanged.
     */
    private String start_time_unix;
    private String end_time_unix;
    private int total_time;
    private double distance;
    private double max_speed;
    private double aver_speed;
    private double start_lat;
    private double start_lng;
    private double end_lat;
    private double end_lng;
    private String start_addr;
    private String end_addr;

    /**
     * Within this class, only the Parcel constructor assigns this list.
     */
    private List<DriveRecordItem> gps_set;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    /**
     * The getter and setter names differ here, getStartTimeUnix against setStart_time_unix, but
     * both act on start_time_unix; the same pattern holds for end time, total time, speeds and
     * addresses.
     */
    public String getStartTimeUnix() {
        return start_time_unix;
    }

    public void setStart_time_unix(String start_time_unix) {
        this.start_time_unix = start_time_unix;
    }

    public String getEndTimeUnix() {
        return end_time_unix;
    }

    public void setEnd_time_unix(String end_time_unix) {
        this.end_time_unix = end_time_unix;
    }

    public int getTotalTime() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getMaxSpeed() {
        return max_speed;
    }

    public void setMax_speed(double max_speed) {
        this.max_speed = max_speed;
    }

    public double getAverSpeed() {
        return aver_speed;
    }

    public void setAver_speed(double aver_speed) {
        this.aver_speed = aver_speed;
    }

    public double getStart_lat() {
        return start_lat;
    }

    public void setStart_lat(double start_lat) {
        this.start_lat = start_lat;
    }

    public double getStart_lng() {
        return start_lng;
    }

    public void setStart_lng(double start_lng) {
        this.start_lng = start_lng;
    }

    public double getEnd_lat() {
        return end_lat;
    }

    public void setEnd_lat(double end_lat) {
        this.end_lat = end_lat;
    }

    public double getEnd_lng() {
        return end_lng;
    }

    public void setEnd_lng(double end_lng) {
        this.end_lng = end_lng;
    }

    public String getStartAddress() {
        return start_addr;
    }

    public void setStart_addr(String start_addr) {
        this.start_addr = start_addr;
    }

    public String getEndAddress() {
        return end_addr;
    }

    public void setEnd_addr(String end_addr) {
        this.end_addr = end_addr;
    }

    public List<DriveRecordItem> getGps_set() {
        return gps_set;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is not the declaration order: id, the two times, the two addresses,
        // total_time, max_speed, distance, aver_speed, uuid, gps_set, the four coordinates, then
        // image_path. The Parcel constructor reads this exact sequence, so a change must be made
        // in both places or later values shift into the wrong fields.
        dest.writeLong(this.id);
        dest.writeString(this.start_time_unix);
        dest.writeString(this.end_time_unix);
        dest.writeString(this.start_addr);
        dest.writeString(this.end_addr);
        dest.writeInt(this.total_time);
        dest.writeDouble(this.max_speed);
        dest.writeDouble(this.distance);
        dest.writeDouble(this.aver_speed);
        dest.writeString(this.uuid);
        // The GPS list sits in the middle of the stream, so DriveRecordItem's own parcel layout
        // must stay consistent for the coordinates after it to read correctly. A null list is
        // written as a marker and read back as null.
        dest.writeTypedList(this.gps_set);
        dest.writeDouble(this.start_lat);
        dest.writeDouble(this.start_lng);
        dest.writeDouble(this.end_lat);
        dest.writeDouble(this.end_lng);
        dest.writeString(this.image_path);
    }

    public DriveRecord(Parcel in) {
        // Reads the fields in exactly the order writeToParcel wrote them, including max_speed
        // before distance.
        this.id = in.readLong();
        this.start_time_unix = in.readString();
        this.end_time_unix = in.readString();
        this.start_addr = in.readString();
        this.end_addr = in.readString();
        this.total_time = in.readInt();
        this.max_speed = in.readDouble();
        this.distance = in.readDouble();
        this.aver_speed = in.readDouble();
        this.uuid = in.readString();
        this.gps_set = in.createTypedArrayList(DriveRecordItem.CREATOR);
        this.start_lat = in.readDouble();
        this.start_lng = in.readDouble();
        this.end_lat = in.readDouble();
        this.end_lng = in.readDouble();
        this.image_path = in.readString();
    }

    /**
     * AllDriveRecord passes this creator to createTypedArrayList to rebuild its items.
     */
    public static final Creator<DriveRecord> CREATOR = new Creator<DriveRecord>() {
        @Override
        public DriveRecord createFromParcel(Parcel source) {
            return new DriveRecord(source);
        }

        @Override
        public DriveRecord[] newArray(int size) {
            return new DriveRecord[size];
        }
    };
}
