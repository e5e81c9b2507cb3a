/*
 * Holds one access point record (ssid, encryption byte and type, mode, signal, status, frequency)
 * that can be sent through a Parcel. toString joins the fields as name=value pairs.
 */
package com.welveto.custom.base;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiAp implements Parcelable {


    @Override
    public String toString() {
        StringBuffer strings = new StringBuffer();
        try {
            // Pairs are separated by '#', and the last one, frequency, has no trailing separator.
            // An empty instance gives "ssid=null#enctype=0#…#frequency=0".
            strings.append("ssid=" + ssid +"#");
            strings.append("enctype=" + enctype +"#");
            strings.append("enctypeType=" + enctypeType +"#");
            strings.append("mode=" + mode +"#");
            strings.append("signal=" + signal +"#");
            strings.append("status=" + status +"#");
            strings.append("frequency=" + frequency);

        } catch (Throwable ignore) {

        }
        return strings.toString();
    }

    public String ssid;
    public byte enctype;
    public int enctypeType;
    public byte mode;
    public byte signal;
    public byte status;
    public int frequency;
    public WifiAp() {

    }

    /**
     * Reads must match writeToParcel field for field, in both order and type: string, byte, int,
     * byte, byte, byte, int. Reordering one side shifts every later field.
     */
    protected WifiAp(Parcel in) {
        ssid = in.readString();
        enctype = in.readByte();
        enctypeType = in.readInt();
        mode = in.readByte();
        signal = in.readByte();
        status = in.readByte();
        frequency = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeByte(enctype);
        dest.writeInt(enctypeType);
        dest.writeByte(mode);
        dest.writeByte(signal);
        dest.writeByte(status);
        dest.writeInt(frequency);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires a public static field named CREATOR to rebuild instances and arrays from
     * a Parcel.
     */
    public static final Creator<WifiAp> CREATOR = new Creator<WifiAp>() {
        @Override
        public WifiAp createFromParcel(Parcel in) {
            return new WifiAp(in);
        }

        @Override
        public WifiAp[] newArray(int size) {
            return new WifiAp[size];
        }
    };
}
