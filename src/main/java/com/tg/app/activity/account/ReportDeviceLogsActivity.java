/*
 * Finds devices on the local network over UDP and, when the user taps one, pulls its log over HTTP
 * and uploads it to the backend. onCreate starts a UDPLanSocket search, and each discovered
 * UDPDevice is posted to the main thread and added once to the devices list that backs the
 * adapter. A tap fetches the device's getlog page on port 20202, and a non-empty body is sent as a
 * multipart file to device_log_upload.php under TG_HOST. OkHttp callbacks run on background
 * threads and report back only through handler messages or runOnUiThread, where the loading
 * indicator is hidden and toasts are shown.
 */
package com.tg.app.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.welveto.custom.base.UDPDevice;
import com.base.BaseActivity;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.http.CoreHttpClient;
import com.tg.app.adapter.ReportDeviceLogsAdapter;
import com.tg.app.view.MsgCenterToast;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.network.socket.TGUDPSocket;
import com.tg.network.socket.UDPLanSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ReportDeviceLogsActivity extends BaseActivity {
    /**
     * Message codes handled by handler: the end of a search window, an upload that succeeded, and
     * any failure in fetching or uploading.
     */
    public static final int MSG_SEARCH_TIMEOUT = 1;
    public static final int MSG_REPORT_SUCCEED = 2;
    public static final int MSG_REPORT_FAILED = 3;
    public static final String TAG = "ReportDeviceLogsTAG";
    /**
     * The adapter is built on this same list instance, so items appended in addDevice appear after
     * notifyDataSetChanged.
     */
    public final List<UDPDevice> devices = new ArrayList<>();
    public ReportDeviceLogsAdapter adapter;
    public TextView noDeviceHeader;
    public LinearLayout noDeviceLayout;
    public RecyclerView deviceRecyclerView;
    public TGUDPSocket udpSocket;

    /**
     * The Handler is created in a field initializer, so it binds to the looper of the thread that
     * constructs the activity, the main thread. Every case therefore touches views safely even
     * when the message was sent from an OkHttp thread.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH_TIMEOUT:
                    hideLoading();
                    if (udpSocket != null){
                        udpSocket.stopUDPSocket();
                    }
                    break;
                case MSG_REPORT_SUCCEED:
                    hideLoading();
                    break;
                case MSG_REPORT_FAILED:
                    hideLoading();
                    MsgCenterToast.show(getBaseContext(), R.string.device_report_failed);
                    break;
            }
            return false;
        }
    });

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_report_device_logs);
        hideActionBar();
        initView();
        // The search starts after initView, because found devices go through addDevice, which
        // needs the adapter and the views set up there.
        startSocketSearch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (udpSocket != null){
            udpSocket.stopUDPSocket();
        }
        // Clearing with a null token drops the pending timeout and any queued addDevice runnables,
        // so none of them runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initView() {
        findViewById(com.tg.app.R.id.back_toolbar).setOnClickListener(v -> onBackClick(v));
        noDeviceHeader = findViewById(com.tg.app.R.id.tv_device_report_header_none);
        noDeviceLayout = findViewById(com.tg.app.R.id.ll_device_report_none);
        deviceRecyclerView = findViewById(com.tg.app.R.id.recyclerView);
        deviceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReportDeviceLogsAdapter(devices);
        deviceRecyclerView.setAdapter(adapter);
        
        View bottom = findViewById(com.tg.app.R.id.device_report_bottom);
        bottom.setOnClickListener(v -> onSearchClick(v));
        // The listener receives a position that onDeviceItemClick uses directly as an index into
        // devices.
        adapter.setListener(index -> onDeviceItemClick(index));

        modifyToolBar(ResourcesUtil.getString(R.string.toolbox_report_device_logs));
    }

    private void onBackClick(View view){
        finish();
    }

    private void onSearchClick(View view){
        search();
    }

    public final void onDeviceItemClick(int index) {
        // A device with an empty ip is ignored silently. Its sn is passed on as the uuid that
        // names the uploaded file.
        String host = devices.get(index).ip;
        String uuid = devices.get(index).sn;
        if (!TextUtils.isEmpty(host)) {
            fetchDeviceLog(uuid, host);
        }
    }

    public final void startSocketSearch (){
        // The receive listener is registered before search() starts the socket, so no reply can
        // arrive before a listener exists.
        udpSocket = new UDPLanSocket(this);
        udpSocket.setOnReceiveUDPSocketListener(device -> onDeviceFound(device));
        search();
    }

    /**
     * Each call, whether from onCreate or the bottom button, shows loading and restarts the socket
     * and the search. Because the old timeout is removed before a new one is queued, a second tap
     * at 20 s moves the stop to 50 s instead of keeping the first deadline.
     */
    private void search() {
        showLoading();
        udpSocket.startUDPSocket();
        udpSocket.startSearchDevice();
        // Stop searching after 30 seconds
        handler.removeMessages(MSG_SEARCH_TIMEOUT);
        handler.sendEmptyMessageDelayed(MSG_SEARCH_TIMEOUT, 30 * 1000);
    }

    public final void onDeviceFound(UDPDevice device){
        // Posting to the handler keeps list and view changes on the main thread, whatever thread
        // the socket reports from.
        handler.post(() -> addDevice(device));
    }
    
    public final void addDevice(UDPDevice device){
        hideLoading();
        noDeviceLayout.setVisibility(View.GONE);
        noDeviceHeader.setVisibility(View.GONE);
        deviceRecyclerView.setVisibility(View.VISIBLE);
        // The first device found hides the loading indicator and the empty-state views, even
        // though the search goes on. Repeats are skipped by List.contains, which relies on
        // UDPDevice.equals.
        if(!devices.contains(device)){
            devices.add(device);
        }
        adapter.notifyDataSetChanged();
    }

    public final void fetchDeviceLog(String uuid, String ip){
        showLoading();
        // The device ip is placed into a fixed URL on port 20202 with the path /getlog.
        String host = String.format("http://%s:20202/getlog",ip);
        TGLog.i(TAG,"[getDevieLog] host = " + host);

        final Request.Builder builder = new Request.Builder();
        // Connection: close asks the device's server to close the socket after it replies instead
        // of keeping it alive.
        final Request request = builder.addHeader("Connection","close").url(host).build();
        CoreHttpClient.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                TGLog.i(TAG,"[getDevieLog][onFailure] e.getCause() = " + e.getCause());
                TGLog.i(TAG,"[getDevieLog][onFailure] e.getMessage() = " + e.getMessage());
                handler.sendEmptyMessage(MSG_REPORT_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    ResponseBody success = response.body();

                    // string() reads the whole log into memory and closes the body; an IOException
                    // while reading is reported as a failure.
                    String content = success.string();

                    TGLog.i(TAG,"[getDevieLog][onResponse] uuid = " + uuid);

                    // On success the loading indicator stays up until uploadLog reports its
                    // result. An empty body counts as a failure.
                    if (!TextUtils.isEmpty(content)) {
                        uploadLog(uuid, content);
                        TGLog.i(TAG,"[getDevieLog][onResponse] content.length = " + content.length());
                    } else {
                        TGLog.i(TAG,"[getDevieLog][onResponse] content = NULL");
                        handler.sendEmptyMessage(MSG_REPORT_FAILED);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_REPORT_FAILED);
                }
            }
        });
    }

    public final void uploadLog(String uuid, String content){
        // The log is sent as text/plain with no charset given, in which case OkHttp encodes the
        // string as UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"),content);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        // The part's file name is built from the device serial; for example, sn ABC123 gives
        // ABC123_app_get.log.
        builder.addFormDataPart("file", uuid + "_app_get.log",body);
        builder.setType(MultipartBody.FORM);
        MultipartBody multipartBody = builder.build();

        // replaceAll strips every trailing slash from TG_HOST, so a host ending in "//" joins the
        // path with exactly one slash.
        CoreHttpClient.getOkHttpClient().newCall(new Request.Builder()
                .url(CoreApiUrl.TG_HOST.replaceAll("/+$", "") + "/device_log_upload.php")
                .post(multipartBody)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                TGLog.i(TAG,"[uploadLog][onFailure] e.getCause() = " + e.getCause());
                TGLog.i(TAG,"[uploadLog][onFailure] e.getMessage() = " + e.getMessage());
                handler.sendEmptyMessage(MSG_REPORT_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    int result;
                    if (response.body() != null) {
                        JSONObject object = JSON.parseObject(response.body().string());
                        TGLog.i(TAG,"[uploadLog][onResponse] object = " + object);
                        // Only a success field equal to 1 counts as uploaded. A missing field or a
                        // null parse result gives 0, and text that is not JSON throws into the
                        // catch below, which also reports failure.
                        result = object != null ? object.getIntValue("success") : 0;
                    } else {
                        result = 0;
                    }
                    TGLog.i(TAG,"[uploadLog][onResponse] succeed = " + result);
                    if (result == 1) {
                        // Switching to the main thread lets notifyUploadSucceeded show its toast
                        // there, while the success message hides the loading indicator.
                        runOnUiThread(() -> {
                            notifyUploadSucceeded();
                        });

                        TGLog.i(TAG,"[uploadLog][onResponse] upload success");
                    }else {
                        handler.sendEmptyMessage(MSG_REPORT_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_REPORT_FAILED);
                }
            }

            // This is a member of the anonymous Callback, reachable only from its onResponse.
            public final void notifyUploadSucceeded(){
                handler.sendEmptyMessage(MSG_REPORT_SUCCEED);
                MsgCenterToast.show(getBaseContext(), R.string.device_report_succeed);
            }
        });
    }

}
