/*
 * Serves a device named by the wifi_uuid extra: it shows an owner line fetched from the server,
 * offers a reset-and-add path, and has a share request button that reads WeChat or mail depending
 * on language. Three requests send that uuid: the owner query, the share image query and the share
 * app request. Each runs on the io scheduler and answers on the main thread. The share image URL
 * starts as SHARE_IMAGE_URL and is replaced by the server's answer. Either way, its local download
 * path is then resolved on TGThreadPool.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.helper.ActivityHelper;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.util.GoogleUtils;
import com.tg.data.http.entity.EmptyBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class ReAddFaildActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Default share image, used when getShareImg fails.
     */
    private static final String SHARE_IMAGE_URL = "https://test-media-cloud-other-public.example/cloud_server/" +
            "app/images/device_share/2021/04/23/客厅-share_device_to_an_account.png";
    private TextView ownerInfoTextView;
    /**
     * Stays null when the extra is absent, and all three requests send whatever it holds.
     */
    private String wifiUuid;
    private String shareImageUrl;
    /**
     * Written on a TGThreadPool thread by resolveDownloadPath.
     */
    private String imagePath;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DimenUtil.px2dp(this, dm.heightPixels);
        setContentView(R.layout.activity_faild_readd_device);
        initView();
        if (getIntent() != null) {
            // Read before either request starts, because both send it.
            wifiUuid = getIntent().getStringExtra("wifi_uuid");
        }
        fetchShareImage();
        hideActionBar();
        fetchOwnerInfo();
        // Set after fetchShareImage starts but before its result arrives. Its callbacks are
        // delivered on the main thread, which is busy with onCreate until it returns, so an error
        // path in downloadShareImage still sees this default.
        shareImageUrl = SHARE_IMAGE_URL;
    }

    @Override
    public void initView() {
        ownerInfoTextView = (TextView) findViewById(R.id.app_name);
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackToolbarClicked);
        findViewById(R.id.add).setOnClickListener(this::onAddClick);
        findViewById(R.id.add_wechat).setOnClickListener(this::onAddWechatClick);
        modifyToolBar(null, false);

        // Non-Chinese languages get a mail request button instead of WeChat.
        final String language = LanguageUtils.getLanguage(TGApplicationBase.getApplicationContext());
        // For example, en-us gets the mail text and icon, while zh-cn and an empty language keep
        // WeChat. zh-tw also gets mail, since only the zh-cn prefix keeps WeChat, and the test is
        // case sensitive.
        if (!TextUtils.isEmpty(language)
                && !language.startsWith("zh-cn")) {
            Button button = findViewById(R.id.add_wechat);
            button.setText(com.welveto.custom.R.string.txt_mail_request);
            button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.icon_mail), null, null, null);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_toolbar) {
            finish();
        } else if (id == R.id.rl_about_layout) {
            // Opens the store page only on the Google channel, and only if some installed app can
            // handle the market link.
            boolean googleChannel = GoogleUtils.isGoogleChannel();
            if (googleChannel) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        } else if (id == R.id.agreementtv) {
            ActivityHelper.getAgreementForWebView(this, 1);
        } else if (id == R.id.policytv) {
            ActivityHelper.getAgreementForWebView(this, 0);
        }
    }

    private void fetchShareImage() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("uuid", wifiUuid);
        TGHttp.getInstance().getShareImg(requestParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        // A failed lookup still resolves a path, using the default URL.
                        downloadShareImage();
                    }

                    @Override
                    public void onSuccess(String shareImage) {
                        shareImageUrl = shareImage;
                        downloadShareImage();
                    }
                });
    }

    private void downloadShareImage() {
        TGThreadPool.execute(this::resolveDownloadPath);
    }

    private void fetchOwnerInfo() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("uuid", wifiUuid);
        TGHttp.getInstance().getQueryOwner(requestParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<String>() {

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        // The server message is shown, and the owner line keeps its text from the
                        // layout.
                        showToast(errorInfo);
                    }

                    @Override
                    public void onSuccess(String returnSuc) {
                        TGLog.d("content = " + returnSuc);
                        if (returnSuc != null) {
                            // The returned owner string fills the format argument of
                            // txt_device_owner_info_1.
                            String formatOwnerInfo = String.format(getString(com.welveto.custom.R.string.txt_device_owner_info_1), returnSuc);
                            ownerInfoTextView.setText(formatOwnerInfo);
                        }
                    }
                });
    }

    private void resolveDownloadPath() {
        // Runs on the thread pool and reads shareImageUrl as the callback that scheduled it left
        // it.
        imagePath = ImageUtils.getDownloadPath(shareImageUrl);
        TGLog.d("path ===" + imagePath);
    }

    private void onAddClick(View view) {
        // Sends the same uuid on to the reset flow.
        ActivityHelper.jump2ResetDeviceActivity(ReAddFaildActivity.this, wifiUuid, null);
    }

    private void onBackToolbarClicked(View view) {
        ActivityHelper.gotoDeviceListPage(ReAddFaildActivity.this);
    }

    private void onAddWechatClick(View view) {
        shareApp();
    }

    private void shareApp() {
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("uuid", wifiUuid);
        TGHttp.getInstance().getShareApp(requestParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<EmptyBean>() {

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onOtherError(String e) {
                        TGLog.d("error = " + e);
                    }

                    @Override
                    public void onResponseError(int errorCode, String errorInfo) {
                        TGLog.d("errorInfo = " + errorInfo);
                        // Only response errors reach the user as a toast. Other errors are just
                        // logged.
                        TGToast.showToast(errorInfo);
                    }

                    @Override
                    public void onSuccess(EmptyBean returnSuc) {
                        TGLog.d("EmptyBean = " + returnSuc);
                        // Success carries no data, so the only effect is opening
                        // ShareFinishActivity.
                        Intent intent = new Intent(ReAddFaildActivity.this, ShareFinishActivity.class);
                        startActivity(intent);
                    }
                });
    }

}
