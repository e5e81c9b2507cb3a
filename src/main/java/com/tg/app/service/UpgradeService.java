package com.tg.app.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.brirolin.core.backend.service.request.Http;
import com.brirolin.core.backend.service.request.HttpResponse;
import com.google.gson.JsonObject;
import com.tg.app.bean.FirmwareUpgrade;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.TGLog;

import java.util.List;

import io.objectbox.Box;

/**
 * Follows the firmware upgrades in progress (the FirmwareUpgrade records): asks the backend for
 * each device's upgrade state and stores its progress, success (status 10) or failure (status 11)
 * for the device list to show. An upgrade that takes too long counts as failed.
 */
public class UpgradeService extends JobIntentService {
    private static final String TAG = "UpgradeService";
    private static final int JOB_ID = 0x7550;
    public static final int UPGRADE_SUCCESS = 10;
    public static final int UPGRADE_FAILED = 11;
    /** Longest an upgrade may take. */
    private static final long UPGRADE_TIMEOUT_MS = 10 * 60 * 1000L;
    /** The backend is asked at most this often per device. */
    private static final long QUERY_INTERVAL_MS = 5000L;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UpgradeService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Box<FirmwareUpgrade> box = ObjectBoxUtil.getFirmwareUpgrade();
        if (box == null) {
            return;
        }
        long now = System.currentTimeMillis();
        List<FirmwareUpgrade> records = box.getAll();
        for (FirmwareUpgrade record : records) {
            if (record.status == UPGRADE_SUCCESS || record.status == UPGRADE_FAILED) {
                continue;
            }
            if (now - record.created_at > UPGRADE_TIMEOUT_MS) {
                record.status = UPGRADE_FAILED;
                record.updated_at = now;
                box.put(record);
                continue;
            }
            if (now - record.updated_at < QUERY_INTERVAL_MS) {
                continue;
            }
            record.updated_at = now;
            queryState(record);
            box.put(record);
        }
    }

    /** Reads update_status and progress of the device's upgrade into the record. */
    private void queryState(FirmwareUpgrade record) {
        try {
            HttpResponse response = Http.build().path("v2/device/firmware/upgrade-status")
                    .param("device_id", record.deviceId).post().blockingFirst();
            if (response == null || !response.isSuccess()) {
                return;
            }
            JsonObject data = response.asJsonObject();
            if (data == null) {
                return;
            }
            if (data.has("progress")) {
                record.progress = data.get("progress").getAsInt();
            }
            if (data.has("update_status")) {
                int status = data.get("update_status").getAsInt();
                if (status == UPGRADE_SUCCESS || status == UPGRADE_FAILED) {
                    record.status = status;
                }
                if (status == UPGRADE_SUCCESS) {
                    record.progress = 100;
                }
            }
            if (data.has("version")) {
                record.realVersion_no = data.get("version").getAsString();
            }
        } catch (RuntimeException e) {
            TGLog.i(TAG, "queryState " + record.deviceId + " failed: " + e);
        }
    }
}
