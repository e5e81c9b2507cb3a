package com.tg.app.report;

/**
 * One device-adding attempt, filled in step by step by the add screens.
 */
public class DeviceAddReportBean {
    /** The add mode, e.g. "wifi_ap", "car_scan", "4g_qrcode". */
    public String title;
    public String userID;
    public String uuid;
    public long startTime;
    public long endTime;
    public long connectLoadStart;
    public long connectLoadEnd;
    public boolean isSucceed;
    /** 1 once the user went to the system Wi-Fi settings during the attempt. */
    public int isConfingWifi;
}
