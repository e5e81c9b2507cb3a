/*
 * Shows a help screen for a device with no SD card: the status bar is forced visible, a three-part
 * instruction line gets two text colors, and a cloud-storage section appears only when the device
 * has storage or a cloud storage service. onCreate reads the device from the intent and inflates
 * the layout before initView, because every lookup in initView needs both. The action button
 * reports an event and then opens the cloud playback service for the same device.
 */
package com.tg.app.sdk;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.tg.app.activity.device.ui.cameraview.PlaybackCloudServiceNavigator;
import com.tg.app.helper.SdCardEventReporter;
import com.tg.data.bean.DeviceItem;

public class DeviceSdCardNoCardSolutionActivity extends BaseActivity {

    public static final String EXTRA_DEVICE_ITEM = "extra_device_item";

    public DeviceItem deviceItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatusBar();
        // Android only accepts requestWindowFeature before setContentView and throws if it comes
        // after, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_device_sdcard_no_card_solution);
        hideActionBar();
        // The extra may be missing, leaving deviceItem null; the cloud section is then hidden, and
        // the click handler passes null through to the reporter and navigator.
        deviceItem = getIntent().getParcelableExtra(EXTRA_DEVICE_ITEM);
        initView();
    }

    @Override
    public void initView() {
        modifyToolBar(com.welveto.custom.R.string.sdcard_no_card_solution_page_title);
        setClickBack(this::onBackClicked);
        fillStep3Text();
        updateCloudEntryVisibility();
        View upgradeBtn = findViewById(com.tg.app.R.id.btn_solution_upgrade_now);
        if (upgradeBtn != null) {
            // The button is optional in the layout; without it the screen simply has no action.
            upgradeBtn.setOnClickListener(this::onRedetectClicked);
        }
    }

    private void onRedetectClicked(View view) {
        // The event is reported before navigation, so it is recorded even if opening the service
        // fails.
        SdCardEventReporter.report(deviceItem, "no_card_click_redetect");
        PlaybackCloudServiceNavigator.openPlaybackCloudService(this, deviceItem, 1);
    }

    private void onBackClicked(View view) {
        finish();
    }

    // 步骤-3 文案：三段拼接，中间一段高亮
    public final void fillStep3Text() {
        TextView step3 = findViewById(com.tg.app.R.id.tv_solution_step_3);
        // A layout without this view leaves step 3 as the layout defines it.
        if (step3 == null) {
            return;
        }
        String prefix = getString(com.welveto.custom.R.string.sdcard_no_card_solution_step_3_highlight1);
        String highlight = getString(com.welveto.custom.R.string.sdcard_no_card_solution_step_3_highlight2);
        String suffix = getString(com.welveto.custom.R.string.sdcard_no_card_solution_step_3_highlight3);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        appendColoredText(builder, prefix, "#444444");
        appendColoredText(builder, highlight, "#3BBEFF");
        appendColoredText(builder, suffix, "#444444");
        step3.setText(builder);
    }

    public final void appendColoredText(SpannableStringBuilder builder, String text, String colorHex) {
        // The start offset is taken before appending so the span covers only the new text, e.g.
        // length 5 plus "abc" gives a span from 5 to 8. EXCLUSIVE_EXCLUSIVE stops text added later
        // at either edge from taking the color. Color.parseColor throws on a malformed hex string.
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor(colorHex)),
                start,
                builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public final void updateCloudEntryVisibility() {
        // True only with a device and either flag: haveStorage false but a CLOUD_SERVICE_STORAGE
        // service found still shows the section.
        boolean showCloud = deviceItem != null
                && (deviceItem.haveStorage
                || deviceItem.findService("CLOUD_SERVICE_STORAGE") != null);
        View cloudSection = findViewById(com.tg.app.R.id.layout_solution_cloud_entry);
        if (cloudSection != null) {
            cloudSection.setVisibility(showCloud ? View.VISIBLE : View.GONE);
        }
        if (!showCloud) {
            // 没有云存储入口时去掉 scroll 底部 padding
            ScrollView scrollView = findViewById(com.tg.app.R.id.scroll_solution_content);
            if (scrollView != null) {
                // Only the bottom padding is cleared; left, top and right keep their layout
                // values.
                scrollView.setPadding(scrollView.getPaddingLeft(),
                        scrollView.getPaddingTop(),
                        scrollView.getPaddingRight(),
                        0);
            }
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    public final void showStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // API 30 and up uses the insets controller; older versions clear both fullscreen system UI
        // flags while keeping every other flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.show(WindowInsets.Type.statusBars());
            }
        } else {
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    & ~View.SYSTEM_UI_FLAG_FULLSCREEN
                    & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

}
