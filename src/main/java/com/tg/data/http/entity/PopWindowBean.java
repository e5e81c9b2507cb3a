package com.tg.data.http.entity;

/**
 * A popup the server asks the app to show: a web page (content_url) in a window of the given
 * size, margin and position, shown again at most every gap milliseconds.
 */
public class PopWindowBean {
    public boolean show;
    public long gap;
    public String content_url;
    public boolean can_close;
    public String popup_height;
    public String popup_margin;
    public String popup_position;
    public boolean popup_transparent;
    public String popup_type;
    /** For a popup over an event list: the row (counted from 1) it points at. */
    public int item_number;
}
