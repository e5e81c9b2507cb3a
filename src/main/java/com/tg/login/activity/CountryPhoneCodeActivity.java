/*
 * Lets the user pick a country phone code from a list fetched through LoginHelper and hands the
 * chosen code back to the activity that started it. launch starts it for a result. onCreate shows
 * a loading dialog, wires the list to the adapter and requests the codes. On success the list is
 * kept for click lookups and passed to the adapter through a post on the list view; on error the
 * message is toasted. Showing and hiding the dialog both go through one main-looper handler, so
 * they run in call order and onDestroy can drop any still pending.
 */
package com.tg.login.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.zaldefen.view.LoadingDialog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.http.entity.CountryInfo;
import com.tg.login.R;
import com.tg.login.adapter.CountryPhoneCodeAdapter;
import com.tg.loginex.helper.LoginHelper;

import java.util.List;

public class CountryPhoneCodeActivity extends BaseActivity {
    public CountryPhoneCodeAdapter adapter;
    public List<CountryInfo> countryList;
    public ListView listView;
    public LoadingDialog loadingDialog;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CountryPhoneCodeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void initView() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView because window features must be requested before content is
        // added.
        requestWindowFeature(1);
        setContentView(R.layout.activity_country_phone_code);
        hideActionBar();
        initView();
        // Only posts the show, so the dialog appears after onCreate returns, and any later
        // hideLoading post runs after it.
        showLoading();
        RelativeLayout layoutBar = findViewById(R.id.toolbar);
        TextView title = layoutBar.findViewById(R.id.device_name);
        title.setText(com.welveto.custom.R.string.select_a_country_phone_code);
        modifyToolBar();
        findViewById(R.id.back_toolbar).setOnClickListener(view -> onBackClick(view));
        this.adapter = new CountryPhoneCodeAdapter(this);
        ListView listView = findViewById(R.id.list);
        this.listView = listView;
        listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener((adapterView, view, position, id) -> onCountryItemClick(adapterView, view, position, id));
        LoginHelper.requestCountryPhoneCode(new LoginHelper.OnCountryPhoneCodeListener() {
            @Override
            public void onSuccess(List<CountryInfo> countryInfoList) {
                // Stored before the adapter update so row taps can resolve a position to its
                // CountryInfo.
                CountryPhoneCodeActivity.this.countryList = countryInfoList;
                CountryPhoneCodeActivity.this.hideLoading();
                CountryPhoneCodeActivity.this.listView.post(() -> updateAdapter(countryInfoList));
            }

            public final void updateAdapter(List countryInfoList) {
                CountryPhoneCodeActivity.this.adapter.update(countryInfoList);
            }

            @Override
            public void onError(String msg) {
                CountryPhoneCodeActivity.this.hideLoading();
                TGToast.showToast(msg);
            }
        });
    }

    /**
     * Result code 0 is RESULT_CANCELED, so the caller gets no extras.
     */
    public final void onBackClick(View v) {
        setResult(0);
        finish();
    }

    public final void onCountryItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // countryList stays null until the request succeeds, and the bounds check keeps a stale or
        // out-of-range position from throwing.
        if (this.countryList == null || position < 0 || position >= this.countryList.size()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("code", this.countryList.get(position).pc);
        // -1 is RESULT_OK; the caller reads the chosen code from the "code" extra.
        setResult(-1, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending posts are dropped and the dialog is dismissed now, before the window goes away.
        this.handler.removeCallbacksAndMessages(null);
        dismissLoadingDialog();
    }

    @Override
    public void showLoading() {
        this.handler.post(() -> showLoadingDialog());
    }

    /**
     * Builds the dialog only once and makes it non-cancelable, so the user cannot dismiss it while
     * loading; showing it on a finishing or destroyed activity is skipped.
     */
    public final void showLoadingDialog() {
        if (this.loadingDialog == null) {
            LoadingDialog loadingDialog = new LoadingDialog(this);
            this.loadingDialog = loadingDialog;
            loadingDialog.setMsg(com.welveto.custom.R.string.please_wait);
            this.loadingDialog.setCancelable(false);
        }
        if (!isFinishing() && !isDestroyed()) {
            this.loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        this.handler.post(() -> dismissLoadingDialog());
    }

    /**
     * Cancels only a dialog that is showing, so repeated hides or a hide before any show do
     * nothing.
     */
    public final void dismissLoadingDialog() {
        Dialog dialog = this.loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            this.loadingDialog.cancel();
        }
    }
}
