package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 25: the phone shows the camera a QR code with the Wi-Fi, then hands the same bind token to the connect step. */
@RunWith(RobolectricTestRunner.class)
public class AddWifiJobTest {

    @Test
    public void theQrCodeCarriesTheWifiAndTheConnectStepGetsItsBindToken() throws Exception {
        PreferenceUtil.setInt(RuntimeEnvironment.getApplication(), "pre_user_id", 31);
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFragmentTabActivity.class)
                    .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_TYPE_QRCODE);
            AddFragmentTabActivity add = Robolectric.buildActivity(AddFragmentTabActivity.class, start).setup().get();
            add.onGenerateQRCode("HomeWiFi", "pw1234", "");
            shadowOf(Looper.getMainLooper()).idle();

            Fragment fragment = add.getSupportFragmentManager().findFragmentById(R.id.fl_lan_add_container);
            ImageView image = fragment.getView().findViewById(R.id.qrcode_image_view);
            Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
            int[] pixels = new int[qr.getWidth() * qr.getHeight()];
            qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
            String[] lines = text.split("\n");
            assertEquals(4, lines.length);
            assertEquals("HomeWiFi", lines[1]);
            assertEquals("pw1234", lines[2]);
            assertEquals("31", lines[3]);

            fragment.getView().findViewById(R.id.hear_tips_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull("went on without the user confirming the camera's prompt", shadowOf(add).getNextStartedActivity());
            ((CheckBox) fragment.getView().findViewById(R.id.nothing_hear_text_view)).setChecked(true);
            fragment.getView().findViewById(R.id.hear_tips_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent connect = shadowOf(add).getNextStartedActivity();
            assertNotNull(connect);
            assertEquals(ApConnectActivityEx.class.getName(), connect.getComponent().getClassName());
            assertEquals(lines[0], connect.getStringExtra("bind_token"));
            assertEquals("HomeWiFi", connect.getStringExtra("wifi_network"));
        }
    }
}
