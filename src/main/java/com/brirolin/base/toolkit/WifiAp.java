package com.brirolin.base.toolkit;

import android.os.Parcel;

/**
 * The Wi-Fi access point record of {@link com.welveto.custom.base.WifiAp}, under the toolkit's
 * name; either can be used where the other's record is expected.
 */
public class WifiAp extends com.welveto.custom.base.WifiAp {

    public WifiAp() {
    }

    protected WifiAp(Parcel in) {
        super(in);
    }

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
