package com.tg.data.http.entity;

/**
 * An answer that only tells a status.
 */
public class SimpleStatusBean {
    public int status;

    @Override
    public String toString() {
        return "SimpleStatusBean{status=" + status + '}';
    }
}
