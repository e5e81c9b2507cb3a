/*
 * Shows one drive record's details: text fields bound from the record, and a route page loaded in
 * a WebView. The record comes from the intent and is bound at once, then getDriveRecordList
 * replaces it with the fuller detail and rebinds the views. onResume builds the page address from
 * the record's id and uuid plus the app version and the stored token. onDestroy tears the WebView
 * down before the base class runs.
 */
package com.tg.car.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.AppUtil;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.ep.EnvironmentProxy;
import com.tg.car.R;
import com.tg.data.http.entity.DriveRecord;
import com.tg.mapex.helper.MapHelper;

import java.util.Locale;

public class DriveRecordDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the Parcelable record that onCreate reads.
     */
    public static final String EXT_RECORD = "drive_record";
    /**
     * 行车记录
     */
    public DriveRecord record;
    public WebView detailWebView;
    public TextView datetimeText;
    public TextView startTimeText;
    public TextView endTimeText;
    public TextView startAddressText;
    public TextView endAddressText;


    public TextView totalTimeText;
    public TextView mileageText;
    public TextView maxSpeedText;
    public TextView averSpeedText;

    @SuppressLint("SetTextI18n")
    public final void bindRecordViews() {
        // A null record leaves every field at its layout default.
        if (record != null) {
            datetimeText.setText(record.getStartTimeUnix() + " ");
            // Takes characters 11 to 15, so a "yyyy-MM-dd HH:mm:ss" string shows HH:mm; both time
            // strings must be at least 16 characters long.
            startTimeText.setText(record.getStartTimeUnix().substring(11, 16));
            endTimeText.setText(record.getEndTimeUnix().substring(11, 16));

            startAddressText.setText(record.getStartAddress());
            endAddressText.setText(record.getEndAddress());

            totalTimeText.setText(DateUtil.formatTimeHHmmss(record.getTotalTime()));
            // Multiplies by 3.6 and truncates, so 10.0 becomes 36 and 10.5 becomes 37.
            int speed2 = (int) (record.getMaxSpeed()*3.6);
            int speed1 = (int) (record.getAverSpeed()*3.6);

            // Divides by 1000 and truncates, so 2500 becomes 2.
            String sRecord = String.valueOf((int)(record.getDistance()/1000.0));
            mileageText.setText(""+sRecord);
            maxSpeedText.setText(""+speed2);
            averSpeedText.setText(""+speed1);
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void setRecord(DriveRecord driveRecord) {
        this.record = driveRecord;
    }
    /**
     * 获取行车记录详情
     */
    public void getDriveRecordList() {
        if (record == null) return;
        // Passes false where the map screen passes true; the response replaces record and triggers
        // a second bind.
        MapHelper.getDriveRecordDetail(this.record, false, new MapHelper.MapListener<DriveRecord>() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onSuccess(DriveRecord driveRecord) {
                setRecord(driveRecord);
                bindRecordViews();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        //时间
        datetimeText = findViewById(R.id.drive_record_detail_datetime);
        startTimeText = findViewById(R.id.drive_record_detail_start_time);
        endTimeText = findViewById(R.id.drive_record_detail_end_time);
        //地址
        startAddressText = findViewById(R.id.drive_record_detail_start_address);
        endAddressText = findViewById(R.id.drive_record_detail_end_address);
        //行车详情
        totalTimeText = findViewById(R.id.drive_record_detail_total_time);
        mileageText = findViewById(R.id.drive_record_detail_mileage);
        maxSpeedText = findViewById(R.id.drive_record_detail_max_speed);
        averSpeedText = findViewById(R.id.drive_record_detail_aver_speed);
        //行车轨迹地图
        detailWebView = findViewById(R.id.drive_record_detail_webview);
        WebSettings webSettings = detailWebView.getSettings();
        // 让WebView能够执行javaScript
        webSettings.setJavaScriptEnabled(true);
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        // 设置支持微缩放
        webSettings.setBuiltInZoomControls(true);
        // With no caching, each visit reloads the route page.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        detailWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        detailWebView.getSettings().setUseWideViewPort(true);

        View viewBackToolbar = findViewById(R.id.back_toolbar);
        viewBackToolbar.setOnClickListener(view -> onBackClicked(view));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_drive_record_detail);
        hideActionBar();
        this.record = getIntent().getParcelableExtra(EXT_RECORD);
        initView();
        // Views are bound straight away from the intent record, then bound again when the detail
        // request returns.
        if (record != null) getDriveRecordList();
        bindRecordViews();
    }

    @Override
    public void onDestroy() {
        // Tears the WebView down before the base class's onDestroy runs.
        removeView();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        EnvironmentProxy.initStatic();
        String params = "platform=android&version=%s&token=%s";
        params = String.format(params, AppUtil.getVersionName(this), PreferenceUtil.getString(this, "pre_token"));
        if (record != null) {
            // Locale.US keeps the %d id in ASCII digits whatever the device locale; the page loads
            // only when a record exists, and loads again on each resume.
            String url = "%s%s?%s&car_route_id=%d&uuid=%s";
            url = String.format(Locale.US, url, CoreApiUrl.TG_STATIC, "/car_route/car_route_detail.html",
                    params, record.getId(), record.getUuid());
            detailWebView.loadUrl(url);
        }
    }

    public boolean removeView() {
        // Returns false once the WebView has already been torn down, so a second call does
        // nothing.
        if (detailWebView != null) {
            ViewParent parent = detailWebView.getParent();
            // The WebView is detached from its parent first, then stopped, cleared and destroyed;
            // the field is set to null so later calls see it as gone.
            if (parent != null) {
                ((ViewGroup) parent).removeView(detailWebView);
            }
            detailWebView.stopLoading();
            detailWebView.pauseTimers();
            detailWebView.getSettings().setJavaScriptEnabled(false);
            detailWebView.addJavascriptInterface(null, "");
            detailWebView.clearHistory();
            detailWebView.clearCache(true);
            detailWebView.clearView();
            detailWebView.removeAllViews();
            detailWebView.destroy();
            detailWebView = null;
            return true;
        }
        return false;
    }

}
