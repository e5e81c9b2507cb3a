/*
 * Holds one page of message results: paging counters plus a list of ItemsBean entries. Each
 * ItemsBean carries the fields of one message and can be passed between Android components as a
 * Parcelable. ItemsBean writes and reads its fields in one fixed sequence, so its Parcel
 * constructor and writeToParcel must change together. The nested MessageData and the SentryBean
 * summary are written inside that same stream. Start and end seconds of day are parsed lazily from
 * the time strings through DateUtil and cached per item, while the outer page object itself is not
 * Parcelable.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brirolin.base.toolkit.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging counters are plain ints with no checks between them, so a value never set stays 0. This
 * class does not implement Parcelable, so only its ItemsBean entries can be put in a Parcel.
 */
public class MessageDataBean {
    private int first;
    private int before;
    private int current;
    private int last;
    private int next;
    private int total_pages;
    private int total_items;
    private int limit;
    private int offset;
    /**
     * Null until setItems is called. getItems hands back this same list, so callers that edit it
     * change the page.
     */
    private List<ItemsBean> items;

    /**
     * Named values for ItemsBean.dataType. A new item starts as MESSAGE_TYPE_NORMAL, and only
     * setDataType or unparceling changes it.
     */
    public static final int MESSAGE_TYPE_NORMAL = 0;
    public static final int  MESSAGE_TYPE_AD = 1;
    public static final int MESSAGE_TYPE_DATE = 2;
    public static final int MESSAGE_TYPE_AI_SENTRY = 3;
    public static final int MESSAGE_TYPE_AI_SERVICE_TIP = 4;

    public int getBefore() {
        return before;
    }

    public int getCurrent() {
        return current;
    }

    public int getFirst() {
        return first;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public int getLast() {
        return last;
    }

    public int getLimit() {
        return limit;
    }

    public int getNext() {
        return next;
    }

    public int getOffset() {
        return offset;
    }

    public int getTotal_items() {
        return total_items;
    }

    public int getTotal_pages() {
        return total_pages;
    }

    public void setBefore(int before) {
        this.before = before;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }

    public void setTotal_pages(int total_pages) {
        this.total_pages = total_pages;
    }

    /**
     * Prints only the paging counters and leaves the items list out, so a page of any size gives a
     * short line.
     */
    @Override
    public String toString() {
        return "MessageDataBean{" +
                "first=" + first +
                ", before=" + before +
                ", current=" + current +
                ", last=" + last +
                ", next=" + next +
                ", total_pages=" + total_pages +
                ", total_items=" + total_items +
                ", limit=" + limit +
                ", offset=" + offset +
                '}';
    }

    /**
     * One message entry. Besides its own strings and numbers it may hold a SentryBean summary, a
     * MessageData and a copied file list. The cached second-of-day values are not parceled, so an
     * unparceled copy parses its time strings again on first use.
     */
    public static class ItemsBean implements Parcelable {
        private String id;
        private String uuid;
        /**
         * style, similarity_degree, adHeight, isShare and desKey are public fields and can be
         * assigned directly, bypassing any setter.
         */
        public String style;
        private String start_time;
        private String end_time;
        private String tag;
        private String audio_type;
        private String image_path;
        private String thumbnail;
        private String device_id;
        private String nickname;
        private String message;
        /**
         * is_body and is_pay are kept as the ints received; nothing here limits them to 0 or 1.
         */
        private int is_body;
        private int is_pay;
        private long start_ts;
        private long end_ts;
        private String ossid;
        private String ossid_image;
        private String tag_msg;
        private String message_type;
        private String btn_style;
        private String btn_name;
        private String url;
        private String addr;
        private String tag_name;
        private String pos;
        private String msg_id;
        private String requestid;
        /**
         * Written to a Parcel as 1 or 0 and read back as true only for 1.
         */
        private boolean is_ai_tag;
        private String sub_tag;
        private String tag_icon;
        private String category;
        private String subclass;
        public String similarity_degree;
        /**
         * May stay null. In that case getSummaryDesc and getSummaryTitle return an empty string,
         * and setSummaryDesc or setSummaryTitle create it on first use.
         */
        private SentryBean summary;
        /**
         * Not written by writeToParcel and not printed by toString, so an item rebuilt from a
         * Parcel has adHeight null.
         */
        public String adHeight;
        public boolean isShare;
        public String desKey;
        private ArrayList<String> files;

        /**
         * This item and its MessageData each have their own push_title. The two values are
         * separate, and neither setter copies to the other.
         */
        private MessageData data;
        private String push_title;

        /**
         * Any int can be stored here; the MESSAGE_TYPE_* constants are the named values.
         */
        private int dataType = MESSAGE_TYPE_NORMAL;


        public String getAddr() {
            return addr;
        }

        public String getAudio_type() {
            return audio_type;
        }

        public String getBtnName() {
            return btn_name;
        }

        public String getBtnStyle() {
            return btn_style;
        }

        public String getCategory() {
            return category;
        }

        public MessageData getData() {
            return data;
        }

        public int getDataType() {
            return dataType;
        }

        public String getDevice_id() {
            return device_id;
        }

        /**
         * The value -1 marks "not yet parsed". If DateUtil.getSecondDay returns any negative
         * number, the cache also stays empty, so that call repeats on every getEndTimeSec.
         */
        private int mEndSecOfDay = -1;
        /**
         * Parses end_time on the first call and returns the cached number after that. setEnd_time
         * does not clear the cache, so after changing end_time call setEndTimeSec, either with the
         * new seconds or with a negative value to force a new parse.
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

        public long getEnd_ts() {
            return end_ts;
        }

        /**
         * Returns the stored list itself, not a copy, so edits through it change this item.
         */
        public List<String> getFiles() {
            return files;
        }

        public String getId() {
            return id;
        }

        public String getImage_path() {
            return image_path;
        }

        public int getIsBody() {
            return is_body;
        }

        public int getIsPay() {
            return is_pay;
        }

        public String getMessage() {
            return message;
        }

        public String getMessageType() {
            return message_type;
        }

        public String getMsg_id() {
            return msg_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getOssId() {
            return ossid;
        }

        public String getOssIdImage() {
            return ossid_image;
        }

        public String getPos() {
            return pos;
        }

        public String getPushTitle() {
            return push_title;
        }

        public String getRequestid() {
            return requestid;
        }

        public String getSimilarityDegree() {
            return similarity_degree;
        }

        /**
         * Works the same way as mEndSecOfDay: -1 means not yet parsed, and a negative parse result
         * is not kept.
         */
        private int mStartSecOfDay = -1;
        /**
         * Parses start_time once through DateUtil and then serves the cached value; setStart_time
         * leaves the cache untouched.
         */
        public int getStartTimeSec() {
            if (mStartSecOfDay < 0) {
                mStartSecOfDay = DateUtil.getSecondDay(start_time);
            }
            return mStartSecOfDay;
        }

        public long getStartTs() {
            return start_ts;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getSub_tag() {
            return sub_tag;
        }

        public String getSubclass() {
            return subclass;
        }

        public SentryBean getSummary() {
            return summary;
        }

        /**
         * Returns an empty string only when there is no summary; if a summary exists but its
         * description was never set, null comes back.
         */
        public String getSummaryDesc() {
            return summary == null ? "" : summary.simple_description;
        }

        public String getSummaryTitle() {
            return summary == null ? "" : summary.title;
        }

        public String getTag() {
            return tag;
        }

        public String getTagMsg() {
            return tag_msg;
        }

        public String getTagName() {
            return tag_name;
        }

        public String getTag_icon() {
            return tag_icon;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getUrl() {
            return url;
        }

        public String getUuid() {
            return uuid;
        }

        public boolean isIs_ai_tag() {
            return is_ai_tag;
        }

        /**
         * Leaves every field at its default, except dataType, which its initializer sets to
         * MESSAGE_TYPE_NORMAL.
         */
        public ItemsBean() {

        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public void setAudio_type(String audio_type) {
            this.audio_type = audio_type;
        }

        public void setBtnName(String btn_name) {
            this.btn_name = btn_name;
        }

        public void setBtnStyle(String btn_style) {
            this.btn_style = btn_style;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setData(MessageData data) {
            this.data = data;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }

        public void setDevice_id(String device_id) {
            this.device_id = device_id;
        }

        /**
         * Overwrites the cache that getEndTimeSec fills. A negative value makes the next
         * getEndTimeSec parse end_time again.
         */
        public void setEndTimeSec(int time) {
            mEndSecOfDay = time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        public void setEnd_ts(long end_ts) {
            this.end_ts = end_ts;
        }

        /**
         * Copies the given list into a new ArrayList, so later edits to the caller's list do not
         * reach this item. Passing null clears the files.
         */
        public void setFiles(List<String> f) {
            files = f == null ? null : new ArrayList<>(f);
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImage_path(String image_path) {
            this.image_path = image_path;
        }

        public void setIsBody(int is_body) {
            this.is_body = is_body;
        }

        public void setIsPay(int is_pay) {
            this.is_pay = is_pay;
        }

        public void setIs_ai_tag(boolean is_ai_tag) {
            this.is_ai_tag = is_ai_tag;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setMessageType(String messageType) {
            this.message_type = messageType;
        }

        public void setMsg_id(String msg_id) {
            this.msg_id = msg_id;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setOssId(String ossId) {
            this.ossid = ossId;
        }

        public void setOssIdImage(String ossidImage) {
            this.ossid_image = ossidImage;
        }

        public void setPos(String pos) {
            this.pos = pos;
        }

        public void setPushTitle(String push_title) {
            this.push_title = push_title;
        }

        public void setRequestid(String requestid) {
            this.requestid = requestid;
        }

        public void setSimilarityDegree(String similarityDegree) {
            this.similarity_degree = similarityDegree;
        }

        /**
         * Overwrites the start-time cache. A negative value makes the next getStartTimeSec parse
         * start_time again.
         */
        public void setStartTimeSec(int time) {
            mStartSecOfDay = time;
        }

        public void setStartTs(long start_ts) {
            this.start_ts = start_ts;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public void setSub_tag(String sub_tag) {
            this.sub_tag = sub_tag;
        }

        /**
         * Creates an empty SentryBean when none exists. Setting the description and the title in
         * either order therefore fills the same summary object.
         */
        public void setSummaryDesc(String simpleDescription) {
            if (summary == null) {
                summary = new SentryBean();
            }
            summary.simple_description = simpleDescription;
        }

        public void setSummaryTitle(String title) {
            if (summary == null) {
                summary = new SentryBean();
            }
            summary.title = title;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public void setTagMsg(String tagMsg) {
            this.tag_msg = tagMsg;
        }

        public void setTagName(String tagName) {
            this.tag_name = tagName;
        }

        public void setTag_icon(String tag_icon) {
            this.tag_icon = tag_icon;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        /**
         * Includes summary and data through their own toString. category, push_title, adHeight and
         * the cached seconds are not printed.
         */
        @Override
        public String toString() {
            return "ItemsBean{" +
                    "id='" + id + '\'' +
                    ", uuid='" + uuid + '\'' +
                    ", style='" + style + '\'' +
                    ", start_time='" + start_time + '\'' +
                    ", end_time='" + end_time + '\'' +
                    ", tag='" + tag + '\'' +
                    ", audio_type='" + audio_type + '\'' +
                    ", image_path='" + image_path + '\'' +
                    ", thumbnail='" + thumbnail + '\'' +
                    ", device_id='" + device_id + '\'' +
                    ", nickname='" + nickname + '\'' +
                    ", message='" + message + '\'' +
                    ", is_body=" + is_body +
                    ", is_pay=" + is_pay +
                    ", start_ts=" + start_ts +
                    ", end_ts=" + end_ts +
                    ", ossid='" + ossid + '\'' +
                    ", ossid_image='" + ossid_image + '\'' +
                    ", tag_msg='" + tag_msg + '\'' +
                    ", tag_name='" + tag_name + '\'' +
                    ", message_type='" + message_type + '\'' +
                    ", btn_style='" + btn_style + '\'' +
                    ", btn_name='" + btn_name + '\'' +
                    ", url='" + url + '\'' +
                    ", addr='" + addr + '\'' +
                    ", pos='" + pos + '\'' +
                    ", msg_id='" + msg_id + '\'' +
                    ", requestid='" + requestid + '\'' +
                    ", is_ai_tag='" + is_ai_tag + '\'' +
                    ", sub_tag='" + sub_tag + '\'' +
                    ", tag_icon='" + tag_icon + '\'' +
                    ", subclass=" + subclass +
                    ", similarity_degree=" + similarity_degree +
                    ", summary=" + summary +
                    ", dataType =" + dataType+
                    ", isShare =" + isShare+
                    ", desKey =" + desKey+
                    ", files=" + files +
                    ", data=" + data +
                    '}';
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. Any field added,
         * removed or moved must change in both places, or every later field reads the wrong bytes.
         */
        public ItemsBean(Parcel in) {
            this.id = in.readString();
            this.uuid = in.readString();
            this.style = in.readString();
            this.start_time = in.readString();
            this.end_time = in.readString();
            this.tag = in.readString();
            this.audio_type = in.readString();
            this.image_path = in.readString();
            this.thumbnail = in.readString();
            this.device_id = in.readString();
            this.nickname = in.readString();
            this.message = in.readString();
            this.is_body = in.readInt();
            this.is_pay = in.readInt();
            this.start_ts = in.readLong();
            this.end_ts = in.readLong();
            this.ossid = in.readString();
            this.ossid_image = in.readString();
            this.tag_msg = in.readString();
            this.message_type = in.readString();
            this.btn_style = in.readString();
            this.btn_name = in.readString();
            this.url = in.readString();
            this.addr = in.readString();
            this.tag_name = in.readString();
            this.pos = in.readString();
            this.msg_id = in.readString();
            this.requestid = in.readString();
            // Any stored int other than 1, including 0, gives false.
            this.is_ai_tag = in.readInt() == 1;
            this.sub_tag = in.readString();
            this.tag_icon = in.readString();
            this.category = in.readString();
            this.subclass = in.readString();
            this.similarity_degree = in.readString();
            // A null summary written by writeParcelable reads back as null. The class loader lets
            // the Parcel find the SentryBean class.
            this.summary = in.readParcelable(SentryBean.class.getClassLoader());
            this.dataType = in.readInt();
            this.isShare = in.readInt() == 1;
            this.desKey = in.readString();
            // Read after desKey, matching where writeParcelable(data) sits in writeToParcel.
            data = in.readParcelable(MessageData.class.getClassLoader());
            push_title = in.readString();
            // Pairs with writeStringList: it yields a new ArrayList, or null if null was written.
            files = in.createStringArrayList();
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.uuid);
            dest.writeString(this.style);
            dest.writeString(this.start_time);
            dest.writeString(this.end_time);
            dest.writeString(this.tag);
            dest.writeString(this.audio_type);
            dest.writeString(this.image_path);
            dest.writeString(this.thumbnail);
            dest.writeString(this.device_id);
            dest.writeString(this.nickname);
            dest.writeString(this.message);
            dest.writeInt(this.is_body);
            dest.writeInt(this.is_pay);
            dest.writeLong(this.start_ts);
            dest.writeLong(this.end_ts);
            dest.writeString(this.ossid);
            dest.writeString(this.ossid_image);
            dest.writeString(this.tag_msg);
            dest.writeString(this.message_type);
            dest.writeString(this.btn_style);
            dest.writeString(this.btn_name);
            dest.writeString(this.url);
            dest.writeString(this.addr);
            dest.writeString(this.tag_name);
            dest.writeString(this.pos);
            dest.writeString(this.msg_id);
            dest.writeString(this.requestid);
            dest.writeInt(this.is_ai_tag ? 1 : 0);
            dest.writeString(this.sub_tag);
            dest.writeString(this.tag_icon);
            dest.writeString(this.category);
            dest.writeString(this.subclass);
            dest.writeString(this.similarity_degree);
            // A null summary or data is allowed: writeParcelable records the null, and the
            // constructor reads it back as null.
            dest.writeParcelable(this.summary, flags);
            dest.writeInt(this.dataType);
            dest.writeInt(this.isShare ? 1 : 0);
            dest.writeString(this.desKey);
            dest.writeParcelable(this.data,flags);
            dest.writeString(this.push_title);
            dest.writeStringList(files);
        }

        /**
         * Used by Parcel readers to rebuild items. createFromParcel delegates to the Parcel
         * constructor, and newArray only allocates an empty array of the requested size.
         */
        public static final Creator<ItemsBean> CREATOR = new Creator<ItemsBean>() {
            @Override
            public ItemsBean createFromParcel(Parcel in) {
                return new ItemsBean(in);
            }

            @Override
            public ItemsBean[] newArray(int size) {
                return new ItemsBean[size];
            }
        };


        /**
         * A small payload holding a channel number and a push title. It is parceled on its own as
         * two values, channel first, inside the enclosing item's stream.
         */
        public static class MessageData implements Parcelable {
            public int channel;
            public String push_title;

            public MessageData() {

            }

            public int getChannel() {
                return channel;
            }

            public String getPushTitle() {
                return push_title;
            }

            public void setChannel(int channel) {
                this.channel = channel;
            }

            public void setPushTitle(String push_title) {
                this.push_title = push_title;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes channel and then push_title; the Parcel constructor must read them back in
             * the same order.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.channel);
                dest.writeString(this.push_title);
            }

            /**
             * Mirrors writeToParcel. Swapping the two reads would make push_title consume the
             * int's bytes.
             */
            public MessageData(Parcel in) {
                this.channel = in.readInt();
                this.push_title = in.readString();
            }

            public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {
                @Override
                public MessageData createFromParcel(Parcel source) {
                    return new MessageData(source);
                }

                @Override
                public MessageData[] newArray(int size) {
                    return new MessageData[size];
                }
            };
        }
    }

}
