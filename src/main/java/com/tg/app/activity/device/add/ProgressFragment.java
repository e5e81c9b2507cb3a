/*
 * Drives the waiting screen while a device is being added: a CountDownTimer fills the progress bar
 * and, every tenth tick, polls the server until the device shows up or time runs out. addType
 * picks the poll (a binding request for 18, a match query otherwise), and for 17 and 18 it also
 * registers a broadcast receiver that can end the wait early. Whichever path succeeds first
 * cancels the timer, sets finished and passes the device details to
 * OnAddDeviceListener.onSetDeviceName; timeout and most errors go to onAddDeviceFailed with code
 * 0, 1 or 2. Arguments come through newInstance and are read in onCreate, views are bound in
 * onCreateView, and the timer starts in onActivityCreated, so that order is required.
 */
package com.tg.app.activity.device.add;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.base.BaseFragment;
import com.brirolin.module.add.bind.DeviceBinding;
import com.brirolin.module.add.match.DeviceMatchQuery;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.http.entity.BindDeviceBean;
import com.tg.data.http.entity.DeviceMatchBean;

public class ProgressFragment extends BaseFragment {
    public static final String TAG = "ProgressFragment";

    /**
     * Tick length in ms, set to 1000 in onActivityCreated.
     */
    public int tickInterval;
    /**
     * Total wait in ms: 150000 for addType 16, 17 and 18, and left at 0 for any other type.
     */
    public int timeoutMs;
    public CountDownTimer countDownTimer;
    public AddDeviceReceiver receiver;
    public Handler handler;
    public ProgressBar progressBar;
    public TextView headerTips;
    public TextView bottomTips;

    /**
     * Filled only by a successful binding response; the match and broadcast paths pass the default
     * 0 and a null iccid on to onSetDeviceName.
     */
    public int authStatus = 0;
    public String iccid;
    /**
     * Set by finishAddDevice; both poll methods return early once it is true, so no new request
     * starts after success.
     */
    public boolean finished = false;
    /**
     * Counts ticks, not wall time; at a 1000 ms interval it is roughly the seconds since the timer
     * started.
     */
    public int elapsedSeconds = 0;

    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public static final String ARG_PARAM3 = "param3";

    public String deviceUid;
    public long deviceId;
    public int addType;
    public int subType;
    public OnAddDeviceListener deviceListener;

    private void initView(View rootView){
        progressBar = rootView.findViewById(R.id.qr_scan_progress);
        headerTips = rootView.findViewById(R.id.tv_progress_header_tips);
        bottomTips = rootView.findViewById(R.id.tv_progress_bottom_tips);
    }

    public ProgressFragment() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
    }

    /**
     * Stores the uid, add type and subtype as arguments under ARG_PARAM1 to ARG_PARAM3, which
     * onCreate reads back; arguments survive the system recreating the fragment.
     */
    public static ProgressFragment newInstance(String deviceUid, int addType, int subtype) {
        ProgressFragment fragment = new ProgressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, deviceUid);
        args.putInt(ARG_PARAM2, addType);
        args.putInt(ARG_PARAM3, subtype);
        fragment.setArguments(args);
        return fragment;
    }

    public class AddDeviceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the add_device action counts; a missing or non-positive ext_device_id (default
            // 0) leaves the timer running, so polling goes on.
            if (action.equals("add_device")) {
                deviceId = intent.getLongExtra("ext_device_id", 0);
                if (deviceId > 0) {
                    // Cancelled before finishing, so no later tick polls again and onFinish cannot
                    // report a timeout after success.
                    ProgressFragment.this.countDownTimer.cancel();
                    // Shows the success toast and requests the set-name step (1), with authStatus
                    // and iccid left as they are.
                    finishAddDevice(true, 1);
                }
            }
        }
    }

    private void requestBinding() {
        if (finished) {
            return;
        }
        DeviceBinding.create().request(this.deviceUid, "scan", new DeviceBinding.Callback() {

            @Override
            public void onSuccess(BindDeviceBean deviceBean) {
                deviceId = deviceBean.getId();
                authStatus = deviceBean.getAuth_status();
                iccid = deviceBean.getIccid();
                ProgressFragment.this.countDownTimer.cancel();
                // No toast on this path; is_notice_free_combo is passed on unchanged as the
                // showSetName value.
                finishAddDevice(false,deviceBean.getIs_notice_free_combo());
            }

            @Override
            public void onError(int code, String errorMessage) {
                // For -200, only the need-login message ends the wait, with failure 0; any other
                // -200 text just hides loading and lets the next poll try again.
                if (code == -200) {
                    hideLoading();
                    TGLog.e(TAG, "onOtherError error = " + errorMessage);
                    String needLoginTip = TGApplicationBase.getApplicationContext().getResources().getString(com.welveto.custom.R.string.login_error_tips_need_login);
                    if (errorMessage != null && errorMessage.equals(needLoginTip)) {
                        TGLog.e(TAG, "onOtherError need login !!!!! ");
                        ProgressFragment.this.countDownTimer.cancel();
                        if (deviceListener != null) {
                            deviceListener.onAddDeviceFailed(0);
                        }
                    }
                } else if (code == 51935) {
                        ProgressFragment.this.countDownTimer.cancel();
                        // The dialog takes the place of a listener callback: confirming it opens
                        // DeviceListActivity, clearing any activities above an existing instance,
                        // and finishes the host activity.
                        TGAlertDialog alertDialog = new TGAlertDialog(getActivity());
                        alertDialog.builder().setTitle(getString(com.welveto.custom.R.string.dialog_notice)).setMessage(TGGlobalConfigHelper.getInstance().getWoSeeError(getActivity()))
                                .setPositiveButton(com.welveto.custom.R.string.sure, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.setClass(getActivity(), DeviceListActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }).show();
                } else if (code == 52000) {
                        ProgressFragment.this.countDownTimer.cancel();
                        if (deviceListener != null) {
                            deviceListener.onAddDeviceFailed(1);
                        }
                } else if ((code != 51933 && code != 51934) || elapsedSeconds >= 120) {
                    TGToast.showToast(errorMessage);
                    ProgressFragment.this.countDownTimer.cancel();
                    if (deviceListener != null) {
                        deviceListener.onAddDeviceFailed(2);
                    }
                }
            }
        });
    }

    /**
     * showPrompt decides whether the toast appears, and showSetName is passed on unchanged; the
     * analytics key depends on addType 16, 17 or 18, while other types log nothing but still reach
     * the listener.
     */
    private void finishAddDevice(boolean showPrompt, int showSetName) {
        if (showPrompt) {
            Toast.makeText(getContext(), com.welveto.custom.R.string.device_app_succeed_wait_online, Toast.LENGTH_LONG).show();
        }
        // Set before the listener call so that later ticks skip polling.
        finished = true;
        if (addType == 16) {
            LogUtils.matTrackCustomKVEvent(getContext(), "device_add", "QRS");
        } else if (addType == 17) {
            LogUtils.matTrackCustomKVEvent(getContext(), "device_add", "ADS");
        }else if(addType == 18){
            LogUtils.matTrackCustomKVEvent(getContext(), "device_add", "4GS");
        }
        if (deviceListener != null) {
            deviceListener.onSetDeviceName(deviceId, deviceUid, authStatus, iccid, showSetName);
        }
    }

    private void queryDeviceMatch() {
        if (finished) {
            return;
        }
        DeviceMatchQuery.create().request(deviceUid, new DeviceMatchQuery.Callback() {

            @Override
            public void onSuccess(DeviceMatchBean deviceMatchBean) {
                // Checked again because a response can arrive after the receiver or an earlier
                // response has already finished the add.
                if (finished) {
                    return;
                }
                deviceId = deviceMatchBean.getId();
                ProgressFragment.this.countDownTimer.cancel();
                // The wait-online toast appears only when the device reports is_online 0.
                finishAddDevice(deviceMatchBean.getIs_online() == 0,1);
            }

            @Override
            public void onError(int code, String errorMessage) {
                // Only 51935 is handled; every other error is ignored, and the next poll ten ticks
                // later tries again until the timer ends.
                if (code == 51935) {
                    ProgressFragment.this.countDownTimer.cancel();
                    TGAlertDialog alertDialog = new TGAlertDialog(getActivity());
                    alertDialog.builder().setTitle(getString(com.welveto.custom.R.string.dialog_notice)).setMessage(TGGlobalConfigHelper.getInstance().getWoSeeError(getActivity()))
                            .setPositiveButton(com.welveto.custom.R.string.sure, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(getActivity(), DeviceListActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }).show();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stamps the connect start time on the shared report bean when one exists.
        DeviceAddReportBean addReport = DeviceAddReport.getInstance().getReportBean();
        if (addReport != null) {
            addReport.connectLoadStart = System.currentTimeMillis();
        }
        // Types 16, 17 and 18 all wait 150 s; only 17 and 18 also listen for the add_device
        // broadcast, and 18 also sets its own header and bottom texts.
        if (addType == 16) {
            timeoutMs = 150000;
        } else if (addType == 17 ||addType == 18) {
            timeoutMs = 150000;

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("add_device");
            receiver = new AddDeviceReceiver();
            // From API 33 on, runtime receivers can declare an export flag. Not exported means
            // this app's own broadcasts can still reach it.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.mActivity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.mActivity.registerReceiver(receiver, intentFilter);
            }
            if (addType == 18){
                bottomTips.setText(com.welveto.custom.R.string.scan_qrcode_connect_wait);
                headerTips.setText(com.welveto.custom.R.string.scan_qrcode_connecting);
             }
        }

        tickInterval = 1000;
        // Progress is measured in ms: max equals timeoutMs and each tick sets the elapsed ms, so
        // 30000 left of 150000 gives 120000.
        progressBar.setMax(timeoutMs);
        countDownTimer = new CountDownTimer(timeoutMs, tickInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress((int)(timeoutMs - millisUntilFinished));

                // poll the server every 10 ticks
                if (elapsedSeconds%10 == 0) {
                    if (addType == 18) {
                        requestBinding();
                    }else {
                        queryDeviceMatch();
                    }
                }

                elapsedSeconds++;
            }

            @Override
            public void onFinish() {
                // Fills the bar, because the last tick may stop short of max.
                progressBar.setProgress(progressBar.getMax());

                if (addType == 16){
                    LogUtils.matTrackCustomKVEvent(getContext(),"device_add","QRF");
                }else if (addType == 17){
                    LogUtils.matTrackCustomKVEvent(getContext(),"device_add","ADF");
                }else if(addType == 18){
                    LogUtils.matTrackCustomKVEvent(getContext(),"device_add","4GF");
                }
                if (deviceListener != null) {
                    // A timeout reports failure 0, the same code as the need-login case.
                    deviceListener.onAddDeviceFailed(0);
                }
            }
        }.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceUid = getArguments().getString(ARG_PARAM1);
            addType = getArguments().getInt(ARG_PARAM2);
            subType = getArguments().getInt(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is set here, before onActivityCreated uses it to register the receiver and
        // onDetach uses it to unregister it.
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_progress, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the timer so no tick or timeout callback runs after detach; the receiver exists
        // only for addType 17 and 18, hence the null check.
        countDownTimer.cancel();
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
        }
    }

    /**
     * Every callback site checks for null, so while no listener is set, results are dropped
     * without notice.
     */
    public void setListener(OnAddDeviceListener listener) {
        this.deviceListener = listener;
    }
}
