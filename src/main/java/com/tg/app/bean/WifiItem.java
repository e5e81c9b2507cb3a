package com.tg.app.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A Wi-Fi network the user has entered a password for, keyed by its SSID in uuid.
 */
@Entity
public class WifiItem {
    @Id
    public long id;
    public String uuid;
    public String password;

    public WifiItem() {
    }

    public WifiItem(String uuid, String password) {
        this.uuid = uuid;
        this.password = password;
    }

    public String getUuid() {
        return uuid;
    }

    public String getPassword() {
        return password;
    }
}
