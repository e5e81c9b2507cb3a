package com.tg.message.msg;

/**
 * One kind of alarm message a device can push, and whether the user gets it.
 */
public class NotificationSetting {
    /** The message type's tag, e.g. "doorbell". */
    public String tag;
    public String mainLabel;
    public String subLabel;
    public boolean enabled;
}
