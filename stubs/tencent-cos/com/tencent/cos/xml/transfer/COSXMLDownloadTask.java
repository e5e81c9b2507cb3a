// Stand-in for Tencent COS's COSXMLDownloadTask (not served by Maven Central).
// The COS server cannot be reached from here: on the main thread the task reports a client
// exception to its listener, or a cancel when the service cancelled it first.
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;

public class COSXMLDownloadTask {
    private static final int ERROR_SERVICE_UNREACHABLE = -1;
    private static final int ERROR_CANCELED = -2;

    private final CosXmlService service;
    private final CosXmlRequest request;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CosXmlResultListener listener;
    private boolean canceled;

    COSXMLDownloadTask(CosXmlService service, CosXmlRequest request) {
        this.service = service;
        this.request = request;
    }

    void start() {
        mainHandler.post(() -> {
            service.removeTask(this);
            finish(canceled
                    ? new CosXmlClientException(ERROR_CANCELED, "canceled")
                    : new CosXmlClientException(ERROR_SERVICE_UNREACHABLE,
                    "Tencent COS is not reachable: cannot download " + request.cosPath));
        });
    }

    public synchronized void cancel() {
        canceled = true;
    }

    public synchronized void setCosXmlResultListener(CosXmlResultListener listener) {
        this.listener = listener;
    }

    private void finish(CosXmlClientException exception) {
        CosXmlResultListener current;
        synchronized (this) {
            current = listener;
        }
        if (current != null) {
            current.onFail(request, exception, null);
        }
    }
}
