package com.tg.network.socket.detection.task;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Network diagnosis of a list of urls, on a background thread: for each one the DNS answer, one
 * HTTP request with its status and time, and optionally a ping. Each step is reported as a log
 * line; the whole report comes with onFinish.
 */
public class TraceTask {
    private static final int TIMEOUT_MS = 10000;

    private final Context context;
    private final List<String> urls;
    private final TaskCallBack callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final StringBuilder report = new StringBuilder();

    private String appVersion = "";
    private String appName = "";
    private String appCode = "";
    private String deviceId = "";
    private boolean alwaysPing;

    public TraceTask(Context context, List<String> urls, TaskCallBack callBack) {
        this.context = context.getApplicationContext();
        this.urls = new ArrayList<>(urls);
        this.callBack = callBack;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAlwaysPing(boolean alwaysPing) {
        this.alwaysPing = alwaysPing;
    }

    public void doTask() {
        new Thread(this::run, "TraceTask").start();
    }

    private void run() {
        try {
            log("App: " + appName + " " + appVersion + " (" + appCode + ")");
            log("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ", id " + deviceId);
            log("Package: " + context.getPackageName());
            for (String url : urls) {
                trace(url);
            }
            String result = report.toString();
            mainHandler.post(() -> callBack.onFinish(result));
        } catch (Exception e) {
            mainHandler.post(() -> callBack.onFailed(e));
        }
    }

    private void trace(String url) {
        String host = Uri.parse(url).getHost();
        log("\n== " + url);
        if (host == null) {
            log("invalid url");
            return;
        }
        try {
            StringBuilder ips = new StringBuilder();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.append(address.getHostAddress()).append(' ');
            }
            log("DNS " + host + ": " + ips.toString().trim());
        } catch (Exception e) {
            log("DNS " + host + " failed: " + e.getMessage());
        }
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            log("HTTP " + code + " in " + (System.currentTimeMillis() - start) + " ms");
        } catch (Exception e) {
            log("HTTP failed after " + (System.currentTimeMillis() - start) + " ms: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (alwaysPing) {
            ping(host);
        }
    }

    private void ping(String host) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "4", host});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log(line);
                }
            }
            process.waitFor();
        } catch (Exception e) {
            log("ping failed: " + e.getMessage());
        }
    }

    private void log(String line) {
        report.append(line).append('\n');
        String text = line + "\n";
        mainHandler.post(() -> callBack.onUpdated(text));
    }
}
