/*
 * Holds an event's short description, title and sub_event_tag, and carries them as three strings
 * in a Parcel that are read back in the order they were written.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class SentryBean implements Parcelable {
    public String simple_description;
    public String title;
    public String sub_event_tag; // 子标签

    public SentryBean() {
    }

    public SentryBean(Parcel in) {
        simple_description = in.readString();
        title = in.readString();
        sub_event_tag = in.readString();
    }

    /**
     * Prints only simple_description and title; sub_event_tag is not included.
     */
    @Override
    public String toString() {
        return "SentryBean{" +
                "simple_description='" + simple_description + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(simple_description);
        dest.writeString(title);
        dest.writeString(sub_event_tag);
    }

    public static final Creator<SentryBean> CREATOR = new Creator<SentryBean>() {
        @Override
        public SentryBean createFromParcel(Parcel in) {
            return new SentryBean(in);
        }

        @Override
        public SentryBean[] newArray(int size) {
            return new SentryBean[size];
        }
    };
}
