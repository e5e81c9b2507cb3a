/*
 * Shows the failure screen for adding a 4G car device. Both buttons first mark the shared add
 * report as failed and upload it, then leave the screen: one returns to the device list and the
 * other reopens the add-method chooser. In both cases the host activity is finished.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.base.BaseFragment;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;

public class Add4gCarFailedFragment extends BaseFragment {

    public static final String TAG = "Add4gCarFailedFragment";

    private final static String EXT_UUID = "uuid";

    /**
     * Puts the add type and uuid into the argument Bundle rather than a constructor, because the
     * framework re-creates fragments with the no-argument constructor and keeps only their
     * arguments.
     */
    public static Add4gCarFailedFragment newInstance(int addDeviceType, String uuid) {
        Add4gCarFailedFragment fragment = new Add4gCarFailedFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addcar_failed,
                container, false);
       initView(view);
        return view;
    }

    /**
     * When no report bean exists, nothing is uploaded and the caller goes on to navigate anyway.
     * Otherwise the shared bean is flagged as failed before the upload, so the sent report records
     * this outcome.
     */
    private void upload() {
        DeviceAddReportBean bean = DeviceAddReport.getInstance().getReportBean();
        if (bean != null) {
            bean.isSucceed = false;
            DeviceAddReport.getInstance().upload();
        }
    }


    private void initView(View root) {
        // The host activity is captured here because both click handlers below use it to start the
        // next screen and to finish the current one.
        mActivity = getActivity();
        root.findViewById(R.id.device_ap_add_back_to_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
                Intent intent = new Intent();
                // CLEAR_TOP removes every activity above an existing device list in the task, so
                // pressing back there does not return into the add flow.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(mActivity, DeviceListActivity.class);
                startActivity(intent);
                mActivity.finish();
            }
        });
        root.findViewById(R.id.device_ap_add_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
                Intent intent = new Intent();
                // The chooser is started without flags, and finishing the host afterwards removes
                // this failure screen from the back stack.
                intent.setClass(mActivity, AddChooseActivity.class);
                startActivity(intent);
                mActivity.finish();
            }
        });
    }
}
