package com.ja.adx.qiming.ad.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ja.adx.qiming.internal.ApkDownloadInfo;
import com.ja.adx.qiming.internal.DownloadInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The APK downloads the SDK holds, with their state; opened from a download notice.
 */
public class DownloadListActivity extends Activity {
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("下载管理");
        listView = new ListView(this);
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DownloadInfoManager manager = DownloadInfoManager.getInstance();
        List<String> rows = new ArrayList<>();
        for (String key : manager.getKeys()) {
            ApkDownloadInfo info = manager.getInfo(key);
            String name = info == null || info.appName == null || info.appName.isEmpty() ? key : info.appName;
            String status = info == null ? null : info.downloadStatus;
            rows.add(name + "  " + ("downloaded".equals(status) ? "下载完成"
                    : "paused".equals(status) ? "已暂停 " + manager.getProgress(key) + "%"
                    : "下载中 " + manager.getProgress(key) + "%"));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
