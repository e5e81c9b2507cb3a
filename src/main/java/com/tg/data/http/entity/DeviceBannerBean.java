package com.tg.data.http.entity;

/**
 * A banner over a device's page: a message with an icon and a button that jumps to a page, opens
 * a popup or tells of a service.
 */
public class DeviceBannerBean {
    public static final String TYPE_JUMP = "jump";
    public static final String TYPE_POPUPS = "popups";
    public static final String TYPE_MESSAGE_TIP = "message_tip";
    public static final String TYPE_SERVICE_TIP = "service_tip";
    public static final String TYPE_AD = "ad";
    public static final String TYPE_SERVICE = "service";

    public String type;
    public String url;
    public String icon;
    public String msg;
    public String msg_color;
    public String rich_text_msg;
    public String button_text;
    public String button_color;
    public String button_bg_color;
    public String view_bg_color;

    public boolean isJumpType() {
        return TYPE_JUMP.equals(type);
    }

    public boolean isPopupsType() {
        return TYPE_POPUPS.equals(type);
    }

    public boolean isMessageTipType() {
        return TYPE_MESSAGE_TIP.equals(type);
    }

    public boolean isServiceTipType() {
        return TYPE_SERVICE_TIP.equals(type);
    }

    public boolean isAdType() {
        return TYPE_AD.equals(type);
    }

    public boolean isServiceType() {
        return TYPE_SERVICE.equals(type);
    }
}
