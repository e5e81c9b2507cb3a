package com.tg.data.http.entity;

/**
 * The answer to a nickname change: the name now held.
 */
public class ModifyNickNameBean {
    public String nickname;
}
