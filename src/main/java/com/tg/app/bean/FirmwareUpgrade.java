package com.tg.app.bean;

import androidx.annotation.NonNull;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * The progress of one firmware upgrade of a device, as its status reports come in.
 */
@Entity
public class FirmwareUpgrade {
    @Id
    public long id;
    public long deviceId;
    public int progress;
    public long created_at;
    public int status;
    public long updated_at;
    public String targetVersion_no;
    public String realVersion_no;
    public String deviceUuid;

    @NonNull
    @Override
    public String toString() {
        return "FirmwareUpgrade{id=" + id + ", deviceId=" + deviceId + ", progress=" + progress
                + ", status=" + status + ", created_at=" + created_at + ", updated_at=" + updated_at
                + ", targetVersion_no='" + targetVersion_no + "', realVersion_no='" + realVersion_no
                + "', deviceUuid='" + deviceUuid + "'}";
    }
}
