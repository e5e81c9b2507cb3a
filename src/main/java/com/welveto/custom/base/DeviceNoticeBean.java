package com.welveto.custom.base;

/**
 * A notice shown on a device's card.
 */
public class DeviceNoticeBean {
    private String type;
    private String msg;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
