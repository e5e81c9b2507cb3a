package com.tg.data.http.entity;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * One alert tone: a tone of the server's list (id, name, description, urls to fetch it from) or a
 * tone the user recorded on this phone, which carries flag 1 (personal).
 */
public class DeviceBellBean {
    public static final int FLAG_PERSONAL = 1;

    private String id;
    private String name;
    private String description;
    private List<String> urls;
    private int flag;
    /** A drawable shown for the tone in lists that have one. */
    public int iconResourceId;

    public DeviceBellBean() {
    }

    public DeviceBellBean(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public DeviceBellBean(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public DeviceBellBean(String id, String name, String description, int iconResourceId, int flag) {
        this(id, name, description);
        this.iconResourceId = iconResourceId;
        this.flag = flag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getUrls() {
        return urls;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public boolean isPersonal() {
        return flag == FLAG_PERSONAL;
    }

    @NonNull
    @Override
    public String toString() {
        return "DeviceBellBean{id='" + id + "', name='" + name + "', description='" + description
                + "', flag=" + flag + ", urls=" + urls + '}';
    }
}
