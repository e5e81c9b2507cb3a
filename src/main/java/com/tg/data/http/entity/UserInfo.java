package com.tg.data.http.entity;

/**
 * The signed-in user as the SDK login returns it.
 */
public class UserInfo {
    public String user_id;
    public String token;
}
