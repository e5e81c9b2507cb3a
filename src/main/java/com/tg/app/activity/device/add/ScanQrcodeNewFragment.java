/*
 * Shows a live camera scanner and forwards a decoded code to the host's OnAddDeviceListener. The
 * ZBarView is created in onCreateView, started in onActivityCreated and onStart, stopped in onStop
 * and destroyed in onDetach, so scanning runs only while the fragment is started. A 12-character
 * result vibrates and starts a QR-type connect; any other result opens a different add screen
 * through ActivityHelper. The host must be ScanQrcodeActivity, whose toolbar this restyles on
 * create, resume and stop.
 */
package com.tg.app.activity.device.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.tg.app.R;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.app.qrcode.QRCodeView;
import com.tg.app.qrcode.ZBarView;
import com.tg.appcommon.android.StatusNavUtils;
import com.tg.appcommon.android.TGLog;

import java.util.Objects;

public class ScanQrcodeNewFragment extends Fragment implements QRCodeView.Delegate{

    /**
     * May be null, and then a valid scan only vibrates.
     */
    private OnAddDeviceListener listener;

    private ZBarView zBarView;

    public static ScanQrcodeNewFragment newInstance(int originType) {
        ScanQrcodeNewFragment scanQrcodeFragment = new ScanQrcodeNewFragment();
        Bundle args = new Bundle();
        args.putInt(ScanQrcodeActivity.EXT_DEVICE_ADD_TYPE, originType);
        scanQrcodeFragment.setArguments(args);
        scanQrcodeFragment.setArguments(args);
        return scanQrcodeFragment;
    }

    public void setListener(OnAddDeviceListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on each resume, because onStop puts back the dark back icon and the opaque
        // status bar.
        setToolbar();
    }

    private void setToolbar() {
        // The cast throws ClassCastException in any host other than ScanQrcodeActivity.
        ScanQrcodeActivity activity = (ScanQrcodeActivity) getActivity();
        if (activity != null)
            activity.setToolbar(R.drawable.ic_back_btn_white, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbar();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_new_qrcode, container, false);
        zBarView = view.findViewById(R.id.zxingview);
        zBarView.setDelegate(this);
        View textNoFindUuid = view.findViewById(R.id.text_nofind_uuid);
        // Opens AddChooseActivity on top without finishing the host.
        textNoFindUuid.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(),AddChooseActivity.class);
            startActivity(intent);
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Decoding starts once the host exists; onStart then opens the camera and shows the scan
        // frame.
        zBarView.startSpot();
    }

    @Override
    public void onStart() {
        super.onStart();
        zBarView.startCamera();
        zBarView.startSpotAndShowRect();
    }

    @Override
    public void onStop() {
        // The camera is released before super.onStop. The back icon and status bar that setToolbar
        // made translucent are then put back, so the next screen in the container gets the light
        // style.
        zBarView.stopCamera();
        super.onStop();
        ScanQrcodeActivity activity = ((ScanQrcodeActivity) getActivity());
        if (activity != null) {
            activity.getBackButton().setImageResource(R.mipmap.back_up);
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusNavUtils.setStatusBarColor(activity, getResources().getColor(R.color.device_add_background));
        }
    }

    @Override
    public void onDetach() {
        // Frees the scanner's resources when the fragment leaves the activity.
        zBarView.onDestroy();
        super.onDetach();
    }



    private void vibrate() {
        // requireNonNull throws if the fragment is detached at the time; the vibration lasts 200
        // ms.
        Vibrator vibrator = (Vibrator) Objects.requireNonNull(getActivity()).getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        TGLog.d(" result :%s", result);
        // Example: a 12-character string vibrates and connects; an empty or 13-character string
        // opens the scan-device screen instead.
        if (!TextUtils.isEmpty(result) && result.length() == 12) {
            vibrate();
            if (listener != null) {
                listener.onDeviceConnecting(result, ScanQrcodeActivity.TYPE_SCAN_QRCODE);
            }
        } else {
            ActivityHelper.goToDisScanDeviceActivity(getActivity());
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }
}
