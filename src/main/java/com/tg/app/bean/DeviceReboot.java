package com.tg.app.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * When a reboot of the device with this uuid was last requested.
 */
@Entity
public class DeviceReboot {
    @Id
    public long id;
    public String uuid;
    public long createdAt;
}
