/*
 * Shows a device's list of experimental features from the server and lets the user turn each one
 * on or off with a switch. onCreate sets the layout and calls initView, which attaches an adapter
 * to the shared features list. It then calls getIntentData, which reads the device settings and
 * starts loadFeatures. When loadFeatures succeeds, it refills features, asks loadStatus for each
 * feature's on/off state, and swaps the list with the empty-state text. Switch changes pass
 * through toggleFeature to joinFeature or quitFeature, whose results are only logged.
 */
package com.tg.app.activity.device.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.LaboratoryAdapter;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.LaboratoryInfoBean;
import com.tg.data.http.entity.LaboratoryListBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LaboratoryActivity extends DeviceSettingsBaseActivity {
    public LaboratoryAdapter adapter;
    /**
     * The adapter holds this same list object, so it is changed in place with clear and addAll
     * rather than replaced.
     */
    public ArrayList<LaboratoryInfoBean> features = new ArrayList<>();
    public DeviceSettingsInfo deviceSettingsInfo;

    private void getIntentData() {
        // The extra must be present, because its uuid is used by every request this screen sends.
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        loadFeatures(deviceSettingsInfo.uuid);
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    public void onSetupFailed() {
    }

    @Override
    public void initView() {
        View backBar = findViewById(R.id.back_toolbar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backBar.getLayoutParams();
        Resources resources = getResources();
        // The custom dimension is only a fallback; getIdentifier returns 0 when the platform
        // resource is missing, and otherwise the platform's pixel height replaces it.
        int statusBarHeight = (int) resources.getDimension(com.welveto.custom.R.dimen.status_bar_height);
        int statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(statusBarId);
        }
        // Pushes the toolbar below the status bar, which onCreate made transparent so content can
        // draw under it.
        layoutParams.topMargin = statusBarHeight;
        backBar.setLayoutParams(layoutParams);

        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClicked);

        adapter = new LaboratoryAdapter(features, this);
        // Each switch change passes the feature key and its new checked state to toggleFeature.
        adapter.setOnCheckedChangeListener(this::toggleFeature);
        ((ListView) findViewById(R.id.double_light_list)).setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        StatusBarUtil.setStatusBarTransparent(this);
        setContentView(R.layout.activity_laboratory);
        // initView must run before getIntentData, because the loadFeatures callbacks use the
        // adapter and the list views that it sets up.
        initView();
        getIntentData();
    }

    /**
     * Matches each key of the returned map to a feature value, ignoring case, and copies the
     * Boolean into that feature's status. For example, {"nightmode": true} sets status true on a
     * feature whose value is "NightMode". Only the first matching feature is updated, keys with no
     * match are skipped, and the list is redrawn only if at least one key matched.
     */
    public final void loadStatus(String uuid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        // The request runs on the io scheduler and callbacks arrive on the main thread, so
        // features and the adapter are only touched on the UI thread.
        TGHttp.getInstance().laboratoryStatus(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<HashMap<String, Boolean>>() {

            @Override
            public void onSuccess(HashMap<String, Boolean> stringBooleanHashMap) {
                TGLog.d("map = " + stringBooleanHashMap);
                boolean isNeedUpdate = false;
                for (Map.Entry<String, Boolean> entry : stringBooleanHashMap.entrySet()) {
                    for (int i = 0; i < features.size(); i++) {
                        if (StringUtils.equalsIgnoreCase(entry.getKey(), features.get(i).value)) {
                            isNeedUpdate = true;
                            features.get(i).status =  entry.getValue();
                            break;
                        }
                    }
                }
                if (isNeedUpdate) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public final void updateScrollLayout(boolean update) {
        ScrollView scrollLayout = findViewById(R.id.scroll_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollLayout.getLayoutParams();
        // Anchors the scroll view below the list when features are shown, and below the
        // empty-state text otherwise.
        layoutParams.addRule(RelativeLayout.BELOW, update ? R.id.double_light_list : R.id.txt_content);
        scrollLayout.setLayoutParams(layoutParams);
    }

    /**
     * A failed join is only logged, so the switch keeps the user's new position even though the
     * server did not apply it.
     */
    public final void joinFeature(String uuid, String feature) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("feature", feature);
        TGHttp.getInstance().laboratoryJoin(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<EmptyBean>() {
            @Override
            public void onSuccess(EmptyBean emptyBean) {
                TGLog.d("emptyBean" + emptyBean);
            }

            @Override
            public void onResponseError(int errorCode, String errorInfo) {
                TGLog.d("errorCode" + errorCode + ", errorInfo = " + errorInfo);
            }

            @Override
            public void onOtherError(String error) {
                TGLog.d("error" + error);
            }
        });
    }


    public final void toggleFeature(String feature, boolean isChecked) {
        if (isChecked) {
            joinFeature(deviceSettingsInfo.uuid, feature);
        } else {
            quitFeature(deviceSettingsInfo.uuid, feature);
        }
    }

    public final void loadFeatures(String uuid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        TGHttp.getInstance().laboratory(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<LaboratoryListBean>() {
            @Override
            public void onSuccess(LaboratoryListBean laboratoryListBean) {
                // A null response, a null list and an empty list are all handled as "no features".
                if (laboratoryListBean != null && laboratoryListBean.features != null && laboratoryListBean.features.size() != 0) {
                    findViewById(R.id.txt_content).setVisibility(View.GONE);
                    findViewById(R.id.double_light_list).setVisibility(View.VISIBLE);
                    features.clear();
                    features.addAll(laboratoryListBean.features);
                    adapter.notifyDataSetChanged();
                    // Status is requested only after features is filled, because loadStatus can
                    // only match keys against entries that are already in the list.
                    loadStatus(uuid);
                    updateScrollLayout(true);
                } else {
                    findViewById(R.id.double_light_list).setVisibility(View.GONE);
                    findViewById(R.id.txt_content).setVisibility(View.VISIBLE);
                    updateScrollLayout(false);
                }
            }

            @Override
            public void onResponseError(int errorCode, String errorInfo) {
                TGLog.d("errorCode" + errorCode + ", errorInfo = " + errorInfo);
                // A server error or transport error shows the same empty state as an empty feature
                // list.
                showEmptyState();
            }

            @Override
            public void onOtherError(String error) {
                TGLog.d("error" + error);
                showEmptyState();
            }
        });
    }

    /**
     * Mirrors joinFeature with the quit request, and also only logs failures.
     */
    public final void quitFeature(String uuid, String feature) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("feature", feature);
        TGHttp.getInstance().laboratoryQuit(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ClientObserver<EmptyBean>() {
            @Override
            public void onSuccess(EmptyBean emptyBean) {
                TGLog.d("status" + emptyBean);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }

            @Override
            public void onResponseError(int errorCode, String errorInfo) {
                TGLog.d("errorCode" + errorCode + ", errorInfo = " + errorInfo);
            }

            @Override
            public void onOtherError(String error) {
                TGLog.d("error" + error);
            }
        });
    }

    /**
     * Performs the same view changes as the empty branch of loadFeatures, for use by the error
     * callbacks.
     */
    public final void showEmptyState() {
        findViewById(R.id.double_light_list).setVisibility(View.GONE);
        findViewById(R.id.txt_content).setVisibility(View.VISIBLE);
        updateScrollLayout(false);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

}
