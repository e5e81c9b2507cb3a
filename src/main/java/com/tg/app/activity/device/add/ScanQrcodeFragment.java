/*
 * Runs a live QR scanner for adding a device, plus a centered popup where the user types a
 * 12-character UUID instead. Each recognized code is saved in lastScanResult and length-checked. A
 * match vibrates the phone and is sent to the OnAddDeviceListener. A typed UUID goes through
 * DeviceBinding, and its callbacks drive the LoadingButton states and the listener calls. Camera
 * permission is checked when the view is built, the permission panel follows the outcome, and a
 * grant replays any held scan. Window insets keep the back button below the status bar, and onStop
 * resets the host activity's back button and status bar styling.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.zaldefen.view.PopupWindowHelper;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StatusNavUtils;
import com.brirolin.module.add.bind.DeviceBinding;
import com.brirolin.module.qrcode.scan.QrCodeRecognitionView;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.app.view.button.LoadingButton;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.BindDeviceBean;
import com.tg.icam.appcommon.android.StringUtils;

import java.util.List;

@Deprecated
public class ScanQrcodeFragment extends Fragment implements View.OnClickListener{

    public static final String TAG = "ScanQrcodeFragment";
    /**
     * Created in onCreateView and driven by this fragment's lifecycle: started in both onStart and
     * onResume, stopped in onStop, destroyed in onDetach.
     */
    public QrCodeRecognitionView scanView;
    /**
     * Every use is null-checked, so without a listener a matched scan only vibrates, and a bind
     * result only updates the button and popup.
     */
    public OnAddDeviceListener listener;
    /**
     * These three views are assigned only in the popup's initView, so they stay null until the
     * manual-entry popup has been shown.
     */
    public EditText uuidEdit;
    public TextView uuidErrorView;
    public View nextButton;
    public LinearLayout cameraPermissionLayout;
    /**
     * Read from the arguments in onCreate, defaulting to 0; the value 7 selects the alternate
     * popup layout and the LoadingButton styling.
     */
    public int deviceType;
    public static final String[] CAMERA_PERMISSIONS = new String[] {
            Manifest.permission.CAMERA
    };
    /**
     * Pixels scanView has already been moved by applyTopOffset, so the next call moves it only by
     * the difference.
     */
    public int currentOffset = 0;

    // Most recent QR recognition result not yet forwarded, processed again once camera permission is granted.
    public String lastScanResult = null;

    /**
     * Builds the manual-entry popup: initView looks up the input views in the popup content, and
     * setPopupWindowListener routes its clicks to this fragment's onClick.
     */
    public final PopupWindowHelper popupHelper = new PopupWindowHelper() {
        @Override
        public void initView(@NonNull View view) {
            uuidEdit = view.findViewById(R.id.edt_scan_qrcode_uuid);
            uuidErrorView = view.findViewById(R.id.tv_scan_qrcode_uuid_error);
            nextButton = view.findViewById(R.id.btn_scan_qrcode_next);
            // For type 7 the button is reset, sized to wrap its content, and styled from its own
            // text. For example, a 40px text size gives a spinner stroke of (int) 5.6 = 5px and an
            // end drawable of 80px. The listener puts the "next step" label back after a success
            // or failure drawable.
            if(deviceType == 7 && nextButton instanceof LoadingButton){
                LoadingButton loadingButton = (LoadingButton) nextButton;
                loadingButton.cancel();
                ViewGroup.LayoutParams lp = loadingButton.getLayoutParams();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                loadingButton.setEnableShrink(true)
                        .setDisableClickOnLoading(true)
                        .setShrinkDuration(450)
                        .setLoadingColor(new int[]{loadingButton.getTextColors().getDefaultColor()})
                        .setLoadingStrokeWidth((int)(loadingButton.getTextSize() * 0.14f))
                        .setLoadingPosition(0)
                        .setEndDrawableKeepDuration(900)
                        .setCompleteDrawable(R.drawable.ic_successful)
                        .setFailDrawable(R.drawable.ic_fail)
                        .setLoadingEndDrawableSize((int)(loadingButton.getTextSize() * 2))
                        .setOnLoadingListener(new LoadingButton.OnLoadingListenerAdapter() {
                            @Override
                            public void onEndDrawableAppear(boolean complete, LoadingButton.EndDrawable endDrawable) {
                                Log.d("LoadingButton", "onEndDrawableAppear");
                                loadingButton.setText(com.welveto.custom.R.string.next_step);
                            }
                            @Override
                            public void onFailed() {
                                loadingButton.setText(com.welveto.custom.R.string.next_step);
                            }
                            @Override
                            public void onCompleted() {
                                loadingButton.setText(com.welveto.custom.R.string.next_step);
                            }
                        });
            }
        }

        @Override
        public void setPopupWindowListener(@NonNull View contentView) {
            contentView.findViewById(R.id.btn_scan_qrcode_next).setOnClickListener(ScanQrcodeFragment.this);
            contentView.findViewById(R.id.ll_scan_qrcode_layout).setOnClickListener(ScanQrcodeFragment.this);
            // When the popup closes, the window attributes saved by the helper are put back on the
            // host activity.
            popupHelper.setOnDismissListener(() -> restoreOldAttributes());
        }

        private void restoreOldAttributes() {
            popupHelper.setOldAttributes(getActivity());
        }
    };

    /**
     * 打开摄像头扫描二维码并添加设备
     */
    public static ScanQrcodeFragment newInstance(int deviceType) {
        ScanQrcodeFragment fragment = new ScanQrcodeFragment();
        Bundle args = new Bundle();
        args.putInt("ext_add_device_type", deviceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Any loading state is reset before every click is handled; for the next button,
        // bindDevice starts it again only if the UUID is valid.
        cancelButton();
        int id = v.getId();
        if(id == R.id.tv_scan_qrcode_uuid_tips) {
            showUuidPopup();
        } else if(id == R.id.btn_scan_qrcode_next) {
            bindDevice();
        } else if(id == R.id.camera_changed) {
        } else if(id == R.id.ll_scan_qrcode_layout) {
            // Tapping the popup's outer layout closes the popup.
            dismissPopup();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            deviceType = getArguments().getInt("ext_add_device_type", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_qrcode, container, false);
        // 二维码扫描控件
        scanView = view.findViewById(R.id.zxingview);
        View backButton = view.findViewById(R.id.backbtn);
        backButton.setOnClickListener(v -> closeActivity(v));
        // 根据状态栏高度调整返回按钮位置
        setupStatusBarInset(view, backButton);

        // Each recognition goes through onQrCodeScanned, which records the result before it is
        // validated.
        scanView.setOnQrCodeScanListener(result -> onQrCodeScanned(result));

        // 输入 uuid 提示
        View uuidTips = view.findViewById(R.id.tv_scan_qrcode_uuid_tips);
        uuidTips.setOnClickListener(this);
        // 切换摄像头按钮
        View cameraChanged = view.findViewById(R.id.camera_changed);

        cameraPermissionLayout = view.findViewById(R.id.ll_camera_permission);
        cameraChanged.setOnClickListener(this);
        PermissionUtil util = new PermissionUtil(getActivity());
        // The panel's first visibility comes from the current permission state; the callbacks of
        // checkPermissionFirst then set it again once the outcome is known.
        List<String> deniedPermissionList = util.findDeniedPermissions(getActivity(),CAMERA_PERMISSIONS);
        boolean hasDeniedPermission = deniedPermissionList.size() >0;
        if (hasDeniedPermission){
            cameraPermissionLayout.setVisibility(View.VISIBLE);
        }else {
            cameraPermissionLayout.setVisibility(View.GONE);
        }
        util.checkPermissionFirst(
                () -> onCameraPermissionGranted(),
                () -> onCameraPermissionDenied(),
                true, null, null,
                new String[] {Manifest.permission.CAMERA});

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // scanView is set in onCreateView, so this relies on the view having been created before
        // detach.
        scanView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        scanView.onStart();
    }

    /**
     * 二维码扫描成功回调
     * @param result    解析后的结果
     */
    public void onScanQRCodeSuccess(String result) {
        // Runs both for fresh scans and when a held result is replayed after camera permission is
        // granted.
        TGLog.i(TAG, "[onScanQRCodeSuccess] result :%s", result);
        if (!TextUtils.isEmpty(result)) {
            // Only these lengths, or codes accepted by DeviceTypeHelper.isLockBellCode, are taken.
            // A 13-character string is ignored: no vibration, and lastScanResult keeps it.
            if(result.length() == 12 || result.length() == 15 || result.length() == 20 || result.length() == 33 || DeviceTypeHelper.isLockBellCode(result)) {
                vibrate3();
                if(listener != null) {
                    // Clearing the held result stops a later permission grant from forwarding the
                    // same code again; 18 is the same value bindDevice passes in its connecting
                    // case.
                    lastScanResult = null;
                    dismissPopup();
                    listener.onDeviceConnecting(result, 18);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        scanView.onStart();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onStop() {
        super.onStop();
        scanView.onStop();
        // The host is cast to AddFragmentTabActivity, and its back button icon, a 10dp top margin,
        // opaque system bars, light status bar icons and the device-add background color are
        // restored.
        AddFragmentTabActivity activity = (AddFragmentTabActivity) getActivity();
        if(activity != null) {
            activity.getBackButton().setImageResource(com.module.commonui.R.mipmap.back_up);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.getBackButton().getLayoutParams();
            layoutParams.topMargin = DimenUtil.dp2px(activity, 10f);
            activity.getBackButton().setLayoutParams(layoutParams);
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusNavUtils.setStatusBarColor(activity, getResources().getColor(com.welveto.custom.R.color.device_add_background));
        }
    }

    /**
     * Each of these three button helpers acts only when nextButton is a LoadingButton, so before
     * the popup exists, or with a plain view, they do nothing.
     */
    public final void completeButton() {
        if(nextButton instanceof LoadingButton) {
            ((LoadingButton)nextButton).complete();
        }
    }

    public final void cancelButton() {
        if(nextButton instanceof LoadingButton) {
            ((LoadingButton)nextButton).cancel();
        }
    }

    public final void failButton() {
        if(nextButton instanceof LoadingButton) {
            ((LoadingButton)nextButton).fail();
        }
    }

    private void bindDevice() {
        // uuidEdit is null until the popup has been created, so a bind attempt then just shows the
        // UUID error.
        if(uuidEdit == null) {
            uuidErrorView.setText(com.welveto.custom.R.string.scan_qrcode_uuid_error);
            return;
        }
        String uuid = uuidEdit.getText().toString().trim();
        // The trimmed text must be exactly 12 characters. " ABCDEFGHIJKL " trims to 12 and is
        // sent; 11 characters shows the error and no request is made.
        if(TextUtils.isEmpty(uuid) || uuid.length() != 12) {
            uuidErrorView.setText(com.welveto.custom.R.string.scan_qrcode_uuid_error);
        } else {
            // The spinner starts before the request; the callbacks end it with completeButton or
            // failButton.
            if(nextButton instanceof LoadingButton) {
                ((LoadingButton)nextButton).start();
            }
            // When a report bean exists, it is tagged as manual input with this UUID and stored
            // back.
            DeviceAddReportBean reportBean = DeviceAddReport.getInstance().getReportBean();
            if (reportBean != null) {
                reportBean.title = "scan_input";
                reportBean.uuid = uuid;
                DeviceAddReport.getInstance().setReportBean(reportBean);
            }
            TGLog.i(TAG, "bindDevice: uuid = " + uuid);
            DeviceBinding.create().request(uuid, "scan", new DeviceBinding.Callback() {
                @Override
                public void onSuccess(BindDeviceBean bindDeviceBean) {
                    // On success the button shows completion, the popup closes, and the new device
                    // id, UUID and binding details go to the listener.
                    long deviceId = bindDeviceBean.getId();
                    completeButton();
                    dismissPopup();
                    if(listener != null) listener.onSetDeviceName(deviceId, uuid, bindDeviceBean.getAuth_status(),bindDeviceBean.getIccid(),bindDeviceBean.getIs_notice_free_combo());
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    failButton();
                    // Error 51935 shows a notice dialog whose confirm button opens
                    // DeviceListActivity with NEW_TASK and CLEAR_TOP and finishes the host. The
                    // isAdded check stops getString and getActivity from running on a detached
                    // fragment.
                    if(errCode == 51935){
                        if (!isAdded()) {
                            return;
                        }
                        Activity activity = getActivity();
                        new TGAlertDialog(activity).builder()
                                .setTitle(getString(com.welveto.custom.R.string.dialog_notice))
                                .setMessage(TGGlobalConfigHelper.getInstance().getWoSeeError(getActivity()))
                                .setPositiveButton(com.welveto.custom.R.string.sure,new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.setClass(getActivity(), DeviceListActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }).show();
                                return;
                            }
                            if(uuidErrorView != null) {
                                // -200 shows the server's message and 50932 shows the generic UUID
                                // error, both with the popup left open. Any other code closes the
                                // popup: 51933 and 51934 are reported as connecting, and the rest
                                // as onAddDeviceFailed(0). All of this runs only when the error
                                // view exists.
                                if(errCode == -200){
                                    uuidErrorView.setText(errMsg);
                                }
                                else if (errCode==50932){
                                    uuidErrorView.setText(com.welveto.custom.R.string.scan_qrcode_uuid_error);
                                }else{
                                    dismissPopup();
                                    if(listener != null) {
                                        // 设备正在连接
                                        if(errCode == 51933 || errCode == 51934) {
                                            listener.onDeviceConnecting(uuid, 18);
                                        } else {
                                            listener.onAddDeviceFailed(0);
                                        }
                                    }
                                    uuidErrorView.setText(com.welveto.custom.R.string.scan_qrcode_uuid_error);
                                }

                            }
                        }
                    }
            );
        }
    }

    private void vibrate3(){
        // A 200 ms vibration confirms an accepted scan.
        Vibrator vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200L);
    }

    /**
     * 关闭页面
     * @param v view
     */
    private void closeActivity(View v) {
        requireActivity().finish();
    }

    public void setListener(OnAddDeviceListener listener) {
        this.listener = listener;
    }

    public final void showUuidPopup() {
        int layoutId = R.layout.scan_qrcode_uuid_pop;
        // The popup is centered on this fragment's root view.
        if(deviceType == 7) {
            layoutId = R.layout.scan_qrcode_car_uuid_pop;
        }
        popupHelper.showPopupWindow(getActivity(), layoutId, getView(), Gravity.CENTER);
    }

    public final void dismissPopup() {
        // This does nothing when no popup is showing, so the scan and bind paths can call it
        // freely.
        if(popupHelper.isShowing()) {
            popupHelper.dismissPopupWindow();
        }
    }

    /**
     * The fallback status bar height is applied right away so the first frame is placed. The
     * insets listener then refines it with real values. Math.max keeps the layout margin as a
     * floor: with a 0 margin, a 72px status bar and 5dp = 15px at density 3, the margin becomes
     * 87; a layout margin of 100 stays 100.
     */
    public final void setupStatusBarInset(@NonNull View rootView, @NonNull View backButton) {
        final int backButtonBaseMarginDp = 5;
        final int bottomPanelOffsetDp = 88;
        final int backButtonBaseMargin = DimenUtil.dp2px(requireContext(), backButtonBaseMarginDp);
        final int bottomPanelOffset = DimenUtil.dp2px(requireContext(), bottomPanelOffsetDp);
        ViewGroup.MarginLayoutParams backParams = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
        int initialTopMargin = backParams.topMargin;

        int fallbackTopInset = getStatusBarHeight();
        int desiredTopMargin = Math.max(initialTopMargin, fallbackTopInset + backButtonBaseMargin);
        if(backParams.topMargin != desiredTopMargin) {
            backParams.topMargin = desiredTopMargin;
            backButton.setLayoutParams(backParams);
        }

        onTopInsetApplied(fallbackTopInset, backButton, bottomPanelOffset);

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) ->
                onApplyWindowInsets(initialTopMargin, backButtonBaseMargin, backParams, backButton, bottomPanelOffset, v, insets));
        // request insets again so that the listener above is invoked
        rootView.post(() -> ViewCompat.requestApplyInsets(rootView));
    }

    public final WindowInsetsCompat onApplyWindowInsets(int initialTopMargin,
                                                   int backButtonBaseMargin,
                                                   ViewGroup.MarginLayoutParams backParams,
                                                   View backButton,
                                                   int bottomPanelOffset,
                                                   View v,
                                                   WindowInsetsCompat defaultInsets) {
        Insets statusBarInsets = defaultInsets.getInsets(WindowInsetsCompat.Type.statusBars());
        int topInset = statusBarInsets.top;
        // A zero or missing status bar inset, for example before attachment, falls back to the
        // resource height.
        if(topInset <= 0) {
            topInset = getStatusBarHeight();
        }
        int desiredMargin = Math.max(initialTopMargin, topInset + backButtonBaseMargin);
        if(backParams.topMargin != desiredMargin) {
            backParams.topMargin = desiredMargin;
            backButton.setLayoutParams(backParams);
        }
        onTopInsetApplied(topInset, backButton, bottomPanelOffset);
        // The insets are returned unconsumed, so child views still receive them.
        return defaultInsets;
    }

    /**
     * The move is relative. From currentOffset 0, offset 30 moves the view by 30; a later offset
     * of 20 moves it by -10.
     */
    public final void applyTopOffset(int offset) {
        if(scanView == null) {
            return;
        }
        int delta = offset - currentOffset;
        if(delta != 0) {
            scanView.offsetTopAndBottom(delta);
            currentOffset = offset;
        }
    }

    public final void onTopInsetApplied(int topInset, @NonNull View backButton, int bottomPanelOffset) {
    }

    private int getStatusBarHeight() {
        Resources resources = requireContext().getResources();
        // Looks up the platform's status_bar_height dimension; 0 is returned when it is not
        // defined.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if(resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * On denial the permission panel stays visible, and if the camera is still not granted, a
     * dialog pointing to settings is shown; its cancel action does nothing.
     */
    public final void onCameraPermissionDenied() {
        cameraPermissionLayout.setVisibility(View.VISIBLE);
        requestCameraPermission();
        TGLog.i(TAG,"requestPermission: REJECT");
    }

    public final void onCameraPermissionGranted()  {
        TGLog.i(TAG,"requestPermission:");
        cameraPermissionLayout.setVisibility(View.GONE);
        // A code recognized before permission was granted, and not yet forwarded, is processed
        // now.
        if (!StringUtils.isEmpty(lastScanResult)){
            onScanQRCodeSuccess(lastScanResult);
        }
    }

    private void requestCameraPermission() {
        PermissionUtil permissionUtil;
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED){
            String title = getString(com.welveto.custom.R.string.no_permission_to_work_with_qrcode);
            String message = getString(com.welveto.custom.R.string.enable_permission_camera);
            permissionUtil = new PermissionUtil(getActivity());
            String settings = getString(com.welveto.custom.R.string.permission_settings);
            String cancel = getString(com.welveto.custom.R.string.brirolin_cancel);
            permissionUtil.showSettingAlertDialog(title,message,settings,cancel, () ->{});
        }
    }

    /**
     * 保存识别结果并处理
     */
    public final void onQrCodeScanned(String result) {
        // The result is stored first so it can be replayed after a permission grant; it is cleared
        // only once it is forwarded to the listener.
        lastScanResult = result;
        onScanQRCodeSuccess(result);
    }
}
