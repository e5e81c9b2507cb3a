/*
 * Shows a countdown progress screen while a newly added device is waited on, and tells the
 * attached OnAddDeviceListener whether binding succeeded or failed. newInstance packs the uuid,
 * add type and extra value into arguments, and onCreate reads them back. onActivityCreated starts
 * a one-second CountDownTimer whose ticks update the ring and, on every tenth tick, poll the
 * server through one of three paths picked by addType. For add types 17 and 18 a broadcast
 * receiver can also end the wait early. Each success path cancels the timer and goes through
 * handleAddSuccess, whose isFinished flag stops later polls, while the timer's onFinish reports
 * failure.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.base.BaseFragment;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.add.bind.DeviceBinding;
import com.brirolin.module.add.match.DeviceMatchQuery;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.listener.OnAddDeviceListener;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.app.util.LogUtils;
import com.tg.app.view.CustomCircleProgressBar;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.http.entity.BindDeviceBean;
import com.tg.data.http.entity.DeviceMatchBean;
import com.tg.data.http.entity.TimeZoneBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class CarDeviceProgressFragment extends BaseFragment {

    public CarDeviceProgressFragment() {
        // Required empty public constructor
    }

    public final static String TAG = "CarDeviceProgressFragment";
    /**
     * Argument keys written by newInstance and read in onCreate, so both must use these same
     * constants.
     */
    public final static String ARG_UUID = "param1";
    public final static String ARG_ADD_TYPE = "param2";
    public final static String ARG_EXTRA_PARAM = "param3";

    public CustomCircleProgressBar progressBar;
    public TextView progressText;

    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    /**
     * Raw scan text for the device; it may carry extra data after an "&", which extractPureUuid
     * strips before the id is sent to the server.
     */
    public String uuid;
    /**
     * Selects the flow: 16 and 17 poll the match query, 18 binds through DeviceBinding, 19 binds
     * through TGHttp, and only 17 and 18 register the broadcast receiver.
     */
    public int addType;
    public int extraParam;
    /**
     * Total wait in milliseconds. It is set to 150000 in onActivityCreated for add types 16 to 19
     * and is also used to work out the elapsed time on each tick.
     */
    public int timeoutMillis;
    public int tickInterval;
    public CountDownTimer timeoutTimer;
    /**
     * Server id of the bound device, filled in by the receiver or by a success callback and passed
     * on to onSetDeviceName.
     */
    public long deviceId;

    /**
     * Set only by handleAddSuccess; each poll method returns at once while it is true, so no
     * request is sent after the device has been added.
     */
    public boolean isFinished = false;
    /**
     * Number of ticks already handled; onTick reads it before adding one, so the very first tick
     * polls at once and later polls fall on ticks 10, 20 and so on.
     */
    public int tickCount = 0;

    public OnAddDeviceListener listener;
    public DeviceAddReceiver deviceReceiver;
    /**
     * Filled in from the bind response on the two bind paths; the match-query and broadcast paths
     * leave it and iccid unchanged before they are passed on.
     */
    public int authStatus = 0;
    public String iccid;

    private void initView(View view) {
        progressBar = view.findViewById(R.id.loading_progress);
        progressText = view.findViewById(R.id.tv_progress);
    }

    /**
     * Creates the fragment with its settings stored as arguments, so onCreate can restore them
     * after the system re-creates the fragment.
     */
    public static CarDeviceProgressFragment newInstance(String uuid, int addType, int extraParam) {
        CarDeviceProgressFragment fragment = new CarDeviceProgressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_UUID, uuid);
        args.putInt(ARG_ADD_TYPE, addType);
        args.putInt(ARG_EXTRA_PARAM, extraParam);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uuid = getArguments().getString(ARG_UUID);
            addType = getArguments().getInt(ARG_ADD_TYPE);
            extraParam = getArguments().getInt(ARG_EXTRA_PARAM);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mActivity is taken here because onActivityCreated and onDetach later use it to register
        // and unregister the receiver.
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_car_connect, container, false);
        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks when loading began in the shared add-device report, if a report is in progress.
        DeviceAddReportBean reportBean = DeviceAddReport.getInstance().getReportBean();
        if (reportBean != null) {
            reportBean.connectLoadStart = System.currentTimeMillis();
        }
        if (addType == 16 || addType == 19) {
            timeoutMillis = 150000;
        } else if (addType == 17 || addType == 18) {
            timeoutMillis = 150000;
            // Only these two add types listen for the "add_device" broadcast, so deviceReceiver
            // stays null for the others, and onDetach depends on that.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("add_device");
            deviceReceiver = new DeviceAddReceiver();
            // From API 33 on, a receiver registered at runtime can state whether it is exported;
            // NOT_EXPORTED keeps other apps from delivering "add_device".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mActivity.registerReceiver(deviceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mActivity.registerReceiver(deviceReceiver, intentFilter);
            }
        }

        // A 1000 ms tick makes one tick about one second, so the ring counts seconds and polls
        // land roughly every ten seconds.
        tickInterval = 1000;
        progressBar.setProgress(0);
        timeoutTimer = new CountDownTimer(timeoutMillis, tickInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed milliseconds; with a 150000 ms timeout and 140000 ms left, this gives
                // 10000.
                long process = getTimeoutMillis() - millisUntilFinished;
                // The cast binds to process before the division, so the 10000 ms above becomes a
                // progress value of 10, one step per elapsed second.
                progressBar.setProgress((int) process / 1000);
                // The label shows the whole seconds left, 140 in the example above.
                progressText.setText(String.format("%d", millisUntilFinished / 1000));
                TGLog.d(TAG, "process = " + process + "millisUntilFinished = " + millisUntilFinished);
                // poll the server every 10 ticks
                if (getTickCount() % 10 == 0) {
                    // Type 18 binds through the DeviceBinding module, type 19 through
                    // TGHttp.bindDevice, and every other type asks DeviceMatchQuery whether the
                    // device has appeared.
                    if (getAddType() == 18) {
                        bindDeviceViaModule();
                    } else if (getAddType() != 19) {
                        queryDeviceMatch();
                    } else {
                        bindDevice2();
                    }
                }
                tickCount = tickCount + 1;
            }

            @Override
            public void onFinish() {
                TGLog.d(TAG, "onFinish === ");
                // The countdown ran out with no success, so the ring is filled and the label set
                // to zero before failure is reported.
                progressBar.setProgress(getTimeoutMillis());

                progressText.setText("0");
                // Logs a timeout event for types 16 to 18; no event is logged for type 19.
                if (getAddType() == 16) {
                    LogUtils.matTrackCustomKVEvent(getContext(), "device_add", "QRF");
                } else if (getAddType() == 17) {
                    LogUtils.matTrackCustomKVEvent(getContext(), "device_add", "ADF");
                } else if (getAddType() == 18) {
                    LogUtils.matTrackCustomKVEvent(getContext(), "device_add", "4GF");
                }
                if (getListener() != null) {
                    // Failure code 0 means the wait timed out; the bind error paths report 1 and 2
                    // instead.
                    getListener().onAddDeviceFailed(0);
                }
            }
        }.start();
    }

    private int getTimeoutMillis() {
        return timeoutMillis;
    }

    private int getAddType() {
        return addType;
    }

    private int getTickCount() {
        return tickCount;
    }

    private CountDownTimer getTimeoutTimer() {
        return timeoutTimer;
    }

    private OnAddDeviceListener getListener() {
        return listener;
    }

    public void setListener(OnAddDeviceListener listener) {
        this.listener = listener;
    }

    private long getDeviceId() {
        return deviceId;
    }

    private void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Ends the wait: setting isFinished stops later polls, a per-type success event is logged, and
     * deviceId, uuid, authStatus, iccid and the free-combo notice are passed to the listener.
     * Callers cancel the timer themselves before calling it. The toast is shown only when a caller
     * asks for it: the broadcast path always asks, the match query asks when the device is not
     * online yet, and the bind paths never ask.
     */
    private void handleAddSuccess(boolean showToast, int freeComboNotice) {
        if (showToast) {
            Toast.makeText(getContext(), com.welveto.custom.R.string.device_app_succeed_wait_online, Toast.LENGTH_LONG).show();
        }
        this.isFinished = true;
        if (addType == 16) {
            LogUtils.matTrackCustomKVEvent(getContext(), "device_add", "QRS");
        } else if (addType == 17) {
            LogUtils.matTrackCustomKVEvent(getContext(), "device_add", "ADS");

        } else if (addType == 18) {
            LogUtils.matTrackCustomKVEvent(getContext(), "device_add", "4GS");
        }

        if (getListener() != null) {
            getListener().onSetDeviceName(deviceId, uuid, authStatus, iccid, freeComboNotice);
        }

    }

    /**
     * Lets a broadcast end the wait early. A device id that is missing or not positive is ignored,
     * so the countdown goes on. A positive id cancels the timer and finishes with the toast and a
     * free-combo notice value of 1.
     */
    public class DeviceAddReceiver extends BroadcastReceiver {

        public DeviceAddReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("add_device")) {
                setDeviceId(intent.getLongExtra("ext_device_id", 0));
                if (getDeviceId() > 0) {
                    getTimeoutTimer().cancel();
                    handleAddSuccess(true, 1);
                }
            }
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Stopping the timer here keeps onTick and onFinish from touching views or the listener
        // after the fragment is detached.
        timeoutTimer.cancel();
        // The receiver is registered only for add types 17 and 18, so for the other types it is
        // null and there is nothing to unregister.
        if (deviceReceiver != null) {
            mActivity.unregisterReceiver(deviceReceiver);
        }
    }

    /**
     * Asks the server whether the scanned device is now known. Only error 51935 is handled: it
     * stops the timer and shows a dialog whose button clears back to DeviceListActivity. Every
     * other error is ignored, so the next tenth tick simply asks again.
     */
    private void queryDeviceMatch() {
        if (isFinished) {
            return;
        }

        DeviceMatchQuery.create().request(uuid, new DeviceMatchQuery.Callback() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                if (errorCode == 51935) {
                    getTimeoutTimer().cancel();
                    new TGAlertDialog(getActivity()).builder().setTitle(
                                    getString(com.welveto.custom.R.string.dialog_notice))
                            .setMessage(TGGlobalConfigHelper.getInstance().getWoSeeError(getActivity()))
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

            @Override
            public void onSuccess(DeviceMatchBean content) {
                // Checked again here because a reply can arrive after another path has already
                // finished the add.
                if (isFinished()) {
                    return;
                }

                setDeviceId(content.getId());
                getTimeoutTimer().cancel();
                // A toast is wanted only when is_online is 0, meaning the device is known but not
                // yet online.
                handleAddSuccess(content.getIs_online() == 0, 1);

            }
        });
    }

    /**
     * Binds the scanned device through TGHttp with its bare uuid, the full scan text, the add type
     * "scan" and the local time zone. The request runs on the io scheduler and its result is
     * handled on the main thread, where views and the listener can be used.
     */
    private void bindDevice2() {
        if (isFinished) {
            return;
        }
        TGLog.i(TAG, "bindDevice: mUUID = " + uuid + " , pureUUID = " + extractPureUuid(uuid));
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", extractPureUuid(uuid));
        params.put("scan_result", uuid);
        params.put("add_type", "scan");
        params.put("tz", TimeZoneBean.getTimeZone());
        TGHttp.getInstance().bindDevice(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<BindDeviceBean>() {

                    @Override
                    public void onSuccess(BindDeviceBean content) {
                        TGLog.i(TAG, "bindDevice: onSuccess content = " + content);
                        setDeviceId(content.getId());
                        setIccid(content.getIccid());
                        setAuthStatus(content.getAuth_status());
                        getTimeoutTimer().cancel();
                        handleAddSuccess(false, content.getIs_notice_free_combo());

                    }

                    @Override
                    public void onResponseError(int err, String desc) {
                        super.onResponseError(err, desc);
                        TGLog.i(TAG, "bindDevice: onError errorCode = " + err + " , errorInfo = " + desc);
                        // -200 only hides the loading view; the timer keeps running, so the bind
                        // is tried again on the next poll.
                        if (err == -200) {
                            hideLoading();
                        } else if (52000 == err) {
                            getTimeoutTimer().cancel();
                            if (getListener() != null) {
                                getListener().onAddDeviceFailed(1);
                            }

                        } else if (51935 == err) {
                            getTimeoutTimer().cancel();
                            new TGAlertDialog(getActivity()).builder().setTitle(
                                            getString(com.welveto.custom.R.string.dialog_notice))
                                    .setMessage(TGGlobalConfigHelper.getInstance().getWoSeeError(getActivity()))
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
                        } else if (51933 == err || 51934 == err) {
                            if (getTickCount() < 120) {
                                return;
                            }
                            if (51933 != err) {
                                TGToast.showToast(desc);
                            }
                            if (getListener() != null) {
                                getListener().onAddDeviceFailed(2);
                                // The timer is cancelled here only when a listener is set, so
                                // without one the countdown continues until onFinish.
                                if (getTimeoutTimer() != null) {
                                    getTimeoutTimer().cancel();
                                }
                            }

                        } else {
                            TGToast.showToast(desc);
                            if (getListener() != null) {
                                getListener().onAddDeviceFailed(2);
                                if (getTimeoutTimer() != null) {
                                    getTimeoutTimer().cancel();
                                }
                            }

                        }
                    }


                });
    }

    private void setAuthStatus(int authStatus) {
        this.authStatus = authStatus;
    }

    private void setIccid(String iccid) {
        this.iccid = iccid;
    }

    private boolean isFinished() {
        return isFinished;
    }

    /**
     * Same bind-and-error handling as bindDevice2, but sent through the DeviceBinding module with
     * only the bare uuid and the add type "scan". The callback maps -200, 52000, 51935,
     * 51933/51934 and all other codes to the same actions and failure codes.
     */
    public final void bindDeviceViaModule() {
        if (isFinished) {
            return;
        }
        TGLog.i(TAG, "bindDevice: mUUID = " + uuid + " , pureUUID = " + extractPureUuid(uuid));
        DeviceBinding.create().request(
                extractPureUuid(uuid),
                "scan",
                new DeviceBinding.Callback() {
                    @Override
                    public void onError(int errCode, String desc) {
                        TGLog.i(TAG, "bindDevice: onError errorCode = " + errCode + " , errorInfo = " + desc);
                        if (errCode == -200) {
                            hideLoading();
                        } else if (52000 == errCode) {
                            getTimeoutTimer().cancel();
                            if (getListener() != null) {
                                getListener().onAddDeviceFailed(1);
                            }

                        } else if (51935 == errCode) {
                            getTimeoutTimer().cancel();
                            new TGAlertDialog(getActivity()).builder().setTitle(
                                            getString(com.welveto.custom.R.string.dialog_notice))
                                    .setMessage(TGGlobalConfigHelper.getInstance().getWoSeeError(getActivity()))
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
                        } else if (51933 == errCode || 51934 == errCode) {
                            // As in bindDevice2, these two codes are held back until tick 120,
                            // leaving the later polls before the timeout to retry.
                            if (getTickCount() < 120) {
                                return;
                            }
                            if (51933 != errCode) {
                                TGToast.showToast(desc);
                            }
                            if (getListener() != null) {
                                getListener().onAddDeviceFailed(2);
                                if (getTimeoutTimer() != null) {
                                    getTimeoutTimer().cancel();
                                }
                            }

                        } else {
                            TGToast.showToast(desc);
                            if (getListener() != null) {
                                getListener().onAddDeviceFailed(2);
                                if (getTimeoutTimer() != null) {
                                    getTimeoutTimer().cancel();
                                }
                            }

                        }

                    }

                    @Override
                    public void onSuccess(BindDeviceBean bean) {
                        TGLog.i(TAG, "bindDevice: onSuccess content = " + bean);
                        // Stores the id, iccid and auth status from the response before
                        // handleAddSuccess passes them on to the listener.
                        setDeviceId(bean.getId());
                        setIccid(bean.getIccid());
                        setAuthStatus(bean.getAuth_status());
                        getTimeoutTimer().cancel();
                        handleAddSuccess(false, bean.getIs_notice_free_combo());

                    }
                }
        );
    }

    /**
     * Returns the text before the first "&", for example "ABC123&k=v" gives "ABC123". Text with no
     * "&" is returned whole, and null or empty input is returned as it came in.
     */
    private String extractPureUuid(String result) {
        // 如果 result 为空，直接返回 result
        if (StringUtils.isEmpty(result)) {
            return result;
        }
        // 找到 "&" 的索引
        int index = result.indexOf("&");

        // 如果找到 "&"，返回从开始到 "&" 之前的部分；否则返回整个字符串
        return index != -1 ? result.substring(0, index) : result;
    }


}
