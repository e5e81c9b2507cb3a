package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The phone shows the camera a QR code with the Wi-Fi, then hands the same bind token to the connect step. */
@RunWith(RobolectricTestRunner.class)
public class AddWifiJobTest {

    private static String decode(ImageView image) throws Exception {
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    /** Lets the code's one-second poll tick for the given seconds, the backend answering in between. */
    private static void tick(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void whileTheCodeIsShownItsOwnPollFindsTheCameraByItsTokenAndOpensNaming() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFragmentTabActivity.class)
                    .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_TYPE_QRCODE);
            ActivityController<AddFragmentTabActivity> controller = Robolectric.buildActivity(AddFragmentTabActivity.class, start).setup();
            AddFragmentTabActivity add = controller.get();
            add.onGenerateQRCode("HomeWiFi", "pw1234", null);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = add.getSupportFragmentManager().findFragmentById(R.id.fl_lan_add_container);
            String token = decode(fragment.getView().findViewById(R.id.qrcode_image_view)).split("\n")[0];
            backend.answer("pre-bind/status/" + token, "{\"ok\":0,\"code\":404,\"msg\":\"not bound yet\"}");

            tick(2);
            assertTrue(LoopbackBackend.awaitMain(() -> backend.paths.stream().anyMatch(path -> path.endsWith("pre-bind/status/" + token))));
            controller.pause().stop();
            int asked = backend.paths.size();
            tick(11);
            assertEquals("polled from under the next screen", asked, backend.paths.size());

            backend.answer("pre-bind/status/" + token, "{\"ok\":1,\"code\":200,\"data\":{\"id\":88,\"uuid\":\"CAM000000088\"}}");
            controller.start().resume();
            for (int i = 0; i < 20 && shadowOf(add).peekNextStartedActivity() == null; i++) {
                tick(1);
            }
            Intent naming = shadowOf(add).getNextStartedActivity();
            assertNotNull(naming);
            assertEquals(ApSetNameActivity.class.getName(), naming.getComponent().getClassName());
            assertEquals("CAM000000088", naming.getStringExtra("device_uuid"));
            assertEquals(88L, naming.getLongExtra("device_id", 0));
        }
    }

    @Test
    public void aMatchThatAnswersAfterTheUserLeftTheCodeOpensNothing() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFragmentTabActivity.class)
                    .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_TYPE_QRCODE);
            ActivityController<AddFragmentTabActivity> controller = Robolectric.buildActivity(AddFragmentTabActivity.class, start).setup();
            AddFragmentTabActivity add = controller.get();
            add.onGenerateQRCode("HomeWiFi", "pw1234", null);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = add.getSupportFragmentManager().findFragmentById(R.id.fl_lan_add_container);
            String token = decode(fragment.getView().findViewById(R.id.qrcode_image_view)).split("\n")[0];
            backend.answer("pre-bind/status/" + token, "{\"ok\":1,\"code\":200,\"data\":{\"id\":88,\"uuid\":\"CAM000000088\"}}");

            // The first tick asks; the user leaves the screen before the answer is in.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            controller.pause().stop().destroy();
            assertTrue(LoopbackBackend.awaitMain(() -> backend.paths.stream().anyMatch(path -> path.endsWith("pre-bind/status/" + token))));
            tick(2);
            assertNull(shadowOf(add).getNextStartedActivity());
        }
    }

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
            String text = decode(fragment.getView().findViewById(R.id.qrcode_image_view));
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

    @Test
    public void leavingTheCodeGivesBackTheAutomaticBrightness() throws Exception {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFragmentTabActivity.class)
                    .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_TYPE_QRCODE);
            ActivityController<AddFragmentTabActivity> controller = Robolectric.buildActivity(AddFragmentTabActivity.class, start).setup();
            controller.get().onGenerateQRCode("HomeWiFi", "pw1234", null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(
                    RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));

            controller.get().onBackPressed();
            controller.pause().stop().destroy();
            assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(
                    RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        }
    }
}
