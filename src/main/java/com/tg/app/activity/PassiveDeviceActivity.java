package com.tg.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.tg.app.fragment.PassiveDeviceFragment;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceItem;
import com.tg.message.R;

/**
 * 被动设备（低功耗门铃 / 猫眼锁）页：these devices sleep and do not stream on demand, so instead of
 * the live view the device page shows their event messages (snapshots and clips the device pushed
 * when woken). The page is only a host: {@link PassiveDeviceFragment} does the loading and
 * playing; it takes the device from the "ext_device_info" extra.
 */
public class PassiveDeviceActivity extends BaseActivity {
    private static final String TAG = "PassiveDeviceActivity";
    private static final String EXT_DEVICE_INFO = "ext_device_info";

    private DeviceItem mDeviceItem;

    /** Opens the passive device page for {@code deviceItem}. */
    public static void openSelf(Context context, DeviceItem deviceItem) {
        if (context == null || deviceItem == null) {
            return;
        }
        Intent intent = new Intent(context, PassiveDeviceActivity.class);
        intent.putExtra(EXT_DEVICE_INFO, deviceItem);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_container);
        hideActionBar();
        StatusBarUtil.setStatusBarTransparent(this);
        mDeviceItem = getIntent().getParcelableExtra(EXT_DEVICE_INFO);
        if (mDeviceItem == null) {
            TGLog.d(TAG, "no device, finish");
            finish();
            return;
        }
        initView();
        if (savedInstanceState == null) {
            // The fragment is restored by the fragment manager after a re-creation.
            Fragment fragment = PassiveDeviceFragment.newInstance(mDeviceItem, 0);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.child_container, fragment);
            transaction.commitNow();
        }
    }

    @Override
    public void initView() {
        android.widget.TextView name = findViewById(R.id.device_name);
        if (name != null && mDeviceItem != null) {
            name.setText(mDeviceItem.name);
        }
        android.view.View back = findViewById(R.id.iv_back_toolbar);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
    }
}
