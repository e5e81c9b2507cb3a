/*
 * Takes a share code, checks its form locally, and sends it to the server to add a shared device.
 * A code can arrive pre-filled through the "share_code" intent extra. The add button leads to
 * submitShareCode, which validates the code, posts it on an IO thread and handles the reply on the
 * main thread. The button's label also acts as the screen's state: after a success it switches to
 * the back-to-home text, and the next press goes to the device list instead of submitting again.
 */
package com.brirolin.module.qrcode.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.brirolin.module.qrcode.biz.R;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.http.entity.SimpleStatusBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class AddShareCodeActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "AddShareCodeActivity";

    public static final String SHARE_CODE_PREFIX = "SC://";
    public static final String SEPARATOR = ":";
    public static final int SHARE_CODE_MIN_LENGTH = 12;

    public EditText shareCodeEdit;

    public View successView;

    public Button addButton;

    public static void launch(Activity startActivity) {
        Intent intent = new Intent(startActivity, AddShareCodeActivity.class);
        startActivity.startActivity(intent);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    public static boolean isValidShareCode(String shareCode) {
        if (TextUtils.isEmpty(shareCode)) {
            return false;
        }
        if (shareCode.startsWith(SHARE_CODE_PREFIX) && shareCode.length() > SHARE_CODE_MIN_LENGTH) {
            return true;
        }
        return false;
    }

    @Override
    public void initView() {
        RelativeLayout toolbar = findViewById(R.id.toolbar);
        ImageButton backBtn = toolbar.findViewById(R.id.back_toolbar);
        backBtn.setOnClickListener(this);
        shareCodeEdit = findViewById(R.id.change_nick_name_edit);
        // An absent or empty extra leaves the field as the layout sets it.
        String passedShareCode = getIntent().getStringExtra("share_code");
        if (!TextUtils.isEmpty(passedShareCode)) {
            shareCodeEdit.setText(passedShareCode);
        }
        successView = findViewById(R.id.ll_success);

        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(this::onAddButtonClick);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_toolbar) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because the platform rejects a window feature
        // request made after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_share_code);
        hideActionBar();
        initView();
    }

    public final void submitShareCode() {
        // After a successful submit the button reads "back to home" and returns to the device list
        if (StringUtils.equalsIgnoreCase(addButton.getText().toString(), getString(com.welveto.custom.R.string.back_to_home))) {
            TGBusiness.getAppModule().goToDeviceListPage(this);
            finish();
            return;
        }
        String shareCode = shareCodeEdit.getText().toString();
        // Empty input gets its own prompt; non-empty input that fails isValidShareCode gets the
        // invalid-code message instead.
        if (TextUtils.isEmpty(shareCode)) {
            showCenterBlackToast(com.welveto.custom.R.string.add_share_tip);
            return;
        }
        if (!isValidShareCode(shareCode)) {
            showCenterBlackToast(com.welveto.custom.R.string.text_no_valid_qr_code_found);
            return;
        }
        // The request body has one entry, "code", holding the text exactly as typed, prefix
        // included.
        Map<String, Object> params = new HashMap<>();
        params.put("code", shareCode);
        TGLog.i(TAG, "addDevice: params = " + params);
        // The request runs on an IO thread and every callback runs on the main thread, since each
        // one changes views or shows a toast.
        TGHttp.getInstance().verifyShareCode(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<SimpleStatusBean>() {
                    @Override
                    public void onSuccess(SimpleStatusBean bean) {
                        TGLog.i(TAG, "addDevice onSuccess, refresh device list now ");
                        // Changing the button text below is what makes the next press take the
                        // back-to-home branch at the top of submitShareCode. The screen stays open
                        // after setResult until the user presses the button again.
                        shareCodeEdit.setVisibility(View.GONE);
                        successView.setVisibility(View.VISIBLE);
                        addButton.setText(com.welveto.custom.R.string.back_to_home);
                        setResult(RESULT_OK);
                    }

                    @Override
                    public void onResponseError(int code, String errorMessage) {
                        TGLog.i(TAG, "addDevice onResponseError  = " + code + " , " + errorMessage);
                        // A server error shows the server's own message; the other failures below
                        // fall back to the generic invalid-code text.
                        showCenterBlackToast(errorMessage);
                    }

                    @Override
                    public void onOtherError(String errorMessage) {
                        TGLog.i(TAG, "addDevice onOtherError " + errorMessage);
                        showCenterBlackToast(com.welveto.custom.R.string.text_no_valid_qr_code_found);
                    }

                    @Override
                    public void onError(Throwable e) {
                        TGLog.i(TAG, "addDevice onError" + Log.getStackTraceString(e));
                        showCenterBlackToast(com.welveto.custom.R.string.text_no_valid_qr_code_found);
                    }

                    @Override
                    public void onFinish() {
                        TGLog.i(TAG, "addDevice onFinish");
                    }
                });
    }

    public final void onAddButtonClick(View v) {
        submitShareCode();
    }


}
