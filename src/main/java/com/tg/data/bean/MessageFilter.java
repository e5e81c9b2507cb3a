package com.tg.data.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * The message tags a user filters one device's messages by, stored per device id; filter holds
 * the tags joined with ",".
 */
@Entity
public class MessageFilter {
    @Id
    public long id;
    public long deviceId;
    public String filter;
}
