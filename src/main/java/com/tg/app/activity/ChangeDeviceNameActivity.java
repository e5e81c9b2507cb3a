package com.tg.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.base.BaseActivity;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.device.info.DeviceInfoServiceManager;
import com.tg.app.R;
import com.tg.data.http.entity.ChangeDeviceNameBean;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * 修改设备名称：edits a device's name. The new name is saved on the backend and handed back to
 * the caller under ext_device_name.
 */
public class ChangeDeviceNameActivity extends BaseActivity {
    public static final String EXT_DEVICE_NAME = "ext_device_name";
    public static final String EXT_DEVICE_ID = "ext_device_id";
    private static final int MAX_LENGTH = 20;

    private EditText nameEdit;
    private long deviceId;
    private Disposable saveDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contain_edittext);
        hideActionBar();
        deviceId = getIntent().getLongExtra(EXT_DEVICE_ID, 0);
        initView();
    }

    @Override
    public void initView() {
        setClickBack(null);
        nameEdit = findViewById(R.id.edit_device_name);
        String name = getIntent().getStringExtra(EXT_DEVICE_NAME);
        nameEdit.setText(name);
        if (name != null) {
            nameEdit.setSelection(name.length());
        }
        findViewById(R.id.btn_device_name_save).setOnClickListener(v -> save());
    }

    @Override
    public void onDestroy() {
        if (saveDisposable != null) {
            saveDisposable.dispose();
            saveDisposable = null;
        }
        super.onDestroy();
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.device_name_changed_failure);
            return;
        }
        if (name.length() > MAX_LENGTH) {
            name = name.substring(0, MAX_LENGTH);
        }
        final String newName = name;
        showLoading();
        DeviceInfoServiceManager.createDeviceNameModifyService().request(String.valueOf(deviceId), newName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<ChangeDeviceNameBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (saveDisposable != null) {
                            saveDisposable.dispose();
                        }
                        saveDisposable = d;
                    }

                    @Override
                    public void onNext(RxResponse<ChangeDeviceNameBean> response) {
                        hideLoading();
                        if (response != null && response.isSuccess) {
                            showToast(R.string.setting_success);
                            Intent data = new Intent();
                            data.putExtra(EXT_DEVICE_NAME, newName);
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            showToast(R.string.device_name_changed_failure);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showToast(R.string.device_name_changed_failure);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
