/*
 * Hosts a MessageFragment built from the launching intent's extras inside child_container and
 * styles the status bar with a light, transparent look. It keeps the fragment it created so that
 * onRestart can tell it the activity has come back to the foreground.
 */
package com.tg.message.msg;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StatusNavUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.message.R;

public class MessageActivity extends BaseActivity {
    public static final String TAG = "MessageActivity";

    MessageFragment fragment = null;

    private void showFragment(Fragment newFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // commitNow runs the replace at once, so the fragment is attached before onCreate goes on.
        transaction.replace(R.id.child_container, newFragment);
        transaction.commitNow();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Android only accepts window features before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_container);

        hideActionBar();

        this.fragment = MessageFragment.newInstance(getIntent().getExtras(), true);
        showFragment(fragment);

        StatusBarUtil.setStatusBarTransparent(this);
        StatusNavUtils.setStatusBarColor(this, getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_light_gray));
        StatusBarUtil.setLightStatusBar(this,true);
    }

    @Override
    public void onRestart() {
        TGLog.i(TAG, "onRestart ");
        super.onRestart();
        // The fragment is assigned in onCreate, which always runs before any restart, so the check
        // guards only the unset case.
        if (fragment != null) {
            fragment.onActivityRestart();
        }
    }


    @Override
    public void initView() {
    }
}
