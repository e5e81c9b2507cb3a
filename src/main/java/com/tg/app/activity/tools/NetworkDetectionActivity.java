/*
 * Network diagnosis screen. onCreate builds the target list from one fixed default entry plus any
 * URLs passed under INTENT_URL, then calls fetchHubAndTrace. That method requests the server hub
 * on an IO thread and prints it as JSON on the main thread; once the request finishes, it starts a
 * TraceTask over urls with this activity as its TaskCallBack. The task reports through onUpdated,
 * onFailed and onFinish, and onFinish offers to copy the collected text to the clipboard. The
 * trace button clears the text and repeats the whole sequence.
 */
package com.tg.app.activity.tools;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.ClipboardUtils;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.api.TGCoreServiceApi;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.core.backend.service.http.CoreHttpClient;
import com.tg.app.R;
import com.tg.data.http.entity.ServerHub;
import com.tg.network.socket.detection.DeviceUtils;
import com.tg.network.socket.detection.task.TaskCallBack;
import com.tg.network.socket.detection.task.TraceTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络检测
 */
public class NetworkDetectionActivity extends BaseActivity implements TaskCallBack{

    /** url **/
    public static final String INTENT_URL = "NetworkDetection_urls";
    /**
     * Filled once in onCreate, so every run started by the trace button traces the same list.
     */
    public List<String> urls = new ArrayList<>();


    TextView resultTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_network_detection);
        this.hideActionBar();
        // The single output area: hub JSON, trace updates and failures are all written here, and
        // copyDiagnosticResult copies its full text.
        this.resultTextView = (TextView) findViewById(R.id.tv_result);

        findViewById(R.id.bt_trace).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                resultTextView.setText("");
                fetchHubAndTrace();
            }
        });
        // The default entry always comes first, ahead of any URLs passed in.
        urls.add("https://www.baidu.com");
        ArrayList<String> argus = getIntent().getStringArrayListExtra(INTENT_URL);
        // getStringArrayListExtra returns null when the extra is absent, and then only the default
        // entry is traced.
        if (argus != null) {
            urls.addAll(argus);
        }
        // The first diagnosis starts as soon as the screen opens, without waiting for the button.
        fetchHubAndTrace();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLUE));
        }

        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {

    }


    @Override
    public void onFailed(Exception e) {
        resultTextView.append("诊断失败:"+ e.getMessage());
        Toast.makeText(this, "诊断失败:"+ e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish(String log) {
        // 页面已关闭时不弹窗
        if (isFinishing() || isDestroyed()) return;

        // The dialog is not cancelable, so only its two buttons close it. The state is checked
        // again before show, and any Throwable from show is swallowed so a window that has gone
        // away cannot crash the screen.
        Dialog dialog = new AlertDialog.Builder(NetworkDetectionActivity.this)
                .setTitle("诊断结束")
                .setMessage("可复制诊断信息到剪切板")
                .setCancelable(false)
                .setPositiveButton("复制", (dialog1, which) -> copyDiagnosticResult(dialog1, which))
                .setNegativeButton("取消", null)
                .create();
        if (!isFinishing() && !isDestroyed()) {
            try {
                dialog.show();
            } catch (Throwable t) {
                //do nothing
            }
        }

    }

    @Override
    public void onUpdated(String log) {
        resultTextView.append(log);
    }

    public final void copyDiagnosticResult(DialogInterface dialog, int which) {
        String text = resultTextView.getText().toString();
        ClipboardUtils.copyToClipboard(getBaseContext(), text);
        Toast.makeText(getApplicationContext(), "复制诊断信息成功!", Toast.LENGTH_SHORT).show();
    }

    public final void fetchHubAndTrace() {
        // A new Retrofit client is built on each call against TG_HUB, using the Gson and RxJava2
        // adapters and the shared OkHttp client.
        TGCoreServiceApi server = new Retrofit.Builder()
                .baseUrl(CoreApiUrl.TG_HUB)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(CoreHttpClient.getOkHttpClient())
                .build()
                .create(TGCoreServiceApi.class);
        HashMap<String, String> params = new HashMap<>();
        params.put("source", "app");
        server.getHub(params)
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new ClientObserver<ServerHub>() {
                  @Override
                  public void onFinish() {
                      // The trace starts from ClientObserver's onFinish rather than onSuccess, so
                      // it is tied to the end of the hub request, not to a hub result.
                      super.onFinish();
                      TraceTask task = new TraceTask(getApplication(), urls, NetworkDetectionActivity.this);
                      task.setAppVersion(DeviceUtils.getVersion(getBaseContext()));//app版本名称
                      task.setAppName(DeviceUtils.getAppName(getBaseContext()));//app名称
                      task.setAppCode(""+DeviceUtils.getVersionCode(getBaseContext()));//app版本
                      task.setDeviceId(DeviceUtils.getAndroidID(getBaseContext()));//设备ID（安卓为androidId）
                      // Turns off continuous ping for this trace.
                      task.setAlwaysPing(false);//持续ping
                      task.doTask();
                  }

                  @Override
                  public void onSuccess(ServerHub serverHub) {
                      // A null hub writes nothing, and the trace output starts on an empty area.
                      if (serverHub != null) {
                          resultTextView.setText(JSON.toJSONString(serverHub));
                          resultTextView.append("\n");
                      }

                  }
              });
    }
}
