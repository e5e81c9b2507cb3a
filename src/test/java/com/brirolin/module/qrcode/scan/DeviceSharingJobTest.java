package com.brirolin.module.qrcode.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.norrator.icam365.LoopbackBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding a shared device by its share code: a malformed code is refused here, a valid one is verified by the server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSharingJobTest {

    private AddShareCodeActivity open(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddShareCodeActivity.class)
                .putExtra("share_code", code);
        return Robolectric.buildActivity(AddShareCodeActivity.class, intent).setup().get();
    }

    @Test
    public void aValidShareCodeIsVerifiedAndTheScreenShowsSuccess() throws Exception {
        try (LoopbackBackend backend = new LoopbackBackend()) {
            backend.answers.put("/v2/app/verify-share-code", "{\"ok\":1,\"code\":200,\"data\":{}}");

            AddShareCodeActivity refused = open("ABCDEFGH12345678");
            refused.addButton.performClick();

            AddShareCodeActivity screen = open("SC://ABCDEFGH1234");
            assertEquals(View.GONE, screen.successView.getVisibility());
            screen.addButton.performClick();
            assertTrue(LoopbackBackend.awaitMain(() -> screen.successView.getVisibility() == View.VISIBLE));
            String body = backend.lastBody("/v2/app/verify-share-code");
            assertTrue(body + " " + backend.paths, body != null && body.contains("SC://ABCDEFGH1234"));
            assertEquals(View.GONE, screen.shareCodeEdit.getVisibility());
            assertEquals("the malformed code was not sent", 1,
                    backend.paths.stream().filter("/v2/app/verify-share-code"::equals).count());
            assertEquals(screen.getString(com.welveto.custom.R.string.back_to_home), screen.addButton.getText().toString());
        }
    }
}
