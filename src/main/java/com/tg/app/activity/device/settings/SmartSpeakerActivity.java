package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.helper.ActivityHelper;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.SmartSpeakerBean;
import com.tg.network.socket.http.TGHttp;

import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 智能音箱: the smart speaker platforms the device can be linked to, as the settings page loads
 * them for its entry (device_id); tapping one opens the platform's linking page.
 */
public class SmartSpeakerActivity extends DeviceSettingsBaseActivity {
    private static final String TAG = "SmartSpeakerActivity";
    private DeviceItem deviceItem;
    private LinearLayout speakerList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_smart_speaker);
        hideActionBar();
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        initView();
        loadSpeakers();
    }

    @Override
    public void initView() {
        modifyToolBar(getIntent().getStringExtra("device_setting_item_title"));
        speakerList = findViewById(R.id.smart_speaker_list);
        backClickEvent();
    }

    private void loadSpeakers() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceItem == null ? 0 : deviceItem.id));
        TGHttp.getInstance()
                .smartSpeakers(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<List<SmartSpeakerBean>>() {
                    @Override
                    public void onSuccess(List<SmartSpeakerBean> speakers) {
                        showSpeakers(speakers);
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        TGLog.d(TAG, "errorInfo = " + errorInfo);
                        TGToast.showToast(errorInfo);
                    }

                    @Override
                    public void onOtherError(String errorMessage) {
                        TGLog.d(TAG, "error = " + errorMessage);
                    }
                });
    }

    private void showSpeakers(List<SmartSpeakerBean> speakers) {
        speakerList.removeAllViews();
        for (SmartSpeakerBean speaker : speakers) {
            TextView item = (TextView) getLayoutInflater().inflate(R.layout.item_smart_speaker, speakerList, false);
            item.setText(speaker.getName());
            item.setOnClickListener(v -> ActivityHelper.openCloudServicePage(this, deviceItem, speaker.getUrl()));
            speakerList.addView(item);
        }
    }
}
