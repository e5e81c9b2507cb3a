package com.brirolin.module.upgrade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tg.appcommon.android.TGLog;
import com.welveto.custom.base.AppVersionBean;

/**
 * Offers the newer app version as a dialog: upgrading downloads the version's package when the
 * server names one (DownloadService checks and installs it), else opens the app's store page; a
 * forced upgrade can be neither cancelled nor left with back.
 */
public class UpgradeDialogActivity extends Activity {
    private static final String TAG = AppUpgradeManager.TAG_PREFIX + "UpgradeDialog";
    private static final String EXTRA_VERSION_NO = "version_no";
    private static final String EXTRA_FORCED = "forced_upgrade";
    private static final String EXTRA_URL = "download_url";
    private static final String EXTRA_MD5 = "md5";

    private boolean forced;

    public static void startSelf(Activity activity, AppVersionBean data) {
        Intent intent = new Intent(activity, UpgradeDialogActivity.class);
        intent.putExtra(EXTRA_VERSION_NO, data.getVersion_no());
        intent.putExtra(EXTRA_FORCED, data.getForced_upgrade() != 0);
        intent.putExtra(EXTRA_URL, data.getDownload_url());
        intent.putExtra(EXTRA_MD5, data.getMd5());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.upgrade_dialogstyle);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_upgrade_dialog_layout);
        forced = getIntent().getBooleanExtra(EXTRA_FORCED, false);
        setFinishOnTouchOutside(!forced);
        int versionNo = getIntent().getIntExtra(EXTRA_VERSION_NO, 0);
        ((TextView) findViewById(R.id.version_text)).setText(getString(R.string.media_upgrade_version, versionNo));
        View cancel = findViewById(R.id.text_cancel);
        cancel.setVisibility(forced ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> finish());
        findViewById(R.id.btn_ok).setOnClickListener(v -> upgrade());
        TGLog.i(TAG, "[onCreate] versionNo = " + versionNo + ", forced = " + forced);
    }

    private void upgrade() {
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null && !url.isEmpty()) {
            DownloadService.startDownload(this, url, getIntent().getStringExtra(EXTRA_MD5));
            if (!forced) {
                finish();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            TGLog.i(TAG, "[upgrade] no store: " + e);
        }
        if (!forced) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!forced) {
            super.onBackPressed();
        }
    }
}
