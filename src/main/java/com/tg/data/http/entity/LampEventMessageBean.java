/*
 * Carries one lamp event (start, end and display start timestamps, start and end images, storage
 * ids, pay flag and image count) between Android components as a Parcelable. The no-argument
 * constructor builds an event starting at the current time and lasting 90 seconds. Tag fields,
 * startTime and image are outside the parcel and come back at their initial values.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LampEventMessageBean implements Parcelable {
    public long start_ts = 0; //事件接视频的开始时间（可能比show_start_ts晚，前一个事件的结束时间）
    public long end_ts = 0; //事件的结束时间（设备端事件，设备会通知这个事件的结束时间）
    public long show_start_ts = 0;//事件实际开始时间
    public String end_image_path;//结束时图片
    public String start_image_path;//开始时图片
    public String ossid;
    public String ossid_image;
    public int is_pay;
    public int image_count = 1;

    public String uuid;
    public String tag_name;
    public String tag_icon;
    public String tag_msg;


    /**
     * Reads nine fields in writeToParcel's order; uuid, tag_name, tag_icon, tag_msg, startTime and
     * image keep their initial values.
     */
    public LampEventMessageBean(Parcel in) {
        start_ts = in.readLong();
        end_ts = in.readLong();
        show_start_ts = in.readLong();
        end_image_path = in.readString();
        start_image_path = in.readString();
        ossid = in.readString();
        ossid_image = in.readString();
        is_pay = in.readInt();
        image_count = in.readInt();
    }

    public LampEventMessageBean() {
        start_ts = System.currentTimeMillis();
        show_start_ts = start_ts;
        // end_ts lies 90_000 ms after start, so a bean made at time t spans t to t plus 90 s, with
        // show_start_ts equal to start_ts.
        end_ts = start_ts + 90_000;
        start_image_path = "https://pics4.baidu.com/feed/0b46f21fbe096b63dbd5c888670f8c4ce9f8acda.jpeg?token=c896fe437cf79cf863cc1eded64c8884&s=63B303664BD1604102D4245A030070F6";

    }

    /**
     * Declared after the constructors but still initialized before either constructor body runs;
     * neither field is parceled.
     */
    public long startTime = 0;
    public boolean image = false;


    public long getEnd_ts() {
        return end_ts;
    }

    /**
     * Returns start_image_path; end_image_path has no getter here.
     */
    public String getImage_path() {
        return start_image_path;
    }

    public long getStart_ts() {
        return start_ts;
    }

    public String getTag_icon() {
        return tag_icon;
    }

    public String getTag_msg() {
        return tag_msg;
    }

    public String getTag_name() {
        return tag_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(start_ts);
        dest.writeLong(end_ts);
        dest.writeLong(show_start_ts);
        dest.writeString(end_image_path);
        dest.writeString(start_image_path);
        dest.writeString(ossid);
        dest.writeString(ossid_image);
        dest.writeInt(is_pay);
        dest.writeInt(image_count);
    }

    public static final Parcelable.Creator<LampEventMessageBean> CREATOR = new Parcelable.Creator<LampEventMessageBean>() {
        @Override
        public LampEventMessageBean createFromParcel(Parcel in) {
            return new LampEventMessageBean(in);
        }

        @Override
        public LampEventMessageBean[] newArray(int size) {
            return new LampEventMessageBean[size];
        }
    };
}
