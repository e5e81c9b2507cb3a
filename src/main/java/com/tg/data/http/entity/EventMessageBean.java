/*
 * Carries one device event record (ids, start and end time strings, tag texts, storage ids, a file
 * list and a SentryBean summary) between Android components as a Parcelable. Start and end times
 * are also offered as seconds of the day, parsed once from the strings by DateUtil and cached in
 * fields that start at -1. The Parcel constructor and writeToParcel share one field order; fields
 * outside it, such as eventTime and the cached seconds, are not carried and come back at their
 * initial values.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirolin.base.toolkit.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class EventMessageBean implements Parcelable {
    private int id;
    private String uuid;
    private String start_time;
    private String end_time;
    private String tag;
    private String audio_type;
    private String image_path;
    /**
     * 事件信息
     */
    private SentryBean summary;

    private int is_body;

    public int i;

    private int device_id;
    private int eventTime;
    private String nickname;
    private String tag_name;
    private String tag_icon;
    private String tag_msg;
    private String ossid_image;
    private String ossid;
    private ArrayList<String> files;
    /**
     * 开始时间 0 -> 23时59分59秒 的秒数
     */
    private int mStartSecOfDay = -1;
    /**
     * Cache for end_time in seconds of the day; -1 means not parsed yet, so the first getter call
     * fills it.
     */
    private int mEndSecOfDay = -1;

    /**
     * Reads fields in the exact order writeToParcel writes them, ending with the file list and the
     * summary; if one side changes without the other, every later field reads the wrong data.
     */
    public EventMessageBean(Parcel in) {
        id = in.readInt();
        uuid = in.readString();
        start_time = in.readString();
        end_time = in.readString();
        tag = in.readString();
        audio_type = in.readString();
        image_path = in.readString();
        device_id = in.readInt();
        nickname = in.readString();
        ossid = in.readString();
        ossid_image = in.readString();
        tag_name = in.readString();
        tag_icon = in.readString();
        tag_msg = in.readString();
        files = in.createStringArrayList();
        // The SentryBean class loader lets the parcel resolve that type while unmarshalling; a
        // summary written as null reads back as null.
        summary = in.readParcelable(SentryBean.class.getClassLoader());
    }

    public EventMessageBean() {
    }

    public int getDevice_id() {
        return device_id;
    }

    /**
     * Parses end_time only while the cache is negative; after that the cached value is returned
     * even if end_time changes, until setEndTimeSec replaces it. A negative parse result leaves
     * the cache negative, so the parse repeats on each call.
     */
    public int getEndTimeSec() {
        if (mEndSecOfDay < 0) {
            mEndSecOfDay = DateUtil.getSecondDay(end_time);
        }
        return mEndSecOfDay;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getEventTime() {
        return eventTime;
    }

    /**
     * Returns the held list itself, so changes made by the caller show up in this bean.
     */
    public List<String> getFiles() {
        return files;
    }

    public int getId() {
        return id;
    }

    public String getImage_path() {
        return image_path;
    }

    public String getOssid() {
        return ossid;
    }

    public String getOssidImage() {
        return ossid_image;
    }

    /**
     * Same lazy scheme as getEndTimeSec, applied to start_time and mStartSecOfDay.
     */
    public int getStartTimeSec() {
        if (mStartSecOfDay < 0) {
            mStartSecOfDay = DateUtil.getSecondDay(start_time);
        }
        return mStartSecOfDay;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getTag() {
        return tag;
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

    public String getUuid() {
        return uuid;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    /**
     * Writes the cache directly; a negative value makes the next getEndTimeSec parse end_time
     * again.
     */
    public void setEndTimeSec(int endSecOfDay) {
        this.mEndSecOfDay = endSecOfDay;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setEventTime(int eventTime) {
        this.eventTime = eventTime;
    }

    /**
     * Stores a new ArrayList copy, so later changes to the caller's list don't reach this bean;
     * null stays null.
     */
    public void setFiles(List<String> files) {
        this.files = files == null ? null : new ArrayList<>(files);
    }

    public void setI() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public void setOssidImage(String ossidImage) {
        this.ossid_image = ossidImage;
    }

    public void setStartTimeSec(int sec) {
        this.mStartSecOfDay = sec;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTag_icon(String tag_icon) {
        this.tag_icon = tag_icon;
    }

    public void setTag_msg(String tag_msg) {
        this.tag_msg = tag_msg;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // Leaves out summary, eventTime, is_body, i and the cached seconds.
        return "EventMessageBean{id=" + this.id + ", uuid='" + this.uuid + '\'' + ", start_time='" + this.start_time + '\'' + ", end_time='" + this.end_time + '\'' + ", tag='" + this.tag + '\'' + ", audio_type='" + this.audio_type + '\'' + ", image_path='" + this.image_path + '\'' + ", device_id=" + this.device_id + ", nickname='" + this.nickname + '\'' + ", tag_name='" + this.tag_name + '\'' + ", tag_icon='" + this.tag_icon + '\'' + ", tag_msg='" + this.tag_msg + '\'' + ", ossid_image='" + this.ossid_image + '\'' + ", ossid='" + this.ossid + '\'' + ", files=" + this.files + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(uuid);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(tag);
        dest.writeString(audio_type);
        dest.writeString(image_path);
        dest.writeInt(device_id);
        dest.writeString(nickname);
        dest.writeString(ossid);
        dest.writeString(ossid_image);
        dest.writeString(tag_name);
        dest.writeString(tag_icon);
        dest.writeString(tag_msg);
        // writeStringList pairs with createStringArrayList, so a null list comes back null and an
        // empty one empty.
        dest.writeStringList(files);
        dest.writeParcelable(summary, flags);
    }

    public static final Creator<EventMessageBean> CREATOR = new Creator<EventMessageBean>() {
        @Override
        public EventMessageBean createFromParcel(Parcel in) {
            return new EventMessageBean(in);
        }

        @Override
        public EventMessageBean[] newArray(int size) {
            return new EventMessageBean[size];
        }
    };

    public SentryBean getSummary() {
        return summary;
    }

    public void setSummary(SentryBean summary) {
        this.summary = summary;
    }

    /**
     * True only for a non-null summary whose sub_event_tag equals "ai_summary_storage"; the
     * constant is the receiver of equals, so a null tag gives false instead of throwing.
     */
    public boolean isAiCloudStorageEvent() {
        if (summary == null) {
            return false;
        }
        return "ai_summary_storage".equals(summary.sub_event_tag);
    }
}
