/*
 * Shows the privacy screen, with a back button and four entries: the privacy policy, the user
 * agreement, and two web documents listing the personal data that is collected and shared.
 * onCreate inflates the layout and calls initView, which routes each entry's tap to this
 * activity's onClick. onClick picks a branch by view id and either calls
 * ActivityHelper.getAgreementForWebView or calls openWebDocs, which builds a docs-viewer URL and
 * opens it in CloudServiceActivity. A long press on the app icon opens the HTTP debugging list,
 * but only while HttpLoggingInterceptor caching is on.
 */
package com.tg.app.activity.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.blankj.utilcode.util.StringUtils;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.interceptor.HttpLoggingInterceptor;
import com.brirolin.core.trouble.shooting.http.DebuggingHttpListActivity;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.util.GoogleUtils;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {
    public SettingItemTextView policyItem;
    public SettingItemTextView agreementItem;
    public SettingItemTextView personalInfoItem;
    public SettingItemTextView thirdPartyInfoItem;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android throws once a
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_privacy);
        initView();
        hideActionBar();
    }

    @Override
    public void initView() {
       View appIcon = findViewById(com.tg.app.R.id.app_icon);
       // findViewById returns null when the inflated layout has no view with this id, so the
       // long-press hook is attached only if the icon exists.
       if (appIcon != null) {
           // Long press on the app icon opens the HTTP debugging list
           appIcon.setOnLongClickListener(v->launchDebugListIfEnabled(v));
       }
       findViewById(com.tg.app.R.id.back_toolbar).setOnClickListener(this);
      ((TextView) findViewById(com.tg.app.R.id.device_name)).setText(R.string.privacy);
      policyItem =  findViewById(com.tg.app.R.id.policytv);
      policyItem.setOnClickListener(this);
      agreementItem = findViewById(com.tg.app.R.id.agreementtv);
      agreementItem.setOnClickListener(this);
      modifyToolBar();

      personalInfoItem = findViewById(com.tg.app.R.id.personalInformation);
      personalInfoItem.setOnClickListener(this);
      thirdPartyInfoItem = findViewById(com.tg.app.R.id.thirdpartyInfoInventory);
      thirdPartyInfoItem.setOnClickListener(this);

      // On the Google channel both data-list entries are set to GONE, so their onClick branches
      // cannot be reached by a tap.
      if (GoogleUtils.isGoogleChannel()) {
          personalInfoItem.setVisibility(View.GONE);
          thirdPartyInfoItem.setVisibility(View.GONE);
      }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == com.tg.app.R.id.back_toolbar) {
            finish();
        } else if (viewId == com.tg.app.R.id.agreementtv) {
            // The agreement and the policy share one helper and differ only in the second
            // argument: 1 here, 0 for policytv.
            ActivityHelper.getAgreementForWebView(this, 1);
        } else if (viewId == com.tg.app.R.id.policytv) {
            ActivityHelper.getAgreementForWebView(this, 0);
        } else if (viewId == com.tg.app.R.id.personalInformation) {
            // The code string goes into the code query parameter, and the title is used both as
            // the title parameter and as the screen title extra.
            String code = "personal-info-collection-list";
            String title = StringUtils.getString(R.string.text_data_collection);

            openWebDocs(code, title);
        } else if (viewId == com.tg.app.R.id.thirdpartyInfoInventory) {
            String code = "third-party-info-sharing-list";
            String title = StringUtils.getString(R.string.text_data_sharing);

            openWebDocs(code, title);
        }
    }

    private void openWebDocs(String code, String title) {
        // The config path is joined to CoreApiUrl.TG_STATIC by plain concatenation, so the slash
        // between them must come from one of the two strings. appendQueryParameter then
        // percent-encodes both values; a title containing a space, for example, comes out with %20
        // in its place.
        String url = Uri.parse(CoreApiUrl.TG_STATIC + TGGlobalConfigHelper.getInstance().getDocsViewerUrl()).buildUpon()
                    .appendQueryParameter("code", code)
                    .appendQueryParameter("title", title)
                    .toString();

            Intent intent = new Intent();
            intent.putExtra("key_weburl", url);
            intent.putExtra("key_title", title);
            intent.setClass(PrivacyActivity.this, CloudServiceActivity.class);
            startActivity(intent);
    }


    /**
     * Both paths return true, so the long press is always consumed and no click follows, even when
     * debugging is disabled.
     */
    private boolean launchDebugListIfEnabled(View onView) {
        if (!HttpLoggingInterceptor.enableCache) {
            TGLog.i("AboutActivity", "[onLongClick] launch-DebuggingHttpListActivity NOT ENABLE");
            return true;
        }
        TGLog.i("AboutActivity", "[onLongClick] launch-DebuggingHttpListActivity ...");
        Intent intent = new Intent(this, DebuggingHttpListActivity.class);
        startActivity(intent);
        return true;
    }
}
