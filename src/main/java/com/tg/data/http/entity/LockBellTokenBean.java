package com.tg.data.http.entity;

/**
 * A token for signing a lock bell's unlock request, and the id of the lock's owner.
 */
public class LockBellTokenBean {
    public String token;
    public int owner_user_id;
}
