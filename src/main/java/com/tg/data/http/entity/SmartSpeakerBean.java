package com.tg.data.http.entity;

/**
 * A smart speaker platform a device can be linked to.
 */
public class SmartSpeakerBean {
    private String name;
    private String icon;
    private String url;

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
