package com.tg.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.tg.app.camera.AVIOCTRLDEFs;
import com.tg.app.camera.Camera;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

/**
 * One saved PTZ preset point of a device: its number, name and position. pos holds the position
 * request last read from the camera and is not stored.
 */
@Entity
public class DevicePresetPoints implements Parcelable {
    @Id
    public long id;
    public String uuid;
    public int flags;
    public int num;
    public String name;
    public float x;
    public float y;
    public float z;
    @Transient
    public AVIOCTRLDEFs.Tcis_SetPtzPosReq pos;

    public DevicePresetPoints() {
    }

    protected DevicePresetPoints(Parcel in) {
        id = in.readLong();
        uuid = in.readString();
        flags = in.readInt();
        num = in.readInt();
        name = in.readString();
        x = in.readFloat();
        y = in.readFloat();
        z = in.readFloat();
    }

    /**
     * The name the preset point's picture is kept under in the local thumbnails: the camera's uid
     * and the point's number; empty without a camera.
     */
    public String getFileName(Camera camera) {
        if (camera == null || camera.uid == null) {
            return "";
        }
        return "preset_" + camera.uid + "_" + num;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uuid);
        dest.writeInt(this.flags);
        dest.writeInt(num);
        dest.writeString(name);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(z);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DevicePresetPoints> CREATOR = new Creator<DevicePresetPoints>() {
        @Override
        public DevicePresetPoints createFromParcel(Parcel in) {
            return new DevicePresetPoints(in);
        }

        @Override
        public DevicePresetPoints[] newArray(int size) {
            return new DevicePresetPoints[size];
        }
    };
}
