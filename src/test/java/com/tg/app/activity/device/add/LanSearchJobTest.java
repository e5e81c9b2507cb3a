package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.norrator.icam365.LoopbackBackend;
import com.norrator.icam365.LoopbackLan;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The wired/LAN add searches the network and offers the cameras that answer. */
@RunWith(RobolectricTestRunner.class)
public class LanSearchJobTest {

    @Test
    public void aCameraAnsweringTheSearchIsOfferedForBinding() throws Exception {
        LoopbackLan.join();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFragmentTabActivity.class)
                .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_TYPE_LAN);
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            ActivityController<AddFragmentTabActivity> controller =
                    Robolectric.buildActivity(AddFragmentTabActivity.class, start).setup();
            AddFragmentTabActivity add = controller.get();
            try {
                add.onClickBtnForDevice();
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(add.getSupportFragmentManager().findFragmentByTag("LanSearchFragment") != null);

                LoopbackLan.reply("ABCDEF654321", "127.0.0.1");
                long end = System.currentTimeMillis() + 10_000;
                while (add.getSupportFragmentManager().findFragmentByTag("SearchConnectFragment") == null
                        && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    Thread.sleep(10);
                }
                Fragment offer = add.getSupportFragmentManager().findFragmentByTag("SearchConnectFragment");
                assertEquals(Collections.singletonList("ABCDEF654321"),
                        offer.getArguments().getStringArrayList(LanSearchFragment.EXT_LAN_SEARCH_RESULT));
                assertEquals(AddFragmentTabActivity.DEVICE_ADD_TYPE_LAN,
                        offer.getArguments().getInt(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE));
            } finally {
                controller.destroy();
            }
        }
    }

    @Test
    public void whenNoCameraAnswersTheUserIsOfferedAnotherSearch() throws Exception {
        LoopbackLan.join();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFragmentTabActivity.class)
                .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_TYPE_LAN);
        ActivityController<AddFragmentTabActivity> controller =
                Robolectric.buildActivity(AddFragmentTabActivity.class, start).setup();
        try {
            controller.get().onClickBtnForDevice();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(null, controller.get().getSupportFragmentManager().findFragmentByTag("SearchConnectFragment"));
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void clearingTheWifiNameOfAFoundCameraOnlyStopsSending() {
        LoopbackLan.join();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddFragmentTabActivity.class)
                .putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_TYPE_AP);
        AddFragmentTabActivity add = Robolectric.buildActivity(AddFragmentTabActivity.class, start).setup().get();
        Bundle found = new Bundle();
        found.putStringArrayList(LanSearchFragment.EXT_LAN_SEARCH_RESULT, new ArrayList<>(Collections.singletonList("{\"ssid\":\"HomeWiFi\",\"enctype\":3}")));
        add.onSearchDevice(found);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment offer = add.getSupportFragmentManager().findFragmentByTag("SearchConnectFragment");
        EditText ssid = offer.getView().findViewById(com.tg.app.R.id.edt_search_connect_wifi_name);
        ((EditText) offer.getView().findViewById(com.tg.app.R.id.edt_search_connect_wifi_password)).setText("pw1234");
        ssid.setText("HomeWiFi");
        assertTrue(offer.getView().findViewById(com.tg.app.R.id.btn_search_connect_send_wifi_info).isEnabled());

        ssid.setText("");
        assertEquals("", ssid.getText().toString());
        assertFalse(offer.getView().findViewById(com.tg.app.R.id.btn_search_connect_send_wifi_info).isEnabled());
    }
}
