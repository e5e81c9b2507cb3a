/*
 * Shows an add-failure message whose text and retry action depend on the add type in the
 * arguments. Type 1 (no mobile data) changes the message, relabels retry as recharge, and makes it
 * open the cloud service screen for the stored uuid. Type 2 shows a mobile error message aligned
 * left. Any other type keeps the layout's default text, and its retry button only closes the
 * screen. Every click ends by finishing the host activity.
 */
package com.tg.app.activity.device.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.base.BaseFragment;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.data.bean.DeviceSettingsInfo;

public class AddFailedFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values compared against the ext_add_device_type argument in onActivityCreated and onClick.
     */
    private int TYPE_FAILED = 0;
    private int TYPE_FAILED_SCAN_NO_DATA = 1;
    private int TYPE_FAILED_SCAN_NORMAL = 2;

    public static final String TAG = "AddFailedFragment";

    private Button button;
    private TextView tvContent;
    private int type;
    private String uuid;

    private final static String EXT_UUID = "uuid";

    public static AddFailedFragment newInstance(int addDeviceType, String uuid) {
        AddFailedFragment fragment = new AddFailedFragment();
        // 传递参数用Bundle
        Bundle bundle = new Bundle();
        bundle.putInt("ext_add_device_type", addDeviceType);
        bundle.putString(EXT_UUID, uuid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, type stays 0 and uuid stays null, so the default text is kept and
        // retry only closes the screen.
        if (getArguments() != null) {
            type = getArguments().getInt("ext_add_device_type", 0);
            uuid = getArguments().getString(EXT_UUID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_add_failed, container, false);
        initView(view);
        return view;
    }

    private void initView(View root) {
        tvContent = (TextView) root.findViewById(R.id.tv_add_failed_content);
        button = (Button)(root.findViewById(R.id.add_again_button));
        root.findViewById(R.id.add_again_button).setOnClickListener(this);
        root.findViewById(R.id.back_to_home_button).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so tvContent and button are already bound by initView when the
        // text is swapped here.
        if (type == TYPE_FAILED_SCAN_NO_DATA) {
            tvContent.setText(R.string.add_failed_mobile_no_data);
            button.setText(R.string.add_again_recharge);
        } else if (type == TYPE_FAILED_SCAN_NORMAL) {
            tvContent.setText(R.string.add_failed_mobile_error);
            tvContent.setGravity(Gravity.LEFT);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_again_button) {
                // Only the no-data type opens another screen. For types 0 and 2 this branch does
                // nothing, and the click reaches only the finish call below.
                if (type == TYPE_FAILED_SCAN_NO_DATA) {
                    // Only the uuid is filled in the DeviceSettingsInfo handed to the cloud
                    // service screen, together with service type 3.
                    DeviceSettingsInfo deviceInfo = new DeviceSettingsInfo();
                    deviceInfo.uuid = uuid;
                    Intent intent = new Intent(mActivity, CloudServiceActivity.class);
                    intent.putExtra("ext_cloud_service_type", 3);
                    intent.putExtra("settings_ext_device_info", deviceInfo);
                    startActivity(intent);
                }
        } else if (id == R.id.back_to_home_button) {
                Intent intent = new Intent();
                // CLEAR_TOP brings back an existing device list and drops the add screens stacked
                // above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(mActivity, DeviceListActivity.class);
                startActivity(intent);
        }
        // Runs for every click, after any startActivity above.
        mActivity.finish();
    }
}
