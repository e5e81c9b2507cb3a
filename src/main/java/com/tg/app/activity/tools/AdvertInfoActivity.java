/*
 * Shows the device's OAID and GAID, turns a typed user ID into encrypted text, and edits the free
 * cloud playback duration kept in AdvertConfig. Device IDs arrive from TGAdvertManager as a JSON
 * string, are parsed, then posted to the UI thread, where they are stored in fields for the copy
 * buttons. The user ID field is watched so the encrypted text follows every edit, and it is
 * prefilled from the saved username, which fills the result at once.
 */
package com.tg.app.activity.tools;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.base.BaseActivity;
import com.ixdevex.icam.feat.advert_topon.TopOnThirdSDKInit;
import com.ixdevex.icam.feat.advert_topon.bean.DeviceId;
import com.brirolin.base.toolkit.ClipboardUtils;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.tg.app.R;
import com.tg.appcommon.android.TGToast;
import com.tg.icam.appcommon.android.TGLog;
import com.tg.icam.core.feat.advert.AdvertConfig;
import com.tg.icam.core.feat.advert.TGAdvertManager;

public class AdvertInfoActivity extends BaseActivity {

    public static final String LOG_TAG = "TGAdvertLog_AdvertInfoActivity";
    /**
     * Shown in the result view whenever there is no input or encryption returns nothing.
     */
    public static final String ENCRYPT_PLACEHOLDER = "请输入 UserId 生成加密文本";

    public TextView oaidText;
    public TextView gaidText;
    public TextView encryptResultText;
    public EditText userIdInput;
    public EditText freeCloudDurationInput;
    /**
     * oaid, gaid and encryptedUserId are what the copy buttons read; they stay null until device
     * info arrives or the user types, and the copy handlers treat null as empty.
     */
    public String oaid;
    public String gaid;
    public String encryptedUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_advert_info);
        hideActionBar();

        initView();
        afterInitView();
    }

    @Override
    public void initView() {
        oaidText = findViewById(R.id.tv_oaid);
        gaidText = findViewById(R.id.tv_gaid);
        userIdInput = findViewById(R.id.et_encrypt_user_id);
        freeCloudDurationInput = findViewById(R.id.et_free_cloud_playback_duration);
        encryptResultText = findViewById(R.id.tv_encrypt_result);
        encryptResultText.setText(ENCRYPT_PLACEHOLDER);
        freeCloudDurationInput.setText(String.valueOf(AdvertConfig.getFreeCloudPlaybackDurationMs()));
        // Registered before the prefill below, so that setText already triggers an encryption.
        userIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateEncryptResult(editable == null ? "" : editable.toString());
            }
        });
        // The result comes back through onDeviceInfoReceived, which moves it to the UI thread
        // itself, so the callback's thread does not matter.
        TGAdvertManager.INSTANCE.getDeviceInfo(this, this::onDeviceInfoReceived);
        findViewById(R.id.btn_copy_oaid).setOnClickListener(this::copyOaid);
        findViewById(R.id.btn_copy_gaid).setOnClickListener(this::copyGaid);
        findViewById(R.id.btn_copy_encrypt).setOnClickListener(this::copyEncryptedUserId);
        findViewById(R.id.btn_save_free_cloud_playback_duration).setOnClickListener(this::onSaveDurationClick);
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);


        // A stored username goes through setText and the watcher, so its encrypted text shows
        // immediately.
        final String userName = PreferenceUtil.getString(this, "pre_username");
        TGLog.i("TGAdvertLog", "TGAdvertLog_AdvertInfoActivityTopOnThirdSDKInit userId" + userName);

        if (!StringUtils.isEmpty(userName)) {
            userIdInput.setText(userName);
        }
    }

    public final void afterInitView() {
    }

    public final void onDeviceInfoReceived(String deviceInfo) {
        TGLog.i(LOG_TAG, "deviceInfo" + deviceInfo);
        // Any failure, such as a malformed or null string, posts empty IDs so both labels show
        // their "not obtained" text instead of staying blank.
        try {
            DeviceId deviceId = DeviceId.fromJson(deviceInfo);
            TGLog.i(LOG_TAG, "deviceId: deviceId" + deviceId);
            TGLog.i(LOG_TAG, "OAID: " + deviceId.getOAID());
            TGLog.i(LOG_TAG, "GAID:" + deviceId.getGAID());
            postDeviceIds(deviceId.getOAID(), deviceId.getGAID());
        } catch (Exception e) {
            TGLog.i(LOG_TAG, "parse deviceInfo failed, message = " + e.getMessage());
            postDeviceIds("", "");
        }
    }

    public final void updateEncryptResult(String userId) {
        if (TextUtils.isEmpty(userId)) {
            // Cleared so the copy button cannot copy output from an earlier input.
            encryptedUserId = "";
            encryptResultText.setText(ENCRYPT_PLACEHOLDER);
            return;
        }
        encryptedUserId = TopOnThirdSDKInit.encryptUserId(userId);
        // encryptedUserId keeps this empty result, so copying then reports there is nothing to
        // copy.
        if (TextUtils.isEmpty(encryptedUserId)) {
            encryptResultText.setText(ENCRYPT_PLACEHOLDER);
            return;
        }
        encryptResultText.setText(encryptedUserId);
    }

    public final void saveFreeCloudPlaybackDuration() {
        String input = freeCloudDurationInput.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            TGToast.showToast("请输入免费云回放时长");
            return;
        }

        try {
            // For example, " 30000 " is trimmed and saves 30000, and "0" is accepted; "abc", "1.5"
            // or "99999999999999999999" (past Long.MAX_VALUE) throw NumberFormatException and get
            // the same toast as a negative number.
            long durationMs = Long.parseLong(input);
            if (durationMs < 0) {
                TGToast.showToast("请输入有效的非负整数");
                return;
            }
            AdvertConfig.setFreeCloudPlaybackDurationMs(durationMs);
            TGToast.showToast("免费云回放时长已保存");
        } catch (NumberFormatException e) {
            TGToast.showToast("请输入有效的非负整数");
        }
    }

    public final void postDeviceIds(final String oaid, final String gaid) {
        // onDeviceInfoReceived calls this from the fetch callback, and views may only be touched
        // on the UI thread.
        TGThreadPool.executeOnUiThread(() -> showDeviceIds(oaid, gaid));
    }

    public final void showDeviceIds(String oaid, String gaid) {
        // The fetch can finish after the user leaves; views of a finishing or destroyed activity
        // are left alone.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Raw values are stored even when empty, so the copy buttons refuse them while the labels
        // show the fallback text.
        this.oaid = oaid;
        this.gaid = gaid;
        oaidText.setText(TextUtils.isEmpty(oaid) ? "未获取到 OAID" : this.oaid);
        gaidText.setText(TextUtils.isEmpty(gaid) ? "未获取到 GAID" : this.gaid);
    }

    private void copyOaid(View view) {
        if (!TextUtils.isEmpty(oaid)) {
            ClipboardUtils.copyToClipboard(this, oaid);
            TGToast.showToast("已复制到剪贴板");
        } else {
            TGToast.showToast("OAID 为空，无法复制");
        }
    }

    private void copyGaid(View view) {
        if (!TextUtils.isEmpty(gaid)) {
            ClipboardUtils.copyToClipboard(this, gaid);
            TGToast.showToast("已复制到剪贴板");
        } else {
            TGToast.showToast("GAID 为空，无法复制");
        }
    }

    private void copyEncryptedUserId(View view) {
        if (!TextUtils.isEmpty(encryptedUserId)) {
            ClipboardUtils.copyToClipboard(this, encryptedUserId);
            TGToast.showToast("已复制到剪贴板");
        } else {
            TGToast.showToast("加密文本为空，无法复制");
        }
    }

    private void onSaveDurationClick(View view) {
        saveFreeCloudPlaybackDuration();
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
