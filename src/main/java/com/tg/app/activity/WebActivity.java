/*
 * Shows one web page on a screen with no title bar. It reads a title and a URL from the launching
 * intent. The back button steps back through the web history before it closes the screen. A long
 * press on the title copies the current URL, but only when a stored logging flag is on. The web
 * view is set up only when the URL extra is non-empty.
 */
package com.tg.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brirolin.base.toolkit.ClipboardUtils;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.app.R;
import com.tg.app.activity.base.WebBaseActivity;
import com.tg.app.util.WebSoftInputHelper;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGToast;

public class WebActivity extends WebBaseActivity {


    /**
     * Acts only when the log-enable preference is true; otherwise the long press does nothing. It
     * returns false in every case, so the long-press event is never consumed.
     */
    public final boolean onUrlLongClick(View v) {
        if (PreferenceUtil.getBoolean(TGApplicationBase.getApplication(), "com.tg.app.SP_PRE_LOG_ENABLE")) {
            String url = mWebview.getUrl();
            if (!TextUtils.isEmpty(url)) {
                ClipboardUtils.copyToClipboard(v.getContext(), url);
                TGToast.showToast("copied to clipboard");
            } else {
                TGToast.showToast("url empty ...");
            }
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features have to be requested before setContentView fixes the window's decor, so
        // this call must stay ahead of it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        hideActionBar();

        WebSoftInputHelper.assistActivity(this);

        tvTitle = (TextView) findViewById(R.id.device_name);
        tvTitle.setText(getIntent().getStringExtra("key_title"));
        webViewHelper.setTvTitle(tvTitle);

        findViewById(R.id.back_toolbar).setOnClickListener(v -> onBackClick(v));

        tvTitle.setOnLongClickListener(v -> onUrlLongClick(v));

        mWebview = (WebView) findViewById(R.id.webview);
        mWebUrl = getIntent().getStringExtra("key_weburl");
        // An empty or missing URL extra leaves the web view uninitialised, so the screen shows
        // only the title and toolbar.
        if (!TextUtils.isEmpty(mWebUrl)) {//防空
            initWeb();
        }
    }

    @Override
    public void onDestroy() {
        removeView();
        super.onDestroy();
    }

    private void onBackClick(View v) {
        // When there is no earlier page in the web history, back closes the activity.
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            WebActivity.this.finish();
        }
    }
}
