// Stand-in for Tencent COS's CosXmlService (com.qcloud.cos:cos-android, not served by Maven
// Central). A plain cloud-storage stand-in: Tencent's servers cannot be reached from here, so a
// transfer started through it fails with a client exception; cancelAll cancels what is pending.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.transfer.COSXMLDownloadTask;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;

import java.util.ArrayList;
import java.util.List;

public class CosXmlService {
    private final CosXmlServiceConfig config;
    private final List<COSXMLDownloadTask> tasks = new ArrayList<>();

    public CosXmlService(Context context, CosXmlServiceConfig config) {
        this(context, config, null);
    }

    public CosXmlService(Context context, CosXmlServiceConfig config,
                         BasicLifecycleCredentialProvider credentialProvider) {
        this.config = config;
    }

    public synchronized void addTask(COSXMLDownloadTask task) {
        tasks.add(task);
    }

    public synchronized void removeTask(COSXMLDownloadTask task) {
        tasks.remove(task);
    }

    public void cancelAll() {
        List<COSXMLDownloadTask> pending;
        synchronized (this) {
            pending = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (COSXMLDownloadTask task : pending) {
            task.cancel();
        }
    }
}
