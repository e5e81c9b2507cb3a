package com.tg.app.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.brirolin.flutter.page.FlutterMainFragment;
import com.brirolin.module.socket.LocalSocketIoConnectionService;
import com.brirolin.module.socket.SocketIoConnectionForegroundService;
import com.brirolin.module.socket.SocketIoConnectionService;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.R;
import com.tg.ad.core.common.AdStartupGate;
import com.tg.app.activity.device.list.DeviceListFragment;
import com.tg.appcommon.android.TGApplicationBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Jobs 17 and 97: the home opens on the AI chat tab and its bottom tabs switch to the device list and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsJobTest {

    /** The home binds the socket services, as Android would hand it each service's own binder. */
    @Before
    public void socketServicesBind() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> type : java.util.List.of(SocketIoConnectionService.class,
                SocketIoConnectionForegroundService.class, LocalSocketIoConnectionService.class)) {
            Intent intent = new Intent(app, type);
            Service service = Robolectric.buildService(type, intent).create().get();
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, type), service.onBind(intent));
        }
    }

    /** The home leaves its device list and ad switch in process-wide state; later tests start without them. */
    @After
    public void forgetTheHomesGlobals() {
        TGApplicationBase.getInstance().removeGlobalObject("ext_event_devices");
        AdStartupGate.setEnabled(false);
    }

    @Test
    public void theHomeOffersTheChatTabAndSwitchesToTheDeviceList() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            DeviceListActivity home = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
            FragmentManager fragments = home.getSupportFragmentManager();
            assertTrue(LoopbackBackend.awaitMain(() -> fragments.findFragmentByTag("flutter_chat_fragment") != null));
            View chat = fragments.findFragmentByTag("flutter_chat_fragment").getView();
            assertTrue(fragments.findFragmentByTag("flutter_chat_fragment") instanceof FlutterMainFragment);
            assertSame(home.findViewById(R.id.flutter_home_container), chat.getParent());
            View devices = home.findViewById(R.id.child_container);
            assertEquals(View.GONE, devices.getVisibility());

            home.findViewById(R.id.bottom_tab_home_root).performClick();
            assertTrue(LoopbackBackend.awaitMain(() -> home.deviceListFragment != null && home.deviceListFragment.isResumed()));
            DeviceListFragment list = home.deviceListFragment;
            assertEquals(View.VISIBLE, devices.getVisibility());
            assertSame(devices, list.getView().getParent());
            assertTrue(list.getView().findViewById(R.id.btn_device_list_add_helper).isShown());

            home.findViewById(R.id.bottom_tab_chat_root).performClick();
            LoopbackBackend.awaitMain(() -> devices.getVisibility() == View.GONE);
            assertEquals(View.GONE, devices.getVisibility());
            assertTrue(list.isHidden());
        }
    }
}
