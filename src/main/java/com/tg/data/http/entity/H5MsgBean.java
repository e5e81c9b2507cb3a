/*
 * Holds one message record: time, ids, image and video storage fields, device name and id, plus
 * nested tag and summary holders. Most fields are public; is_pay is reached only through its
 * getter and setter, and the image field is exposed under the name image_path. getTimeFromId pulls
 * the text after the last colon of id.
 */
package com.tg.data.http.entity;

public class H5MsgBean {
    public long time;
    public String id;
    public String uuid;
    public String image;
    public TagBean tag;
    private int is_pay;
    public boolean can_play;
    public String thumbnail;
    public String ossid_video;
    public String ossid;
    public String device_name;
    public int device_id;
    public SummaryBean summary;


    public String getId() {
        return id;
    }

    public String getImage_path() {
        return image;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public TagBean getTag() {
        return tag;
    }

    public long getTime() {
        return time;
    }

    /**
     * Returns "" for a null or empty id, an id without ':' or one ending in ':'; otherwise the
     * text after the last colon, so "dev:1700" gives "1700". The result is not checked to be a
     * number.
     */
    public String getTimeFromId() {
        if (id == null || id.isEmpty()) {
            return "";
        }
        int index = id.lastIndexOf(':');
        if (index == -1 || index >= id.length() - 1) {
            return "";
        }
        try {
            return id.substring(index + 1);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isCan_play() {
        return can_play;
    }

    public void setCan_play(boolean can_play) {
        this.can_play = can_play;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage_path(String image_path) {
        this.image = image_path;
    }

    public void setIs_pay(int is_pay) {
        this.is_pay = is_pay;
    }

    public void setTag(TagBean tag) {
        this.tag = tag;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Holds the message summary as plain strings, with its tags as an array.
     */
    public static class SummaryBean {
        public String detail_description;
        public String[] tags;
        public String event_tag;
        public String title;
        public String simple_description;
        public String risk_level;
    }

    public static class TagBean {
        /** 关键词 */
        public String tag;
        /** 对应的中文意思 */
        public String msg;
        /** 对应的图标的key */
        public String icon;
        /** 用户自定义名字 */
        public String name;
        /** 部分 tag 字段 存在扩展字段 */
        public ExtraBean extra;

        /**
         * Optional extra values of a tag, all kept as strings, including numeric ones such as
         * temperature.
         */
        public static class ExtraBean {
            /** 人形时返回坐标点 */
            public String pos;
            /** 相似度 */
            public String similarity_degree;
            public String subclass;
            /** 温度 */
            public String temperature;
            /** 湿度 */
            public String humidity;
            /** 定位信息地址 */
            public String addr;

        }
    }
}
