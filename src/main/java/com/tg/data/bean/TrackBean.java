package com.tg.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.ArrayList;
import java.util.List;

/**
 * One cruise track of a PTZ device: its number, name and the preset point numbers it visits,
 * kept in prePosition joined with ",".
 */
@Entity
public class TrackBean implements Parcelable {
    @Id
    public long id;
    public String uuid;
    public int act;
    public int track_no;
    public int n_psp;
    public String name;
    public String prePosition;
    public int track;

    public TrackBean() {
    }

    protected TrackBean(Parcel in) {
        id = in.readLong();
        uuid = in.readString();
        act = in.readInt();
        track_no = in.readInt();
        n_psp = in.readInt();
        name = in.readString();
        prePosition = in.readString();
        track = in.readInt();
    }

    /** The preset point numbers of prePosition, in order; parts that are not numbers are skipped. */
    public List<Integer> getPrePosition() {
        List<Integer> points = new ArrayList<>();
        if (TextUtils.isEmpty(prePosition)) {
            return points;
        }
        for (String part : prePosition.split(",")) {
            try {
                points.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        return points;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uuid);
        dest.writeInt(act);
        dest.writeInt(track_no);
        dest.writeInt(n_psp);
        dest.writeString(name);
        dest.writeString(prePosition);
        dest.writeInt(track);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrackBean> CREATOR = new Creator<TrackBean>() {
        @Override
        public TrackBean createFromParcel(Parcel in) {
            return new TrackBean(in);
        }

        @Override
        public TrackBean[] newArray(int size) {
            return new TrackBean[size];
        }
    };
}
