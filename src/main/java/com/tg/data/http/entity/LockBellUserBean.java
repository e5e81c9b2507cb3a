package com.tg.data.http.entity;

/**
 * A user of a lock bell.
 */
public class LockBellUserBean {
    private String username;
    private String userType;

    public String getUsername() {
        return username;
    }

    public String getUserType() {
        return userType;
    }
}
