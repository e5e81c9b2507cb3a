/*
 * Shows the account and security menu. The account row shows the nickname stored under the
 * nickname preference. The rows open nickname editing, the password change screen, or a web-based
 * page for other account settings. The nickname is read again in onResume, so a value saved by the
 * nickname screen appears when the user comes back.
 */
package com.tg.app.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.util.UriUtil;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.login.activity.OldPasswordActivity;

public class AccountAndSafeActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Kept as a field because onResume rewrites it after initView has set it up.
     */
    public TextView nickNameText;

    @Override
    public void initView() {
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolbar2);
        ImageButton backImg = (ImageButton) toolbar.findViewById(R.id.back_toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.device_name);
        final RelativeLayout accountText_layout = (RelativeLayout) findViewById(R.id.account);
        final RelativeLayout passwordText_layout = (RelativeLayout) findViewById(R.id.change_password);
        // The nickname text view is looked up inside the account row rather than across the whole
        // layout.
        nickNameText = (TextView) accountText_layout.findViewById(R.id.account_text);

        String nickName = PreferenceUtil.getString(this, "pre_user_nick_name");
        nickNameText.setText(nickName);
        title.setText(com.welveto.custom.R.string.text_account_and_security);
        backImg.setOnClickListener(this);
        passwordText_layout.setOnClickListener(this);
        accountText_layout.setOnClickListener(this);
        findViewById(R.id.other_account).setOnClickListener(this);
        modifyToolBar();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.account) {
            Intent intent_1 = new Intent(this, ChangeNickNameActivity.class);
            startActivity(intent_1);

        } else if (id == R.id.change_password) {
            Intent intent_2 = new Intent(this, OldPasswordActivity.class);
            startActivity(intent_2);
        } else if (id == R.id.other_account) {
            Intent intent_3 = new Intent(this, CloudServiceActivity.class);

            // A settings object with device ID 0 is put under the device-info extra, so the cloud
            // service screen gets no specific device.
            DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
            deviceSettingsInfo.deviceID = 0;
            intent_3.putExtra("settings_ext_device_info", deviceSettingsInfo);
            String string = TGGlobalConfigHelper.getInstance().getSettingsAccount();
            // Falls back to a built-in route when the config gives an empty or missing path.
            if (StringUtils.isEmpty(string)) {
                string = "#/pages/settings/account?";
            }
            UriUtil.openServePlayImpl(this, intent_3, string, getResources().getString(com.welveto.custom.R.string.text_other_account_settings), 0);

        } else if (id == R.id.back_toolbar) {
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView so the no-title request is applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_safe);
        hideActionBar();
        // initView has to run in onCreate because onResume, which follows, writes into
        // nickNameText and needs it assigned.
        initView();

    }

    @Override
    public void onResume() {

        String nickName = PreferenceUtil.getString(this, "pre_user_nick_name");
        nickNameText.setText(nickName);
        // The text is refreshed before the base onResume runs, including on the first resume right
        // after onCreate.
        super.onResume();

    }


}
