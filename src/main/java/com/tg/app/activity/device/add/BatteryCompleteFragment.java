/*
 * Final step of adding a battery device: it suggests a name, sends the name the user confirms to
 * the device-name service, and on success restarts the app at the device list. The device id
 * arrives through the "device_id" argument and is read in onCreateView. The id is then used for
 * the rename request and for the time zone sync started in onActivityCreated. onCreateView must
 * run before onActivityCreated, because the latter writes into the name field that onCreateView
 * binds.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.base.BaseFragment;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StatusNavUtils;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.info.DeviceInfoServiceManager;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.http.entity.ChangeDeviceNameBean;
import com.tg.network.http.TimeZoneUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class BatteryCompleteFragment extends BaseFragment implements View.OnClickListener{


    public static final String TAG = "BatteryCompleteFragment";

    public EditText editDeviceName;
    public String deviceId;

    /** Used by the framework to recreate the page; the id comes back from the arguments. */
    public BatteryCompleteFragment() {
    }

    /**
     * The id goes into the arguments rather than only a field, so the framework can hand it back
     * through the no-argument constructor when it rebuilds the page.
     */
    public BatteryCompleteFragment(String id) {
        Bundle args = new Bundle();
        args.putString("device_id", id);
        setArguments(args);
    }

    /**
     * Reads the trimmed field text, sends it with the device id, and reports the outcome by toast;
     * each click starts a new request.
     */
    private void submitDeviceName() {
        String deviceName = editDeviceName.getText().toString().trim();

        // An empty or whitespace-only name falls back to the literal "Camera", so the request
        // never carries a blank name.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = "Camera";
        }

        DeviceInfoServiceManager.createDeviceNameModifyService().request(String.valueOf(deviceId), deviceName).subscribe(new Observer<RxResponse<ChangeDeviceNameBean>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RxResponse<ChangeDeviceNameBean> response) {
                if (response != null && response.isSuccess) {
                    Toast.makeText(TGApplicationBase.getApplication(), R.string.setting_success, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), DeviceListActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity of the add flow
                    // from the task, so Back from the device list does not return to this page.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // A reply the server marks as failed shows its error code and message; a
                    // transport failure goes to onError instead and shows a fixed message.
                    Toast.makeText(TGApplicationBase.getApplication(), response.errorCode + ", " + response.errorMsg,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(TGApplicationBase.getApplication(), R.string.device_name_changed_failure, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void syncTimezone() {
        TimeZoneUtils.setTimezone(String.valueOf(deviceId));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        StatusNavUtils.setStatusBarColor(getActivity(),getResources().getColor(R.color.battery_add_header_complete_color));
        int deviceNum;
        // With local AP connect enabled the count comes from "pre_device_local_num", otherwise
        // from "pre_device_num". One is added to the count, so with 2 saved devices the default
        // name is the camera string followed by 3.
        if (CameraHub.getInstance().isEnableLocalApConnect()) {
            deviceNum = PreferenceUtil.getInt(getContext(), "pre_device_local_num", 0) + 1;
        } else {
            deviceNum = PreferenceUtil.getInt(getContext(), "pre_device_num", 0) + 1;
            syncTimezone();
        }
        editDeviceName.setText(getString(R.string.camera) + deviceNum);
        syncTimezone();
    }

    @Override
    public void onClick(View v) {
        // The only view wired to this listener is the Next button, so every click submits the
        // name.
        submitDeviceName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.tg.app.R.layout.fragment_battery_complete,container,false);
        editDeviceName = view.findViewById(com.tg.app.R.id.edt_battery_set_device_name);
        if (getArguments() != null) {
            // Without arguments deviceId stays null.
            deviceId = getArguments().getString("device_id");
        }
        view.findViewById(com.tg.app.R.id.btn_battery_add_next).setOnClickListener(this);
        return view;
    }
}
