/*
 * Shows bird-visit statistics for one bird-feeder device, or a "service needed" panel when the
 * device lacks the required plan. onCreate reads the settings and device objects from the
 * launching intent, builds the views, then runs the eligibility check in initData, which fetches
 * the stats when the device qualifies. Every onResume re-fetches the device's service status,
 * copies it onto deviceItem and re-runs initData on the UI thread, so buying a plan and returning
 * to this screen switches the panels. The list view, its adapter and birdList share the fetched
 * rows.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welveto.custom.base.ServiceBought;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.adapter.BirdStatisticsAdapter;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.view.ACCameraShowErrorView;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.BirdDataBean;
import com.tg.data.http.entity.DeviceServiceStatusBean;
import com.tg.data.http.entity.SimilarityBean;
import com.tg.message.msg.ServiceInfoHelper;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

public class StatisticsBirdActivity extends BaseActivity {

    /**
     * Built in initView on birdList, so it must be told to refresh whenever birdList changes.
     */
    public BirdStatisticsAdapter adapter;
    public DeviceSettingsInfo settingsInfo;
    public DeviceItem deviceItem;
    public ListView listView;
    /**
     * Rows from the latest successful stats response; cleared and refilled on each success and
     * left as they were on errors.
     */
    public final ArrayList<SimilarityBean> birdList = new ArrayList<>();
    public TextView emptyView;
    public ACCameraShowErrorView cloudErrorView;

    /**
     * Runs at creation and again after each service-status refresh, so the stats request can fire
     * more than once per visit.
     */
    private void initData() {
        // 4G bird feeders need an unexpired 4G plan, others need the bird feeder service
        if (DeviceHelper.is4GBirdFeederDevice(deviceItem) || (DeviceHelper.isBirdFeeder(deviceItem) && DeviceHelper.is4GDevice(deviceItem))
                ? !DeviceHelper.is4GBirdFeederExpired(deviceItem, true)
                : DeviceHelper.hasBirdFeederServer(deviceItem)) {
            // Eligible: hide the purchase prompt, show the stats area and request data.
            cloudErrorView.setVisibility(View.GONE);
            findViewById(R.id.rl_statistics).setVisibility(View.VISIBLE);
            loadBirdStats();
            return;
        }

        // Not eligible: the prompt replaces the whole stats area and no request is made.
        cloudErrorView.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_statistics).setVisibility(View.GONE);
    }

    /**
     * Asks the backend for the last 15 days of AI bird statistics for this device, doing the
     * network call on an IO thread and handling the result on the main thread so views can be
     * touched.
     */
    public final void loadBirdStats() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(settingsInfo.deviceID));
        params.put("days", "15");
        TGHttp.getInstance().getAiBirdStat(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<BirdDataBean>() {
                    @Override
                    public void onOtherError(String content) {
                        // Any failure just shows the empty text and leaves birdList untouched.
                        showEmptyState();
                    }

                    @Override
                    public void onResponseError(int code, String message) {
                        showEmptyState();
                    }

                    @Override
                    public void onSuccess(BirdDataBean object) {
                        birdList.clear();

                        // A null body, a null result or zero rows all count as "no data".
                        if (object != null && object.result != null && object.result.size() > 0) {
                            birdList.addAll(object.result);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            showEmptyState();
                        }
                        // Called in both branches, so a success with no rows also clears rows the
                        // adapter showed before.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Swaps the list for the empty-state text; used for errors and for empty results.
     */
    public final void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        Intent intent = getIntent();
        settingsInfo = intent.getParcelableExtra("settings_ext_device_info");
        deviceItem = intent.getParcelableExtra("ext_device_info");

        // initView must run first because initData uses the views it looks up.
        initView();
        initData();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Prefers the device's uuid and falls back to the settings object's when the device is
        // missing or its uuid is empty; with no uuid at all the refresh is skipped.
        String uuid = deviceItem == null ? "" : deviceItem.uuid;
        if (StringUtils.isEmpty(uuid) && settingsInfo != null) {
            uuid = settingsInfo.uuid;
        }

        if (!StringUtils.isEmpty(uuid)) {
            loadServiceInfo(uuid);
        }
    }

    /**
     * Fetches service status keyed by uuid and copies the entry for this device onto deviceItem,
     * which the DeviceHelper checks in initData read from. Errors are ignored, so the screen keeps
     * its last state.
     */
    public final void loadServiceInfo(String uuid) {
        ServiceInfoHelper.getServiceInfo(uuid, new ServiceInfoHelper.ServiceInfoListener<HashMap<String, DeviceServiceStatusBean>>() {
            @Override
            public void onSuccess(HashMap<String, DeviceServiceStatusBean> data) {
                if (data == null) {
                    return;
                }

                DeviceServiceStatusBean serviceStatusBean = data.get(uuid);
                if (serviceStatusBean == null || deviceItem == null) {
                    return;
                }

                deviceItem.server_data = serviceStatusBean.storage;
                deviceItem.sim_server_data = serviceStatusBean.sim;
                deviceItem.car_server_data = serviceStatusBean.car;
                deviceItem.ai_server_data = serviceStatusBean.ai;
                deviceItem.deviceCameraClawTypeValue = serviceStatusBean.deviceCameraClawTypeValue;
                deviceItem.foreignServiceHook = serviceStatusBean.foreign_service_hook;

                // Each boolean purchase flag is stored as 1 or 0, so the holder object is created
                // on first use.
                if (deviceItem.server_bought == null) {
                    deviceItem.server_bought = new ServiceBought();
                }
                deviceItem.server_bought.ai_server = serviceStatusBean.bought.ai ? 1 : 0;
                deviceItem.server_bought.car_server = serviceStatusBean.bought.car ? 1 : 0;
                deviceItem.server_bought.sim_server = serviceStatusBean.bought.sim ? 1 : 0;
                deviceItem.server_bought.server = serviceStatusBean.bought.storage ? 1 : 0;

                updateServiceUI();
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * The service callback is not assumed to be on the UI thread, so the re-check is posted there.
     */
    public void updateServiceUI() {
        TGThreadPool.executeOnUiThread(this::initData);
    }

    @Override
    public void initView() {
        modifyToolBar(com.welveto.custom.R.string.text_data_statistics);
        setClickBack(null);

        adapter = new BirdStatisticsAdapter(birdList, this);
        emptyView = findViewById(R.id.tv_empty);
        listView = findViewById(R.id.double_light_list);
        listView.setAdapter(adapter);

        cloudErrorView = findViewById(R.id.ll_playback_view_cloud_service_none);
        // Uses the same 4G bird-feeder test as initData, so the prompt text matches the plan the
        // device needs.
        if (DeviceHelper.is4GBirdFeederDevice(deviceItem) || (DeviceHelper.isBirdFeeder(deviceItem) && DeviceHelper.is4GDevice(deviceItem))) {
            cloudErrorView.setBird4GDeviceErrorInfo();
        } else {
            cloudErrorView.setBirdDeviceErrorInfo();
        }
        // The prompt's button opens the purchase page that matches the device type.
        cloudErrorView.getButton().setOnClickListener(this::onServiceButtonClick);

        listView.setOnItemClickListener(this::onBirdItemClick);
    }

    private void onBirdItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside birdList, such as a stale click after the list was cleared.
        if (position <= -1 || position >= birdList.size())  return;

        SimilarityBean bird = birdList.get(position);
        // Rows without a Wikipedia link do nothing; otherwise the link is opened with whatever app
        // handles ACTION_VIEW.
        if (bird == null || StringUtils.isEmpty(bird.getWikipedia())) return;

        Uri uri = Uri.parse(bird.getWikipedia());
        Intent in = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(in);
    }

    /**
     * 4G bird feeders go to the web service page opened with argument 3; all other devices go to
     * the VIP service page.
     */
    private void onServiceButtonClick(View v) {
        if (DeviceHelper.is4GBirdFeederDevice(deviceItem) ||
                (DeviceHelper.isBirdFeeder(deviceItem) && DeviceHelper.is4GDevice(deviceItem))) {
            ActivityHelper.openWebService(this, deviceItem, 3);
        } else {
            ActivityHelper.openVIPService(this, deviceItem);
        }
    }
}
