/*
 * Lets the user name a newly added camera, then reports the outcome and routes to follow-up
 * screens. onCreate reads the device arguments and starts a service-status query whose result is
 * kept in serviceStatus. onActivityCreated fills the field with a default name built from a stored
 * device count. Submitting saves the name either to the local device store or through the remote
 * rename service. Both paths post MSG_SET_NAME_RESULT to handler, which shows a toast, opens the
 * SIM tip dialog or notifies the listener, and may also open the cloud-service page when
 * serviceStatus qualifies.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welveto.custom.R;
import com.zaldefen.view.LoadingDialog;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.feature.device.query.DeviceAdditionalQuery;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.device.info.DeviceInfoServiceManager;
import com.tg.app.activity.device.AddDeviceHelper;
import com.tg.app.activity.device.squeal.SquealConfig;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.app.util.LocalThumbnailUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceItem_;
import com.tg.data.http.entity.ChangeDeviceNameBean;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.network.http.TimeZoneUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SetDeviceNameFragment extends Fragment {
    public static final String TAG = "SetDeviceNameFragment";
    /**
     * Argument keys written by newInstance and read back in onCreate; a missing key reads as 0 or
     * null.
     */
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_UUID = "device_uuid";
    public static final String DEVICE_ICCID = "device_iccid";
    public static final String DEVICE_AUTH = "device_auth";

    public EditText nameEdit;
    public ImageView clearButton;
    public Button submitButton;
    public long deviceId;
    public String deviceUuid;
    public String iccid;
    /**
     * Passed to listener.onFinish; only renameLocal sets it, so a remote rename reports false
     * here.
     */
    public boolean nameUpdated = false;
    /**
     * Read from DEVICE_AUTH; the value 1 sends the user to TipDialogActivity after naming instead
     * of notifying the listener.
     */
    public int deviceAuth = 0;
    /**
     * Stays null unless the status query succeeds and returns an entry for deviceUuid; read when
     * the rename result arrives to decide on the free cloud offer.
     */
    public DeviceServiceStatusBean serviceStatus;
    public LoadingDialog loadingDialog;
    /**
     * Status query subscription, disposed in onDestroyView, while renameDisposable is disposed
     * later in onDetach.
     */
    public Disposable disposable;
    private Disposable renameDisposable;

    public static final int MSG_SET_NAME_RESULT = 1;
    public OnAddDeviceListener listener;
    public TextView howToConnectView;
    /**
     * Built without an explicit Looper, so it is bound to the thread that creates the fragment,
     * and sending results through it moves them onto that thread whatever thread the rename
     * observer runs on. arg1 is 1 for success and 0 for failure; arg2 carries the server error
     * code but is not read here.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_SET_NAME_RESULT) {
                if (msg.arg1 == 1) {
                    TGToast.showToast(R.string.setting_success);
                } else {
                    TGToast.showToast(R.string.setting_fail);
                }
                // With deviceAuth 1 the SIM tip dialog replaces the listener callback, and the
                // ICCID is handed over under the "authStatus" extra, which TipDialogActivity
                // appends to its web URL.
                if (deviceAuth == 1) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("device_id", deviceId);
                    intent.putExtra("authStatus", iccid);
                    intent.setClass(getContext(), TipDialogActivity.class);
                    startActivity(intent);
                } else if (listener != null) {
                    listener.onFinish(nameUpdated);
                }
                // Runs after either branch, so the cloud-service page can open on top of the tip
                // dialog or after the listener was told to finish.
                if (AddDeviceHelper.isFreeReceive(serviceStatus)) {
                    DeviceItem device = new DeviceItem();
                    device.uuid = deviceUuid;
                    device.id = deviceId;
                    ActivityHelper.openCloudServicePage(requireContext(), device, true, TGGlobalConfigHelper.getInstance().config().getServiceStorageFreeReceive());
                }
            }
            // Returning false lets the Handler go on to its own handleMessage as well.
            return false;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceId = getArguments().getLong(DEVICE_ID);
            deviceUuid = getArguments().getString(DEVICE_UUID);
            iccid = getArguments().getString(DEVICE_ICCID);
            deviceAuth = getArguments().getInt(DEVICE_AUTH);
        }
        // deviceId is 0 here when no arguments were given.
        SquealConfig.addNewDeviceId(String.valueOf(deviceId));
        // The loading dialog is shown through doOnSubscribe, which needs requireContext; onCreate
        // runs after the fragment is attached.
        queryServiceStatus();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.tg.app.R.layout.fragment_set_device_name, container, false);
        nameEdit = view.findViewById(com.tg.app.R.id.edt_set_device_name);
        clearButton = view.findViewById(com.tg.app.R.id.iv_set_name_clear);
        submitButton = view.findViewById(com.tg.app.R.id.btn_set_device_name_submit);
        howToConnectView = view.findViewById(com.tg.app.R.id.how_to_connect_device);
        // Click is consumed without any action
        howToConnectView.setOnClickListener(view1 -> {
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(this::onClearClick);
        submitButton.setOnClickListener(this::onSubmitClick);
        // The default name is the camera string followed by the stored count plus one, read from a
        // separate counter in local AP mode; a stored count of 2 gives the camera string followed
        // by 3.
        int cameraCount;
        if (CameraHub.getInstance().isEnableLocalApConnect()) {
            cameraCount = PreferenceUtil.getInt(getContext(), "pre_device_local_num", 0) + 1;
        } else {
            cameraCount = PreferenceUtil.getInt(getContext(), "pre_device_num", 0) + 1;
            // The device timezone is applied only on the cloud path, not in local AP mode.
            applyTimezone();
        }
        nameEdit.setText(getString(R.string.camera) + cameraCount);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops a pending status query from calling hideLoading after the view is gone;
        // hideLoading then closes a dialog still on screen.
        if (disposable != null) {
            disposable.dispose();
        }
        hideLoading();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Done in onDetach rather than onDestroyView so a rename in flight can still report while
        // attached; removing queued messages keeps handleMessage from calling getContext or
        // requireContext once detached.
        if (renameDisposable != null) {
            renameDisposable.dispose();
        }
        handler.removeCallbacksAndMessages(null);
    }

    private void applyTimezone() {
        TimeZoneUtils.setTimezone(String.valueOf(deviceId));
    }

    public static SetDeviceNameFragment newInstance(long deviceId, String deviceUuid, int deviceAuth, String iccid) {
        SetDeviceNameFragment fragment = new SetDeviceNameFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(DEVICE_ID, deviceId);
        bundle.putString(DEVICE_UUID, deviceUuid);
        bundle.putString(DEVICE_ICCID, iccid);
        bundle.putInt(DEVICE_AUTH, deviceAuth);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Trims the input and falls back to the literal "Camera" when blank, then picks the local or
     * remote path with the same CameraHub flag used for the default name.
     */
    private void submitName() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            name = "Camera";
        }
        if (CameraHub.getInstance().isEnableLocalApConnect()) {
            renameLocal(name);
        } else {
            DeviceInfoServiceManager.createDeviceNameModifyService()
                .request(String.valueOf(deviceId), name)
                .subscribe(new Observer<RxResponse<ChangeDeviceNameBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDetach can cancel the request.
                        renameDisposable = d;
                    }

                    @Override
                    public void onNext(RxResponse<ChangeDeviceNameBean> result) {
                        // Only a non-null response with isSuccess counts as success; any other
                        // response, or an error, posts a failure result.
                        if (result != null && result.isSuccess) {
                            handler.sendMessage(handler.obtainMessage(MSG_SET_NAME_RESULT, 1, 0));
                        } else {
                            handler.sendMessage(handler.obtainMessage(MSG_SET_NAME_RESULT, 0, result.errorCode));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        handler.sendMessage(handler.obtainMessage(MSG_SET_NAME_RESULT, 0, 0));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        }
    }

    public void setListener(OnAddDeviceListener listener) {
        this.listener = listener;
    }

    public final void onClearClick(View view) {
        nameEdit.setText("");
    }

    public final void onSubmitClick(View view) {
        submitName();
    }

    /**
     * Looks up the stored device by deviceUuid, writes the new name back and drops the cached
     * thumbnail for that uuid before posting success. When the store is unavailable nothing is
     * posted, so no toast appears and the listener is not called.
     */
    public final void renameLocal(String name) {
        if (ObjectBoxUtil.getDeviceItem() != null) {
            DeviceItem device = ObjectBoxUtil.getDeviceItem().query(DeviceItem_.uuid.equal(deviceUuid)).build().findFirst();
            device.name = name;
            ObjectBoxUtil.getDeviceItem().put(device);
            nameUpdated = true;
            LocalThumbnailUtils.getInstance().deleteBitmap(deviceUuid);
            handler.sendMessage(handler.obtainMessage(MSG_SET_NAME_RESULT, 1, 0));
        }
    }

    private void queryServiceStatus() {
        // Without a uuid there is nothing to key the result map by, so no query runs and
        // serviceStatus stays null.
        if (TextUtils.isEmpty(deviceUuid)) {
            return;
        }
        List<String> uuidList = new ArrayList<>();
        uuidList.add(deviceUuid);
        disposable = DeviceAdditionalQuery.queryService(uuidList)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(this::onQueryStarted)
            .subscribe(this::onServiceStatusResult, throwable -> hideLoading());
    }

    private void onQueryStarted(Disposable disposable) throws Exception {
        showLoading();
    }

    private void onServiceStatusResult(RxResponse result) throws Exception {
        hideLoading();
        if (!result.isSuccess || result.content == null) {
            return;
        }
        // The content is treated as a map from uuid to status; an unsuccessful response, a missing
        // or null entry all return early without changing serviceStatus.
        Map<String, DeviceServiceStatusBean> data = ((Map<String, DeviceServiceStatusBean>) result.content);
        if (data == null || data.isEmpty() || !data.containsKey(deviceUuid)) {
            return;
        }
        DeviceServiceStatusBean status = data.get(deviceUuid);
        if (status == null) {
            return;
        }
        this.serviceStatus = status;
    }

    public void showLoading() {
        // The dialog is built once and reused by later calls.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(requireContext());
            loadingDialog.setMsg(R.string.loading);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        // Can be called when no dialog was ever created or it is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }
}
