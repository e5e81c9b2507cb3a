/*
 * Hosts a device detail screen. On create it sets up a window with no title bar, a light-gray
 * status bar and dark status icons, then places a DeviceDetailFragment built from the launching
 * intent's extras into the child container. The same gray is also reported through statusBarColor
 * when the base class asks for it.
 */
package com.tg.app.activity.device;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StatusNavUtils;
import com.tg.app.activity.device.list.DeviceDetailFragment;
import com.tg.message.R;

public class DeviceDetailsActivity extends BaseActivity {


    @Override
    public void initView() {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Feature 1 is Window.FEATURE_NO_TITLE; window features must be requested before content
        // is set, so this call comes before super.onCreate and setContentView.
        this.requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_container);
        hideActionBar();
        StatusBarUtil.setStatusBarTransparent(this);
        StatusNavUtils.setStatusBarColor(this, getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_light_gray2));
        StatusBarUtil.setLightStatusBar(this, true);
        showChildFragment(DeviceDetailFragment.newInstance(getIntent().getExtras(), true));
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public int statusBarColor() {
        return getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_light_gray2);
    }

    /**
     * commitNow runs the replace at once, so the fragment is attached before onCreate returns; it
     * also adds no back-stack entry.
     */
    public final void showChildFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.child_container, fragment);
        transaction.commitNow();
    }
}
