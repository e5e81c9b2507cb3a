/*
 * Holds a device's notification settings for one user: a push switch, int settings such as pir and
 * lowbattery, a push interval, push parameters and an UndisturbedBean, passed between Android
 * components as a Parcelable. The only constructor takes a Parcel, and setters adjust the fields
 * one at a time. append is held as a plain Object and stays outside the parcel.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NotifyConfigBean implements Parcelable {
    private String id;
    private String device_id;
    private String user_id;
    /**
     * Kept as a String, unlike the int settings below, and parceled with writeString.
     */
    private String is_push;
    private int detection_voice;
    private int detection_image;
    private int device_offline;
    private int lowbattery;
    private int pir;
    private int device_emergency;
    private int push_interval;
    private List<String> push_params;
    private UndisturbedBean undisturbed;
    /**
     * Typed as Object and not written to the parcel, so it is null after unmarshalling.
     */
    private Object append;

    public Object getAppend() {
        return append;
    }

    public int getDetection_image() {
        return detection_image;
    }

    public int getDetection_voice() {
        return detection_voice;
    }

    public int getDevice_emergency() {
        return device_emergency;
    }

    public String getDevice_id() {
        return device_id;
    }

    public int getDevice_offline() {
        return device_offline;
    }

    public String getId() {
        return id;
    }

    public String getIs_push() {
        return is_push;
    }

    public int getLowbattery() {
        return lowbattery;
    }

    public int getPir() {
        return pir;
    }

    public int getPush_interval() {
        return push_interval;
    }

    public List<String> getPush_params() {
        return push_params;
    }

    /**
     * Returns the undisturbed field under the name getUndisurbed; setUndisurbed is its setter.
     */
    public UndisturbedBean getUndisurbed() {
        return undisturbed;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setAppend(Object append) {
        this.append = append;
    }

    public void setDetection_image(int detection_image) {
        this.detection_image = detection_image;
    }

    public void setDetection_voice(int detection_voice) {
        this.detection_voice = detection_voice;
    }

    public void setDevice_emergency(int device_emergency) {
        this.device_emergency = device_emergency;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_offline(int device_offline) {
        this.device_offline = device_offline;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_push(String is_push) {
        this.is_push = is_push;
    }

    public void setLowbattery(int lowbattery) {
        this.lowbattery = lowbattery;
    }

    public void setPir(int pir) {
        this.pir = pir;
    }

    public void setPush_interval(int push_interval) {
        this.push_interval = push_interval;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show here.
     */
    public void setPush_params(List<String> push_params) {
        this.push_params = push_params;
    }

    public void setUndisurbed(UndisturbedBean undisturbed) {
        this.undisturbed = undisturbed;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes thirteen values in the order the Parcel constructor reads them: four strings, seven
     * ints, the push_params list and the UndisturbedBean; any change must be made on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(device_id);
        dest.writeString(user_id);
        dest.writeString(is_push);
        dest.writeInt(detection_voice);
        dest.writeInt(detection_image);
        dest.writeInt(device_offline);
        dest.writeInt(lowbattery);
        dest.writeInt(pir);
        dest.writeInt(device_emergency);
        dest.writeInt(push_interval);
        // Pairs with createStringArrayList, so a null list is restored as null.
        dest.writeStringList(push_params);
        // Needs UndisturbedBean to be Parcelable; a null value is written as null and read back as
        // null.
        dest.writeParcelable(undisturbed, flags);
    }

    public NotifyConfigBean(Parcel in) {
        id = in.readString();
        device_id = in.readString();
        user_id = in.readString();
        is_push = in.readString();
        detection_voice = in.readInt();
        detection_image = in.readInt();
        device_offline = in.readInt();
        lowbattery = in.readInt();
        pir = in.readInt();
        device_emergency = in.readInt();
        push_interval = in.readInt();
        push_params = in.createStringArrayList();
        // The class loader is passed so the parcel can resolve UndisturbedBean when reading.
        undisturbed = in.readParcelable(UndisturbedBean.class.getClassLoader());
    }

    /**
     * Factory the framework calls to rebuild beans from a Parcel or make typed arrays.
     */
    public static final Creator<NotifyConfigBean> CREATOR = new Creator<NotifyConfigBean>() {
        @Override
        public NotifyConfigBean createFromParcel(Parcel in) {
            return new NotifyConfigBean(in);
        }

        @Override
        public NotifyConfigBean[] newArray(int size) {
            return new NotifyConfigBean[size];
        }
    };
}
