/*
 * Shows the first two steps of the battery add guide on one screen. The page opens on the
 * configure-device step. The first Next swaps in the reset-device text and images, and the
 * following Next replaces this fragment with the Wi-Fi form. The current step is read back from
 * the title text, so no step counter is kept.
 */
package com.tg.app.activity.device.add;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welveto.custom.R;

public class BatteryGuideFragment extends Fragment implements View.OnClickListener{

    public TextView descriptionText;
    public TextView titleText;
    public ImageView resetImage;
    public ImageView stepImage;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {

        // While the title equals the configure-device string, a click advances to the reset step.
        // Any other title, including the reset one, moves on to the Wi-Fi screen.
        if (TextUtils.equals(titleText.getText().toString(),
                getResources().getString(R.string.battery_add_configure_device))) {
            titleText.setText(R.string.battery_add_reset_device);
            descriptionText.setText(R.string.battery_add_reset_device_description);
            resetImage.setImageResource(com.tg.app.R.mipmap.battery_add_reset);
            stepImage.setImageResource(com.tg.app.R.mipmap.battery_add_step2);
        } else {
            // The Wi-Fi form takes this page's place in the shared add container.
            BatteryConfigWifiFragment batteryConfigWifiFragment = new BatteryConfigWifiFragment();
            getFragmentManager().beginTransaction().replace(com.tg.app.R.id.fl_lan_add_container, batteryConfigWifiFragment,
                    "BatteryConfigWifiFragment").commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.tg.app.R.layout.fragment_battery_guide,container,false);
        titleText = view.findViewById(com.tg.app.R.id.tv_battery_guide_title);
        descriptionText = view.findViewById(com.tg.app.R.id.tv_battery_guide_description);
        resetImage = view.findViewById(com.tg.app.R.id.iv_battery_guid_img);
        stepImage = view.findViewById(com.tg.app.R.id.iv_battery_guid_step);
        view.findViewById(com.tg.app.R.id.btn_battery_add_next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
