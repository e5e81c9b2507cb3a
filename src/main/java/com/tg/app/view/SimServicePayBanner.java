package com.tg.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.app.activity.CloudServiceActivity;
import com.tg.data.bean.DeviceItem;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.app.R;

/**
 * The banner over the live view of a 4G device whose SIM data service has run out: it says so
 * and opens the SIM service page to recharge.
 */
public class SimServicePayBanner extends LinearLayout {
    private final TextView tipView;
    private final TextView payView;
    private DeviceItem deviceItem;

    public SimServicePayBanner(Context context) {
        this(context, null);
    }

    public SimServicePayBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(pad, pad / 2, pad, pad / 2);
        setBackgroundColor(0xCC000000);
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setText(R.string.sim_service_expired);
        addView(tipView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        payView = new TextView(context);
        payView.setTextColor(0xFFFFC107);
        payView.setText(R.string.sim_service_recharge);
        payView.setPadding(pad, 0, 0, 0);
        addView(payView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> openSimService());
        setVisibility(GONE);
    }

    /** Shows the banner only while the device's SIM service has expired. */
    public void updateView(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
        setVisibility(DeviceItemHelper.is4GExpired(deviceItem, false) ? VISIBLE : GONE);
    }

    private void openSimService() {
        if (deviceItem == null) {
            return;
        }
        Intent intent = new Intent(getContext(), CloudServiceActivity.class);
        intent.putExtra(CloudServiceActivity.EXT_CLOUD_SERVICE_TYPE, CloudServiceActivity.EXT_CLOUD_SERVICE_TYPE_SIM);
        intent.putExtra("ext_device_info", deviceItem);
        if (!(getContext() instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(intent);
    }
}
