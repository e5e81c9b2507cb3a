/*
 * Screen for adding bird pictures that, when shown, always presents an unsupported state. initView
 * sizes the picture area to a square, disables it and its upload text, hides the image, content
 * and similarity views, shows the upload-failure view and toasts that the function is not
 * supported, leaving only the back button active.
 */
package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.DimenUtil;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.message.msg.AISimilarityView;

public class AddPicBirdActivity extends BaseActivity {

    public DeviceSettingsInfo mDeviceSettingsInfo;
    public DeviceItem mDeviceItem;

    public AISimilarityView similarityView;
    public TextView uploadText;

    public LinearLayout contentLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both device extras are read before the layout is set; either may be null if the caller
        // omits it.
        mDeviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        mDeviceItem = getIntent().getParcelableExtra("ext_device_info");
        setContentView(com.tg.app.R.layout.activity_add_pic);
        hideActionBar();
        initView();
    }
    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void initView() {
        modifyToolBar(R.string.pictures_birds);
        // The picture area becomes a square as wide as the screen minus 40 dp; e.g. 1080 px at
        // density 3 gives 1080 − 120 = 960 px per side.
        int dpLen = DimenUtil.dp2px(this, 40f);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int w = screenWidth - dpLen;
        RelativeLayout rlLayout = findViewById(com.tg.app.R.id.rl_layout);
        contentLayout = findViewById(com.tg.app.R.id.ll_layout);

        LinearLayout.LayoutParams laParams = (LinearLayout.LayoutParams) rlLayout.getLayoutParams();
        laParams.width = laParams.height  = w;
        rlLayout.setLayoutParams(laParams);
        // Clearing the listener and disabling the view keeps the picture area from accepting taps.
        rlLayout.setOnClickListener(null);
        rlLayout.setEnabled(false);

        findViewById(com.tg.app.R.id.btn_device_list_item_add_list).setVisibility(View.GONE);
        findViewById(com.tg.app.R.id.back_toolbar).setOnClickListener(this::onBackClick);
        similarityView = findViewById(com.tg.app.R.id.ai_similarity);
        uploadText = findViewById(com.tg.app.R.id.upload_text);
        uploadText.setVisibility(View.GONE);
        uploadText.setOnClickListener(null);
        similarityView.getInaccurate().setVisibility(View.GONE);

        // Only the upload-failure view is left visible, together with the toast.
        findViewById(com.tg.app.R.id.iv_image).setVisibility(View.GONE);
        findViewById(com.tg.app.R.id.tv_uploadfail).setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        similarityView.setVisibility(View.GONE);
        TGToast.showToast(R.string.device_function_not_supported);
    }


    private void onBackClick(View view) {
        finish();
    }
}
