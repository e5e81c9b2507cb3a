package com.tg.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.car.fragment.MapFragment;

/**
 * The car device page: hosts the car's MapFragment, which reads the device from the
 * "ext_device_info" extra that DeviceHelper and ModuleImpl put in the intent.
 */
public class CarDeviceActivity extends BaseActivity {

    private static final String KEY_CONTAINER_ID = "car_device_container_id";

    private FrameLayout container;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(savedInstanceState != null
                ? savedInstanceState.getInt(KEY_CONTAINER_ID, View.generateViewId())
                : View.generateViewId());
        setContentView(container);
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER_ID, container.getId());
    }

    @Override
    public void initView() {
        if (getSupportFragmentManager().findFragmentByTag(MapFragment.TAG) == null) {
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), MapFragment.newInstance(args), MapFragment.TAG)
                    .commit();
        }
    }
}
