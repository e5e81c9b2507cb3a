package com.tg.data.http.entity;

/**
 * A user a device is shared with.
 */
public class ShareUser {
    public long id;
    public String phone;
    public String email;

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
