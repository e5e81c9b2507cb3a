/*
 * Carries the fields of one push notification event, from device and user ids to message text, AI
 * tagging and button styling, plus an optional nested MessageData holding a channel number.
 * Objects are filled through the public fields and moved between Android components as Parcels, so
 * writeToParcel and the Parcel constructor have to agree field for field. isTimeOut compares the
 * event's start_ts, in seconds, with the current clock to decide whether the push is stale.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PushEventBean implements Parcelable {
    public long start_ts;// 事件时间
    public long device_id;// 设备id
    public String tag_name;// 后台名字，英文
    public String message_type;// 通知类型
    public String message_type_google;// 防打扰中的推送类型控制类型
    public String tag_msg;// 后台push的消息，英文，兼容多语言
    public String uuid;// 最新push消息来自于那台设备
    public int alert_type;
    public String start_time;// 报警开始时间
    public String image_path;// 报警图片url地址
    public long user_id;
    public String nickname;// 昵称
    public String ossid;
    public String ossid_image;
    public int msg_type;
    public String des_key;
    public String tag;
    public int is_pay;// 是否付费
    public String addr;
    public String pos;
    public String btn_style;// 升级服务按钮的样式
    public String btn_name;// 左按钮的文案
    public String url;
    public String message;// message为防打扰模式使用的push message
    public boolean is_ai_tag;//是否ai push
    public String subclass;// AI二级分类
    public String similarity_degree;// AI相似度
    public String requestid;
    public String summary_title; // 事件标题
    public String summary_description; // 事件详情
    public MessageData data;
    public String push_title; // 系统通知的主标题

    public PushEventBean() {
    }

    public MessageData getData() {
        return data;
    }

    // 事件时间距今超过30秒即视为超时
    public boolean isTimeOut() {
        long rec = start_ts;
        // Divides the millisecond clock into whole seconds so it matches the unit of start_ts;
        // integer division drops the fraction.
        long local = System.currentTimeMillis() / 1000;
        // The check is strictly more than 30 seconds. With start_ts 1000, a clock at 1030 seconds
        // gives false and a clock at 1031 gives true. A start_ts given in milliseconds would be
        // far ahead of local and would never time out.
        boolean isTimeOut = rec + 30 < local;
        return isTimeOut;
    }

    public void setData(MessageData data) {
        this.data = data;
    }

    /**
     * Prints every field, including the nested MessageData through its own toString. Unset strings
     * and a null data print as "null".
     */
    @Override
    public String toString() {
        return "PushEventBean{" +
                "start_ts=" + start_ts +
                ", device_id=" + device_id +
                ", tag_name='" + tag_name + '\'' +
                ", message_type='" + message_type + '\'' +
                ", message_type_google='" + message_type_google + '\'' +
                ", tag_msg='" + tag_msg + '\'' +
                ", uuid='" + uuid + '\'' +
                ", alert_type=" + alert_type +
                ", start_time='" + start_time + '\'' +
                ", image_path='" + image_path + '\'' +
                ", user_id=" + user_id +
                ", nickname='" + nickname + '\'' +
                ", ossid='" + ossid + '\'' +
                ", ossid_image='" + ossid_image + '\'' +
                ", msg_type=" + msg_type +
                ", des_key='" + des_key + '\'' +
                ", tag='" + tag + '\'' +
                ", is_pay=" + is_pay +
                ", addr='" + addr + '\'' +
                ", pos='" + pos + '\'' +
                ", btn_style='" + btn_style + '\'' +
                ", btn_name='" + btn_name + '\'' +
                ", url='" + url + '\'' +
                ", message='" + message + '\'' +
                ", is_ai_tag='" + is_ai_tag + '\'' +
                ", subclass='" + subclass + '\'' +
                ", similarity_degree='" + similarity_degree + '\'' +
                ", requestid='" + requestid + '\'' +
                ", summary_title='" + summary_title + '\'' +
                ", summary_description='" + summary_description + '\'' +
                ", data=" + data +
                ", push_title='" + push_title + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence differs from the field declaration order in one place: requestid is
        // written before subclass and similarity_degree. The constructor reads in the same
        // sequence, and any new field must be added at the same position in both methods.
        dest.writeLong(this.start_ts);
        dest.writeLong(this.device_id);
        dest.writeString(this.tag_name);
        dest.writeString(this.message_type);
        dest.writeString(this.message_type_google);
        dest.writeString(this.tag_msg);
        dest.writeString(this.uuid);
        dest.writeInt(this.alert_type);
        dest.writeString(this.start_time);
        dest.writeString(this.image_path);
        dest.writeLong(this.user_id);
        dest.writeString(this.nickname);
        dest.writeString(this.ossid);
        dest.writeString(this.ossid_image);
        dest.writeInt(this.msg_type);
        dest.writeString(this.des_key);
        dest.writeString(this.tag);
        dest.writeInt(this.is_pay);
        dest.writeString(this.addr);
        dest.writeString(this.pos);
        dest.writeString(this.btn_style);
        dest.writeString(this.btn_name);
        dest.writeString(this.url);
        dest.writeString(this.message);
        // The boolean is sent as a single byte, 1 or 0.
        dest.writeByte((byte) (this.is_ai_tag ? 1 : 0));
        dest.writeString(this.requestid);
        dest.writeString(this.subclass);
        dest.writeString(this.similarity_degree);
        dest.writeString(this.summary_title);
        dest.writeString(this.summary_description);
        // writeParcelable records the class name with the data, so the reader needs a class loader
        // that can find MessageData. A null data is written and read back as null.
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.push_title);
    }

    /**
     * Reads in exactly the writeToParcel order. Reading one field out of sequence shifts the
     * values after it; for example, swapping requestid and subclass would put each value in the
     * other's field.
     */
    public PushEventBean(Parcel in) {
        this.start_ts = in.readLong();
        this.device_id = in.readLong();
        this.tag_name = in.readString();
        this.message_type = in.readString();
        this.message_type_google = in.readString();
        this.tag_msg = in.readString();
        this.uuid = in.readString();
        this.alert_type = in.readInt();
        this.start_time = in.readString();
        this.image_path = in.readString();
        this.user_id = in.readLong();
        this.nickname = in.readString();
        this.ossid = in.readString();
        this.ossid_image = in.readString();
        this.msg_type = in.readInt();
        this.des_key = in.readString();
        this.tag = in.readString();
        this.is_pay = in.readInt();
        this.addr = in.readString();
        this.pos = in.readString();
        this.btn_style = in.readString();
        this.btn_name = in.readString();
        this.url = in.readString();
        this.message = in.readString();
        // Any nonzero byte becomes true.
        this.is_ai_tag = in.readByte() != 0;
        this.requestid = in.readString();
        this.subclass = in.readString();
        this.similarity_degree = in.readString();
        this.summary_title = in.readString();
        this.summary_description = in.readString();
        // Passes MessageData's class loader so the class name stored by writeParcelable can be
        // resolved.
        this.data = in.readParcelable(MessageData.class.getClassLoader());
        this.push_title = in.readString();
    }

    public static final Creator<PushEventBean> CREATOR = new Creator<PushEventBean>() {
        @Override
        public PushEventBean createFromParcel(Parcel source) {
            return new PushEventBean(source);
        }

        @Override
        public PushEventBean[] newArray(int size) {
            return new PushEventBean[size];
        }
    };

    /**
     * A nested payload with a single channel number. It is parcelled as one int, so it can sit
     * inside PushEventBean's parcel through writeParcelable.
     */
    public static class MessageData implements Parcelable {
        public int channel;

        public MessageData() {
        }

        public int getChannel() {
            return channel;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        @Override
        public String toString() {
            return "MessageData{" +
                    "channel=" + channel +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.channel);
        }

        public MessageData(Parcel in) {
            this.channel = in.readInt();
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
