/*
 * Lets the user edit their nickname. The stored value is loaded before the views are built and
 * shown in a text field. A clear button appears only while the field holds text, and the toolbar's
 * select action submits the name. An unchanged name just closes the screen, and an empty one is
 * refused with a toast. Any other name is sent to the server on an IO thread while a loading
 * indicator shows; on success it is saved locally and the screen closes.
 */
package com.tg.app.activity.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.data.http.entity.ModifyNickNameBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class ChangeNickNameActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    public EditText nickNameEdit;

    /**
     * Nickname read from preferences at creation. It prefills the field and is compared on submit
     * to spot unchanged edits.
     */
    public String originalNickName;

    @Override
    public void initView() {
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.device_name);

        ImageButton backImg = (ImageButton) toolbar.findViewById(R.id.back_toolbar);
        nickNameEdit = (EditText) findViewById(R.id.change_nick_name_edit_text);
        final ImageButton deleteEdit = (ImageButton) findViewById(R.id.delete_edit_text);
        // The prefill happens before the watcher is added, so the check just below, not
        // afterTextChanged, sets the clear button's first state.
        nickNameEdit.setText(originalNickName);
        if (!TextUtils.isEmpty(nickNameEdit.getText().toString())) {
            deleteEdit.setVisibility(View.VISIBLE);
        }
        nickNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after every edit, including the clear button's setText, so the button hides
                // itself once the field is empty. Whitespace-only text counts as non-empty here.
                if (!TextUtils.isEmpty(s)) {
                    deleteEdit.setVisibility(View.VISIBLE);
                } else {
                    deleteEdit.setVisibility(View.GONE);
                }
            }
        });
        TextView select = (TextView) toolbar.findViewById(R.id.toolbar_select);
        select.setOnClickListener(this);
        backImg.setOnClickListener(this);
        title.setText(com.welveto.custom.R.string.set_nick_name);
        deleteEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickNameEdit.setText("");
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_nick_name);
        hideActionBar();
        // Must be read before initView, which copies it into the edit field.
        originalNickName = PreferenceUtil.getString(getBaseContext(), "pre_user_nick_name");
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, whether focus is gained or lost, and each time it refocuses
        // the field and asks for the keyboard.
        focusInput(nickNameEdit);

        // The cursor is placed at the trimmed length. For a stored value of "Al " the trimmed
        // length is 2, so the cursor lands before the trailing space.
        String content = nickNameEdit.getText().toString().trim();
        int len = content.length();
        if (0 < len)
            nickNameEdit.setSelection(len);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_toolbar) {
            finish();

        } else if (id == R.id.toolbar_select) {
            String nickName = nickNameEdit.getText().toString().trim();
            // The comparison uses the trimmed text, so " Bob " against a stored "Bob" counts as
            // unchanged and simply closes.
            if (TextUtils.equals(nickName, originalNickName)) {
                finish();
                return;
            }
            // Whitespace-only input trims to empty and is refused here with a toast.
            if (TextUtils.isEmpty(nickName)) {
                Toast.makeText(this, com.welveto.custom.R.string.change_nick_name_is_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // Sends the trimmed value, the same string that was checked above.
            modifyNickName2(nickNameEdit.getText().toString().trim());

        }
    }

    public final void focusInput(EditText e) {
        e.requestFocus();
        Window win = getWindow();
        // Asks the window to keep the soft keyboard showing while this screen has focus.
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }


    public final void modifyNickName2(final String nickName) {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("nickname", nickName);
        // The request runs on the IO scheduler and its callbacks on the main thread, because they
        // touch the loading view, toasts and finish().
        TGHttp.getInstance().modifyNickName(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<ModifyNickNameBean>() {
                    @Override
                    public void onFinish() {
                        hideLoading();
                    }

                    @Override
                    public void onResponseError(int code, String errorMessage) {
                        // Response errors and other errors show the same hard-coded toast and
                        // leave the screen open, so the user can retry.
                        Toast.makeText(ChangeNickNameActivity.this, "修改失败", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onOtherError(String error) {
                        Toast.makeText(ChangeNickNameActivity.this, "修改失败", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onSuccess(ModifyNickNameBean modifyNickNameBean) {
                        // The local preference is written only on success, so a failed request
                        // leaves the stored nickname as it was.
                        Toast.makeText(ChangeNickNameActivity.this, com.welveto.custom.R.string.modify_success,
                                Toast.LENGTH_SHORT).show();
                        // Stores the nickname that was sent under the key AccountAndSafeActivity
                        // reads on resume.
                        PreferenceUtil.setString(getBaseContext(), "pre_user_nick_name",
                                nickName);
                        ChangeNickNameActivity.this.finish();
                    }
                });
    }

}
