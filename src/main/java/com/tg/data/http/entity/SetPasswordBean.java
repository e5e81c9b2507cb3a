package com.tg.data.http.entity;

/**
 * The answer to setting a password: the user and token of the account.
 */
public class SetPasswordBean {
    public String id;
    public String token;
}
