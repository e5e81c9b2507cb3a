package com.tg.app.activity.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.tg.app.R;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.appcommon.android.TGLog;

/**
 * First step of adding a 4G (car) device: the preparation guide. Next is enabled once the box is
 * ticked and hands on to the listener; the help link leads to the reset guide.
 */
public class Add4gCarGuideFragment extends Fragment {
    private static final String TAG = "Add4gCarGuideFragment";
    private static final String ARG_ADD_TYPE = "ext_add_device_type";
    private static final String ARG_FROM_UI = "from_ui_add_device";

    private OnAddDeviceListener listener;
    private int deviceAddType;
    private String fromUiSource;

    public static Add4gCarGuideFragment newInstance(int addType, String fromUiSource) {
        Add4gCarGuideFragment fragment = new Add4gCarGuideFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ADD_TYPE, addType);
        args.putString(ARG_FROM_UI, fromUiSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceAddType = getArguments().getInt(ARG_ADD_TYPE);
            fromUiSource = getArguments().getString(ARG_FROM_UI);
        }
        TGLog.i(TAG, "addType = " + deviceAddType + ", from = " + fromUiSource);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_4g_car_guide, container, false);
        CheckBox checkBox = view.findViewById(R.id.cb_listener);
        Button button = view.findViewById(R.id.btn_before_add_next);
        button.setEnabled(false);
        button.setAlpha(0.4f);
        checkBox.setOnCheckedChangeListener((compoundButton, checked) -> {
            button.setEnabled(checked);
            button.setAlpha(checked ? 1.0f : 0.4f);
        });
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickBtnForDevice();
            }
        });
        View help = view.findViewById(R.id.tv_device_ap_add_help);
        if (help != null) {
            help.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onNoSoundBtnForDevice();
                }
            });
        }
        return view;
    }

    public void setOnAddDeviceListener(OnAddDeviceListener onAddDeviceListener) {
        this.listener = onAddDeviceListener;
    }
}
