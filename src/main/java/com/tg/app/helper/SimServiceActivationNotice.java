/*
 * Tracks SIM service state per account and device, fed by device-list snapshots. It raises a
 * persisted notice flag when the in-memory TimedFlagStore reports a change. shouldShow reads that
 * flag, and connected clears it. The last expiration and paid state are also stored under suffixed
 * keys, so the tracker can be seeded again after the process restarts. The public methods that
 * touch state are synchronized on the class.
 */
package com.tg.app.helper;

import com.welveto.custom.base.AiSeviceInfo;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SimServiceActivationNotice {
    public static final TimedFlagStore tracker = new TimedFlagStore();
    public static final Set<String> observedUuids = new HashSet<>();
    public static final Set<String> pendingUuids = new HashSet<>();

    /**
     * 记录设备列表中已购买 SIM 服务的设备的服务快照。
     */
    public static void observeServiceSnapshots(List<DeviceItem> deviceItems) {
        if (deviceItems == null) return;
        for (DeviceItem deviceItem : deviceItems) {
            // Devices with no server_bought value are skipped. sim_server_data may still be null
            // and is passed as is.
            if (deviceItem == null || deviceItem.server_bought == null) continue;
            observeService(deviceItem.uuid, deviceItem.sim_server_data);
        }
    }

    public static synchronized void observeService(String uuid, AiSeviceInfo service) {
        if (uuid == null || uuid.isEmpty()) return;
        // A null service counts as expiration 0 and unpaid.
        long expiration = service == null ? 0 : service.expiration_time;
        boolean paid = service != null && !service.isFree();
        String key = activationPrefKey(uuid);
        boolean hasKnownService = PreferenceUtil.getBoolean(TGApplicationBase.getApplicationContext(), key + "_known");
        long storedMaxExpiration = PreferenceUtil.getLong(TGApplicationBase.getApplicationContext(), key + "_expiration");
        boolean storedPaid = PreferenceUtil.getBoolean(TGApplicationBase.getApplicationContext(), key + "_paid");
        // When preferences remember a snapshot but memory holds no entry, the stored values are
        // loaded first. The tracker then holds the last persisted state before putAndFlag sees the
        // new one.
        if (hasKnownService && !tracker.hasEntry(key)) {
            tracker.putIfAbsent(key, storedMaxExpiration, storedPaid);
        }
        long nowSeconds = System.currentTimeMillis() / 1000L;
        // A true result sets the base key, which is the flag shouldShow reads.
        if (tracker.putAndFlag(key, expiration, paid, nowSeconds)) {
            PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), key, true);
            TGLog.i("SimServiceActivation", "inactive-to-active confirmed uuid=" + uuid);
        }
        // Stored values are rewritten only on first sight or on a change, avoiding a write for
        // every unchanged snapshot.
        if (!hasKnownService || expiration != storedMaxExpiration || paid != storedPaid) {
            PreferenceUtil.setLong(TGApplicationBase.getApplicationContext(), key + "_expiration", expiration);
            PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), key + "_paid", paid);
            PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), key + "_known", true);
        }
    }

    public static synchronized boolean shouldShow(DeviceItem deviceItem) {
        if (deviceItem == null || deviceItem.uuid == null || deviceItem.uuid.isEmpty()) return false;
        String key = activationPrefKey(deviceItem.uuid);
        return PreferenceUtil.getBoolean(TGApplicationBase.getApplicationContext(), key);
    }

    /**
     * Scoped to the signed-in account, e.g. account 42 and uuid "abc" give
     * "sim_activation_pending_42_abc".
     */
    public static String activationPrefKey(String uuid) {
        int accountId = PreferenceUtil.getInt(TGApplicationBase.getApplicationContext(), "pre_user_id");
        return "sim_activation_pending_" + accountId + "_" + uuid;
    }

    /**
     * Clears the in-memory entry and the notice flag. The suffixed stored values remain, so a
     * later snapshot seeds the tracker from them.
     */
    public static synchronized void connected(DeviceItem deviceItem) {
        if (deviceItem == null || deviceItem.uuid == null || deviceItem.uuid.isEmpty()) return;
        String key = activationPrefKey(deviceItem.uuid);
        tracker.removeKey(key);
        pendingUuids.remove(key);
        if (PreferenceUtil.getBoolean(TGApplicationBase.getApplicationContext(), key)) {
            PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), key, false);
        }
    }
}
