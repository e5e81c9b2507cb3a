/*
 * Guide step before adding a 4G device: the user must tick a checkbox before Next can be used, and
 * Next is handed to an OnAddDeviceListener. The add type comes from the arguments, and only type 5
 * swaps the title text. The fragment makes no decisions of its own beyond gating the button, so
 * the host must attach the listener.
 */
package com.tg.app.activity.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tg.app.R;
import com.tg.app.listener.OnAddDeviceListener;

public class Reset4gCarGuideFragment extends Fragment {

    private OnAddDeviceListener listener;
    private int deviceAddType;

    public Reset4gCarGuideFragment() {

    }

    public static Reset4gCarGuideFragment newInstance(int deviceType) {
        Reset4gCarGuideFragment fragment = new Reset4gCarGuideFragment();
        Bundle args = new Bundle();
        args.putInt("ext_add_device_type", deviceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 when the key is absent, which keeps the default title.
            deviceAddType = getArguments().getInt("ext_add_device_type");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.getArguments() != null) {
            deviceAddType = this.getArguments().getInt("ext_add_device_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reset_4g_car_guide, container, false);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_device_wifi_add_title);
        // Any other type keeps the title from the layout.
        if(deviceAddType == 5){
            tvTitle.setText(com.welveto.custom.R.string.wifi_4g_device_add);
        }
        final CheckBox checkBox = (CheckBox)view.findViewById(R.id.cb_listener);
        final Button button = (Button) view.findViewById(R.id.btn_before_add_next);
        // The button starts dimmed and disabled. Only the checkbox listener changes its
        // enabled state.
        button.setAlpha(0.4f);
        button.setEnabled(false);
        button.setOnClickListener(this::onNextButtonClick);

        // Alpha follows the enabled state: 1.0 when checked and 0.4 when not, which matches the
        // dimmed start.
        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            button.setEnabled(b);
            if (b) {
                button.setAlpha(1.0f);
            } else {
                button.setAlpha(0.4f);
            }
        });


        return view;
    }

    private void onNextButtonClick(View view) {
        // Without a listener the tap does nothing, so the host has to call setOnAddDeviceListener
        // before the user reaches this button.
        if(listener != null){
            listener.onClickBtnForDevice();
        }
    }

    public void setOnAddDeviceListener(OnAddDeviceListener onAddDeviceListener){
        this.listener = onAddDeviceListener;
    }
}
