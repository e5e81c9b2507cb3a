package com.tg.app.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tg.app.activity.CloudServiceActivity;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens app pages by name. A route is a module ("jump" for page jumps), a destination page and
 * its parameters; the callback hears whether a page was found.
 */
public final class TGRouter {
    private static final String TAG = "TGRouter";
    private static final String MODULE_JUMP = "jump";
    /** The cloud service page offered to a device without cloud storage. */
    private static final String PAGE_OPEN_CLOUD_SERVICE = "TGUIOpenCloudServicePage";
    /** The cloud service page of a device. */
    private static final String PAGE_CLOUD_SERVICES = "TGUICloudServicesPage";

    /** Whether a route reached a page. */
    public interface Callback {
        void onArrival(String destination);

        void onLost(String destination);
    }

    private String moduleName;
    private String destination;
    private Map<String, Object> params = new HashMap<>();

    private TGRouter() {
    }

    /** A new route. */
    public static TGRouter getInstance() {
        return new TGRouter();
    }

    public TGRouter moduleName(String moduleName) {
        this.moduleName = moduleName;
        return this;
    }

    public TGRouter destination(String destination) {
        this.destination = destination;
        return this;
    }

    public TGRouter params(Map<String, ?> params) {
        this.params = params != null ? new HashMap<>(params) : new HashMap<>();
        return this;
    }

    public void navigate(Context context, Callback callback) {
        Intent intent = resolve(context);
        if (intent == null) {
            TGLog.i(TAG, "no page for " + moduleName + "/" + destination);
            if (callback != null) {
                callback.onLost(destination);
            }
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (callback != null) {
            callback.onArrival(destination);
        }
    }

    private Intent resolve(Context context) {
        if (!MODULE_JUMP.equals(moduleName)) {
            return null;
        }
        if (PAGE_OPEN_CLOUD_SERVICE.equals(destination) || PAGE_CLOUD_SERVICES.equals(destination)) {
            Intent intent = new Intent(context, CloudServiceActivity.class);
            intent.putExtra(CloudServiceActivity.EXT_CLOUD_SERVICE_TYPE, CloudServiceActivity.EXT_CLOUD_SERVICE_TYPE_STORAGEORCAR);
            Object device = params.get("deviceItem");
            if (device instanceof DeviceItem) {
                intent.putExtra("ext_device_info", (DeviceItem) device);
            }
            return intent;
        }
        return null;
    }
}
