package com.tg.app.report;

import com.tg.app.util.BizLogWrapper;

import java.util.HashMap;

/**
 * Holds the report of the device being added and uploads it when adding ends.
 */
public final class DeviceAddReport {
    private static final DeviceAddReport INSTANCE = new DeviceAddReport();

    private DeviceAddReportBean reportBean;

    private DeviceAddReport() {
    }

    public static DeviceAddReport getInstance() {
        return INSTANCE;
    }

    public synchronized DeviceAddReportBean getReportBean() {
        return reportBean;
    }

    public synchronized void setReportBean(DeviceAddReportBean reportBean) {
        this.reportBean = reportBean;
    }

    /** Sends the held report once and forgets it; nothing is sent when none is held. */
    public synchronized void upload() {
        DeviceAddReportBean bean = reportBean;
        if (bean == null) {
            return;
        }
        reportBean = null;
        HashMap<String, String> map = new HashMap<>();
        map.put("event", "device_add");
        map.put("mode", bean.title != null ? bean.title : "");
        map.put("user_id", bean.userID != null ? bean.userID : "");
        map.put("uuid", bean.uuid != null ? bean.uuid : "");
        map.put("result", bean.isSucceed ? "success" : "failed");
        long end = bean.endTime > 0 ? bean.endTime : System.currentTimeMillis();
        if (bean.startTime > 0) {
            map.put("duration", (end - bean.startTime) + "ms");
        }
        if (bean.connectLoadStart > 0 && bean.connectLoadEnd >= bean.connectLoadStart) {
            map.put("connect_duration", (bean.connectLoadEnd - bean.connectLoadStart) + "ms");
        }
        BizLogWrapper.uploadLog(map);
    }
}
