package com.tg.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tg.app.helper.LampVideoTabFragment;
import com.tg.data.bean.DeviceItem;

/**
 * A study lamp's recordings page: the recordings and events of one day, that many days ago
 * (0 is today), in a LampVideoTabFragment.
 */
public class LampTabActivity extends AppCompatActivity {
    private static final String EXT_DEVICE_INFO = "ext_device_info";
    private static final String EXT_DAY_OF_AGO = "ext_day_of_ago";

    public static void openSelf(Context context, DeviceItem deviceItem) {
        openSelf(context, deviceItem, 0);
    }

    public static void openSelf(Context context, DeviceItem deviceItem, int dayOfAgo) {
        Intent intent = new Intent(context, LampTabActivity.class);
        intent.putExtra(EXT_DEVICE_INFO, deviceItem);
        intent.putExtra(EXT_DAY_OF_AGO, dayOfAgo);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lamp_tab);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.lamp_tab_container);
        ViewGroup root = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        DeviceItem deviceItem = getIntent().getParcelableExtra(EXT_DEVICE_INFO);
        if (deviceItem == null) {
            finish();
            return;
        }
        if (savedInstanceState != null) {
            return;
        }
        int dayOfAgo = getIntent().getIntExtra(EXT_DAY_OF_AGO, 0);
        getSupportFragmentManager().beginTransaction()
                .replace(container.getId(), LampVideoTabFragment.newInstance(deviceItem, dayOfAgo))
                .commit();
    }
}
