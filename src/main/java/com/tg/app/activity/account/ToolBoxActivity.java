/*
 * Shows a toolbox menu whose buttons open a local device list, the device-log report screen, a SIM
 * check page and a price list page, and upload the app log. initView routes most buttons to this
 * activity's onClick, which picks a branch by view id; the app log button gets its own listener
 * that calls AppLogManager. The SIM entry is hidden unless LanguageUtils.isZh, and the price entry
 * is made visible only for country "th". Every onResume turns off local AP connection in
 * CameraHub.
 */
package com.tg.app.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.log.collection.AppLogManager;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.device.LocalDeviceListActivtiy;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.util.LogUtils;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.UriUtil;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.TGLog;

import java.util.Locale;

public class ToolBoxActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "ToolBoxActivity";

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_tool_box);
        hideActionBar();
        initView();
        modifyToolBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(com.tg.app.R.id.device_name)).setText(R.string.account_toolbox);
        findViewById(com.tg.app.R.id.back_toolbar).setOnClickListener(this);
        findViewById(com.tg.app.R.id.btn_toolbox_local).setOnClickListener(this);
        findViewById(com.tg.app.R.id.btn_toolbox_device_logs).setOnClickListener(this);
        View simView = findViewById(com.tg.app.R.id.btn_toolbox_sim);
        simView.setOnClickListener(this);

        // The SIM entry stays visible only for Chinese, as LanguageUtils.isZh decides; every other
        // language hides it.
        if (!LanguageUtils.isZh(this)) {
            simView.setVisibility(View.GONE);
        }
        // This only ever turns the price button on. Outside "th" it keeps whatever visibility the
        // layout gives it.
        updatePriceButtonVisibility();
        findViewById(com.tg.app.R.id.btn_toolbox_price).setOnClickListener(this);

        // The app log button is forced visible no matter what the layout declares.
        findViewById(com.tg.app.R.id.btn_app_log).setVisibility(View.VISIBLE);
        findViewById(com.tg.app.R.id.btn_app_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogManager.getInstance().upload(ToolBoxActivity.this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == com.tg.app.R.id.back_toolbar) {
            finish();
        } else {
            if (viewId == com.tg.app.R.id.btn_toolbox_local) {
                LogUtils.matTrackCustomKVEvent(this,"event_click","本地直连");
                // The count is the number of device items in the ObjectBox store, cast from long
                // to int, and 0 when no store is returned. The same value is saved under
                // pre_device_local_num and passed as the device_num extra.
                int deviceNum = ObjectBoxUtil.getDeviceItem() != null ? (int) ObjectBoxUtil.getDeviceItem().query().build().count() : 0;
                PreferenceUtil.setInt(getBaseContext(), "pre_device_local_num", deviceNum);
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), LocalDeviceListActivtiy.class);
                intent.putExtra("device_num", deviceNum);
                intent.putExtra("extra_hide_chat_tab", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }else if(viewId == com.tg.app.R.id.btn_toolbox_device_logs){
                startActivity(new Intent(getBaseContext(),ReportDeviceLogsActivity.class));
            }else if (viewId == com.tg.app.R.id.btn_toolbox_sim) {
                UriUtil.openServePlayImpl(this, new Intent(),TGGlobalConfigHelper.getInstance().getSim_check(),"",0);
            } else if (viewId == com.tg.app.R.id.btn_toolbox_price) {
                int userIdInt = PreferenceUtil.getInt(this, "pre_user_id");
                final String docPath;
                String priceDocPath = TGGlobalConfigHelper.getInstance().getThaiLandServicePriceList();
                // When the global config has no price path, a built-in docs path is used instead.
                // Both branches assign docPath, so it can stay final.
                if (StringUtils.isEmpty(priceDocPath)) {
                    priceDocPath = "/webview/docs/thailand-service-price-list";
                    docPath = priceDocPath;
                } else {
                    docPath = priceDocPath;
                }
                // Locale.US keeps the %d output in ASCII digits whatever the device locale is; for
                // user id 42 the query ends in &user_id=42. The version name is inserted without
                // URL-encoding.
                String priceUrl = String.format(Locale.US, "%s%s?platform=android&version=%s&user_id=%d",
                        CoreApiUrl.TG_STATIC, docPath, AppUtil.getVersionName(this), userIdInt);
                Intent intent = new Intent();
                intent.putExtra("key_weburl", priceUrl);
                intent.putExtra("key_title", getResources().getString(R.string.txt_price));
                intent.setClass(this, CloudServiceActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the return from screens this menu opened, so local
        // AP connection is switched off each time the toolbox is in front.
        CameraHub.getInstance().setEnableLocalApConnect(false);
        TGLog.i(TAG, "setEnableLocalApConnect  ToolBox false");
    }

    // The price list entry is only shown in Thailand
    public final void updatePriceButtonVisibility() {
        String country = LanguageUtils.getCountry(this);
        TGLog.d(TAG, "getCentigrade language = country = " + country);
        // The comparison ignores case, so a country reported as "TH" also shows the price entry.
        if (StringUtils.equalsIgnoreCase(country, "th")) {
            findViewById(com.tg.app.R.id.btn_toolbox_price).setVisibility(View.VISIBLE);
        }
    }
}
