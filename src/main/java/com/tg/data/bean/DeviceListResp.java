package com.tg.data.bean;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The user's devices as the device list query lists them: id, uuid, firmware version and time
 * zone of each.
 */
public class DeviceListResp {
    private List<Device> list;

    public List<Device> getList() {
        return list;
    }

    public void setList(List<Device> list) {
        this.list = list;
    }

    public static class Device {
        private long id;
        private String uuid;
        private String current_version;
        private String current_version_code;
        private String timezone;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getCurrent_version() {
            return current_version;
        }

        public void setCurrent_version(String current_version) {
            this.current_version = current_version;
        }

        public String getCurrent_version_code() {
            return current_version_code;
        }

        public void setCurrent_version_code(String current_version_code) {
            this.current_version_code = current_version_code;
        }

        public String getTimeZone() {
            return timezone;
        }

        public void setTimeZone(String timeZone) {
            this.timezone = timeZone;
        }

        @NonNull
        @Override
        public String toString() {
            return "Device{id=" + id + ", uuid='" + uuid + "', current_version='" + current_version
                    + "', timezone='" + timezone + "'}";
        }
    }
}
