package com.tg.data.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A tip shown instead of an empty message list: text, icon and a button to a page.
 */
public class MessageTipDataBean {
    @SerializedName("switch")
    public int mSwitch;
    public String tip;
    public String icon;
    public String btnText;
    public String url;
}
