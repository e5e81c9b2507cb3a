/*
 * Waits up to 50 seconds for a newly configured battery device to come online and shows the
 * elapsed time on a progress bar. Success can arrive two ways: a query to the match service every
 * third one-second tick using the random code from the QR screen, or an "add_device" broadcast
 * carrying the device id. Either path cancels the timer and calls showCompleteFragment, whose
 * finished flag lets only the first call through. If the timer runs out first, the failure page
 * replaces this one. onActivityCreated registers the receiver and starts the timer; onDestroyView
 * cancels the timer and unregisters the receiver.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.base.BaseFragment;
import com.brirolin.module.add.match.DeviceMatchQuery;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.data.http.entity.DeviceMatchBean;

public class BatteryProgressFragment extends BaseFragment{
    public static final String TAG = "BatteryProgressFragment";
    /**
     * Total wait in ms; it also serves as the progress bar maximum, so the bar measures
     * milliseconds.
     */
    public int maxTime;
    public String matchTag = "";
    public ProgressBar progressBar;
    public int tickInterval;
    public CountDownTimer countDownTimer;
    /**
     * Set once a device is found; it stops further match queries and a second switch to the
     * complete page.
     */
    public boolean finished = false;
    /**
     * Ticks since the last match query, reset to 0 at 3.
     */
    public int tickCount = 0;
    /**
     * Filled from the match result or from the broadcast; it is 0 until one of them reports.
     */
    public long deviceId;
    public AddDeviceReceiver receiver;
    public String fragmentArg;

    /** Used by the framework to recreate the page; the code comes back from the arguments. */
    public BatteryProgressFragment() {
    }

    /**
     * The random code from the QR screen travels in the arguments and is read back in
     * onCreateView.
     */
    public BatteryProgressFragment(String arg) {
        Bundle args = new Bundle();
        args.putString("random_code", arg);
        setArguments(args);
    }

    private void queryDeviceMatch() {
        // A query that is due after a device was found does nothing.
        if (finished) {
            return;
        }
        DeviceMatchQuery deviceMatchQuery = DeviceMatchQuery.create();
        deviceMatchQuery.request(fragmentArg, new DeviceMatchQuery.Callback() {
            @Override
            public void onError(int errCode, String msg) {
                // Only error 0xcadf shows a dialog. Any other error is ignored, and the next
                // query, three ticks later, tries again while the timer runs.
                if (errCode == 0xcadf) {
                    TGAlertDialog tgAlertDialog = new TGAlertDialog(getActivity()).builder();
                    tgAlertDialog.setTitle(getString(R.string.dialog_notice)).setMessage(TGGlobalConfigHelper.getInstance().getWoSeeError(getActivity())).setPositiveButton(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // CLEAR_TOP closes the activities above an existing device list, and
                            // this activity is also finished explicitly.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(getActivity(), DeviceListActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }).show();
                }
            }

            @Override
            public void onSuccess(DeviceMatchBean bean) {
                deviceId = bean.getId();
                // Cancelling here stops further queries and keeps onFinish from showing the
                // failure page during the 10 s wait.
                countDownTimer.cancel();
                showCompleteFragment();
            }
        });
    }

    /**
     * finished is set before the delay, so the poll and the broadcast can both call this but only
     * the first call schedules the switch. The switch itself happens 10000 ms (10 s) later, if the
     * page is still shown.
     */
    private void showCompleteFragment() {
        if (finished) {
            return;
        }
        finished = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left during the wait; a detached fragment has no manager.
                if (!isAdded()) {
                    return;
                }
                BatteryCompleteFragment batteryCompleteFragment = new BatteryCompleteFragment(String.valueOf(deviceId));
                getFragmentManager().beginTransaction().replace(com.tg.app.R.id.fl_lan_add_container, batteryCompleteFragment,
                        "BatteryCompleteFragment").commitAllowingStateLoss();
            }
        }, 10000);

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 50000 ms with 1000 ms ticks gives about 50 ticks, so the match service is queried about
        // 16 times.
        maxTime = 50000;

        IntentFilter filter = new IntentFilter();
        filter.addAction("add_device");
        receiver = new AddDeviceReceiver();
        // SDK levels from TIRAMISU on take the form with RECEIVER_NOT_EXPORTED.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }else{
            mActivity.registerReceiver(receiver, filter);
        }
        tickInterval = 1000;
        progressBar.setMax(maxTime);
        countDownTimer = new CountDownTimer(maxTime, tickInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The bar shows elapsed time; with 20000 ms left it stands at 30000 of 50000.
                progressBar.setProgress((int) (maxTime - millisUntilFinished));
                tickCount++;
                if (tickCount == 3) {
                    // query the match every third tick
                    queryDeviceMatch();
                    tickCount = 0;
                }
            }

            @Override
            public void onFinish() {
                // Reached only if the timer was never cancelled. onSuccess, the broadcast and
                // onDestroyView cancel it. The screen is then replaced by the failure page.
                progressBar.setProgress(progressBar.getMax());
                BatteryFailedFragment batteryFailedFragment = new BatteryFailedFragment();
                getFragmentManager().beginTransaction().replace(com.tg.app.R.id.fl_lan_add_container, batteryFailedFragment,"BatteryFailedFragment")
                        .commitAllowingStateLoss();
            }
        }.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is set here so it is ready for the receiver registration in onActivityCreated
        // and the unregistration in onDestroyView.
        mActivity = getActivity();
        View view = inflater.inflate(com.tg.app.R.layout.fragment_battery_progress,container,false);
        progressBar = view.findViewById(com.tg.app.R.id.battery_progress);
        if (getArguments() != null) {
            fragmentArg = getArguments().getString("random_code");
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling the timer keeps onFinish from trying to replace a page whose view is gone.
        countDownTimer.cancel();
        if (null !=receiver)
            mActivity.unregisterReceiver(receiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public class AddDeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("add_device")){
                // A missing extra reads as 0, which the check below rejects.
                deviceId = intent.getLongExtra("ext_device_id", 0);
                if (deviceId > 0 && !finished) {
                    countDownTimer.cancel();
                    showCompleteFragment();
                }
            }
        }
    }
}
