/*
 * Guide screen shown before adding a device, set up by an integer device type passed in its
 * arguments. onCreate reads the type, onCreateView inflates the layout and wires the next button
 * and checkbox, and onActivityCreated then picks the description text and which extra controls
 * appear for types 1 to 5. Only type 1 turns on sound: onResume schedules a voice prompt one
 * second later, onPause cancels pending posts and destroys the player, and tapping the tips text
 * opens a centered popup with its own prompt. The next button hands control back through the
 * listener the host sets.
 */
package com.tg.app.activity.device.add;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zaldefen.view.PopupWindowHelper;
import com.tg.app.R;
import com.tg.app.helper.AppHelper;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.appcommon.android.DeviceAddSoundConstants;
import com.tg.appcommon.android.SoundPlayerManager;

public class AddGuideFragment extends Fragment {


    private TextView descriptionText;
    private TextView tipsText;
    private Button nextButton;
    private CheckBox listenerCheckBox;
    private TextView localTipsText;
    private OnAddDeviceListener listener;
    private SoundPlayerManager soundPlayerManager;
    private PopupWindowHelper popupWindowHelper;
    /**
     * Main-looper handler, so the delayed sound downloads run on the UI thread; releaseSoundPlayer
     * removes all of its pending posts at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int deviceType;
    /**
     * Stays false unless deviceType is 1; every sound method checks it first, so other types never
     * create a player.
     */
    private boolean soundEnabled = false;

    /**
     * Stores the type under the same key that onCreate reads back; a missing key there gives 0,
     * which matches none of the branches in onActivityCreated.
     */
    public static AddGuideFragment newInstance(int deviceType) {
        AddGuideFragment fragment = new AddGuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ext_add_device_type", deviceType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called from onPause as the counterpart of playSoundDelayed: clearing the handler first stops
     * a queued downloadSound from running once the player is destroyed.
     */
    private void releaseSoundPlayer() {
        if (soundEnabled) {
            handler.removeCallbacksAndMessages(null);
            if (soundPlayerManager != null) {
                soundPlayerManager.destroy();
            }
        }
    }

    /**
     * Without a listener the click does nothing, so the host must call setListener for the flow to
     * advance.
     */
    private void onNextClicked(View view) {
        if (listener != null) {
            listener.onClickBtnForDevice();
        }
    }

    /**
     * Destroys any previous player before creating a new one, so resuming or opening the popup
     * replaces the player instead of stacking a second one; the download is posted 1000 ms later
     * instead of running at once.
     */
    private void playSoundDelayed(String url) {
        if (soundEnabled) {
            if (soundPlayerManager != null) {
                soundPlayerManager.destroy();
            }
            if (getActivity() != null) {
                soundPlayerManager = SoundPlayerManager.create(getActivity());
                handler.postDelayed(() -> downloadSound(url), 1000);
            }
        }
    }

    /**
     * Checks again because up to a second may have passed since posting, and the fragment may no
     * longer be attached or the player may be gone.
     */
    private void downloadSound(String url) {
        if (getActivity() != null && soundPlayerManager != null) {
            soundPlayerManager.download(url, true);
        }
    }

    /**
     * Reachable only for type 1, since only that branch makes the tips text clickable; the inner
     * soundEnabled check repeats the one in playSoundDelayed.
     */
    private void showApTipsPopup() {
        if (soundEnabled) {
            playSoundDelayed(DeviceAddSoundConstants.WifiReset(getActivity()));
        }
        // The field is assigned before showPopupWindow, and the overridden callbacks below
        // dereference it, so this order must hold.
        popupWindowHelper = new PopupWindowHelper() {
            @Override
            public void initView(@NonNull View contentView) {
                TextView tvApTipsSetupOneTitle = contentView.findViewById(R.id.tv_ap_tips_setup_one_title);
                TextView tvApTipsSetupTwoTitle = contentView.findViewById(R.id.tv_ap_tips_setup_two_title);
                TextView tvApTipsSetupThreeTitle = contentView.findViewById(R.id.tv_ap_tips_setup_three_title);
                TextView tvApTipsSetupOneContent = contentView.findViewById(R.id.tv_ap_tips_setup_one_content);
                TextView tvApTipsSetupTwoContent = contentView.findViewById(R.id.tv_ap_tips_setup_two_content);

                tvApTipsSetupOneTitle.setText(com.welveto.custom.R.string.qr_code_tips_one_title);
                tvApTipsSetupTwoTitle.setText(com.welveto.custom.R.string.qr_code_tips_two_title);
                tvApTipsSetupThreeTitle.setText(com.welveto.custom.R.string.qr_code_tips_three_title);
                tvApTipsSetupOneContent.setText(com.welveto.custom.R.string.qr_code_tips_one_content);
                tvApTipsSetupTwoContent.setText(com.welveto.custom.R.string.qr_code_tips_two_content);
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void setPopupWindowListener(@NonNull View contentView) {
                // On dismiss the helper restores the activity window attributes it changed while
                // the popup was showing.
                popupWindowHelper.setOnDismissListener(this::restoreWindowAttributes);
                contentView.findViewById(R.id.add_close).setOnClickListener(this::onCloseClicked);
                // An interceptor that returns false never consumes a touch, so events go on to the
                // popup's normal handling.
                popupWindowHelper.getPopupWindow().setTouchInterceptor(((v, event) -> false));
            }

            @Override
            public void setTouchable() {
                popupWindowHelper.setTouchableImpl(true, false, false);
            }

            private void restoreWindowAttributes() {
                popupWindowHelper.setOldAttributes(getActivity());
            }

            private void onCloseClicked(View view) {
                popupWindowHelper.dismissPopupWindow();
            }
        };
        // Anchored to the fragment's root view; this runs only from a click on a view inside it,
        // so getView has already been set by onCreateView.
        popupWindowHelper.showPopupWindow(getActivity(), R.layout.ap_add_tip_pop, this.getView(), Gravity.CENTER);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has bound the views. Types 2 and 4 share one description; type 4
        // also shows the local tips, and type 5 shows the checkbox and disables next until it is
        // ticked.
        if (deviceType == 1) {
            soundEnabled = true;
            descriptionText.setText(com.welveto.custom.R.string.device_add_qrcode_turn_on_power);
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showApTipsPopup();
                }
            });
        } else if (deviceType == 2) {
            descriptionText.setText(com.welveto.custom.R.string.device_add_ap_turn_on_power);
        } else if (deviceType == 3) {
            descriptionText.setText(com.welveto.custom.R.string.preparation_before_add_lan_description);
        } else if (deviceType == 4) {
            descriptionText.setText(com.welveto.custom.R.string.device_add_ap_turn_on_power);
            localTipsText.setVisibility(View.VISIBLE);
        } else if (deviceType == 5){
            descriptionText.setText(com.welveto.custom.R.string.device_add_ap_turn_on_power);
            nextButton.setEnabled(false);
            listenerCheckBox.setVisibility(View.VISIBLE);
        }
        // Runs after the type branch, so any text it sets on these three views is applied after
        // the type-specific text.
        if (AppHelper.isDuomigeApp()) {
            AppHelper.setDuoigeText(descriptionText,listenerCheckBox,tipsText);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to 0 when the key is missing; with no arguments at all the field keeps
            // its default of 0 as well.
            deviceType = getArguments().getInt("ext_add_device_type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmen_add_guide, container, false);
        descriptionText = view.findViewById(R.id.tv_preparation_before_add_description);
        tipsText = view.findViewById(R.id.tips);
        localTipsText = view.findViewById(R.id.ap_local_tips);
        listenerCheckBox = view.findViewById(R.id.cb_listener);
        nextButton = view.findViewById(R.id.btn_before_add_next);
        nextButton.setOnClickListener(this::onNextClicked);
        listenerCheckBox.setOnCheckedChangeListener(this::onListenerCheckedChanged);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseSoundPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onActivityCreated has set soundEnabled, so types other than 1 return without
        // playing; each resume restarts the prompt that onPause stopped.
        playSoundDelayed(DeviceAddSoundConstants.WifiPower(getActivity()));
    }

    public void setListener(OnAddDeviceListener listener) {
        this.listener = listener;
    }

    /**
     * Ties next to the checkbox state; for type 5 the button starts disabled, so the user must
     * tick the box to continue.
     */
    private void onListenerCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        nextButton.setEnabled(isChecked);
    }

}
