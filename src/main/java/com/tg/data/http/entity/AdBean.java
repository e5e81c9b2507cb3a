package com.tg.data.http.entity;

/**
 * A text advert over a player: its text, the page it opens, and whether the user closed it.
 */
public class AdBean {
    private String text;
    private String url;
    private boolean closed;

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public boolean isClosed() {
        return closed;
    }
}
