package com.tg.data.http.entity;

/**
 * The signed-in user as the SDK login returns it.
 */
public class UserInfo {
    public int user_id;
    public String token;
}
