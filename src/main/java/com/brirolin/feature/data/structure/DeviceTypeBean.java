package com.brirolin.feature.data.structure;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server's device-type answer (device_type), parcelable so the add-device screens can hand it
 * on in an intent ("device_type_bean").
 */
public class DeviceTypeBean extends com.tg.data.http.entity.DeviceTypeBean implements Parcelable {

    /** True when the server says the device must be reset before it can be added. */
    private boolean should_reset;

    public DeviceTypeBean() {
    }

    protected DeviceTypeBean(Parcel in) {
        setDevice_type(in.readString());
        should_reset = in.readByte() != 0;
    }

    public boolean isShouldReset() {
        return should_reset;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getDevice_type());
        dest.writeByte((byte) (should_reset ? 1 : 0));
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
