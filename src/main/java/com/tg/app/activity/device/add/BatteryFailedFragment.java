package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.BaseFragment;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;

/**
 * Failure page of the battery-device add flow, shown by BatteryProgressFragment when its timer
 * runs out. Adding again goes back to the battery guide in the same container; the other button
 * returns to the device list, as AddFailedFragment does.
 */
public class BatteryFailedFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_battery_failed, container, false);
        view.findViewById(R.id.add_again_button).setOnClickListener(this);
        view.findViewById(R.id.back_to_home_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_again_button) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fl_lan_add_container, new BatteryGuideFragment(), "BatteryGuideFragment")
                    .commitAllowingStateLoss();
            return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(mActivity, DeviceListActivity.class);
        startActivity(intent);
        mActivity.finish();
    }
}
