package com.brirolin.feature.data.structure;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server's device-type answer (device_type), parcelable so the add-device screens can hand it
 * on in an intent ("device_type_bean").
 */
public class DeviceTypeBean extends com.tg.data.http.entity.DeviceTypeBean implements Parcelable {

    public DeviceTypeBean() {
    }

    protected DeviceTypeBean(Parcel in) {
        setDevice_type(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getDevice_type());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceTypeBean> CREATOR = new Creator<DeviceTypeBean>() {
        @Override
        public DeviceTypeBean createFromParcel(Parcel in) {
            return new DeviceTypeBean(in);
        }

        @Override
        public DeviceTypeBean[] newArray(int size) {
            return new DeviceTypeBean[size];
        }
    };
}
