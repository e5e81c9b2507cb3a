package com.tg.app.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Picture;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.brirolin.flutter.page.FlutterMainFragment;
import com.brirolin.module.socket.LocalSocketIoConnectionService;
import com.brirolin.module.socket.SocketIoConnectionForegroundService;
import com.brirolin.module.socket.SocketIoConnectionService;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.R;
import com.tg.ad.core.common.AdStartupGate;
import com.tg.app.activity.account.AccountSettingsActivity;
import com.tg.app.activity.device.list.DeviceListFragment;
import com.tg.ad.core.common.network.http.HttpConfigurations;
import com.tg.app.helper.AdHelper;
import com.tg.icam.core.feat.advert.AdGlobalConfig;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.bean.DeviceItem;
import com.tg.message.msg.MessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The home opens on the AI chat tab and its bottom tabs switch to the device list and back; the
 * side drawer's Mine page asks for its native ad; its message button opens the message centre on every device.
 */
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

    /** In the chat home style the device list's menu button opens the Mine page in the side drawer; back closes it. */
    @Test
    public void theDeviceListMenuOpensTheMinePageInTheDrawer() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            DeviceListActivity home = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
            home.findViewById(R.id.bottom_tab_home_root).performClick();
            assertTrue(LoopbackBackend.awaitMain(() -> home.deviceListFragment != null && home.deviceListFragment.isResumed()));
            DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
            View account = home.findViewById(R.id.rl_nav_header_account);
            assertFalse(account.isShown());

            home.deviceListFragment.getView().findViewById(R.id.draw_menu).performClick();
            drawFrames(home);
            assertTrue(drawer.isDrawerOpen(GravityCompat.START));
            assertTrue(account.isShown());
            account.performClick();
            assertEquals(AccountSettingsActivity.class.getName(),
                    Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());

            home.getOnBackPressedDispatcher().onBackPressed();
            drawFrames(home);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            assertFalse(home.isFinishing());
        }
    }

    /** The device list's message button hands the message centre every device, not only the loaded page. */
    @Test
    public void theMessageButtonHandsOnEveryDevice() throws Exception {
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            DeviceListActivity home = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
            home.findViewById(R.id.bottom_tab_home_root).performClick();
            assertTrue(LoopbackBackend.awaitMain(() -> home.deviceListFragment != null && home.deviceListFragment.isResumed()));
            List<DeviceItem> all = new ArrayList<>();
            for (String uuid : new String[]{"cam1", "cam2", "bird3"}) {
                DeviceItem device = new DeviceItem();
                device.uuid = uuid;
                all.add(device);
            }
            home.deviceListFragment.onFullDevicesChanged(all);

            home.deviceListFragment.getView().findViewById(R.id.btn_brirolin_device_list_message).performClick();
            assertEquals(MessageActivity.class.getName(),
                    Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            List<DeviceItem> handed = TGApplicationBase.getInstance().getGlobalObjectT("ext_event_devices");
            assertEquals(List.of("cam1", "cam2", "bird3"), handed.stream().map(d -> d.uuid).collect(Collectors.toList()));
        }
    }

    /** Once the ad spaces have come, the drawer's Mine page asks for its native ad each time the drawer opens. */
    @Test
    public void theMinePageAsksForItsNativeAdEachTimeTheDrawerOpens() throws Exception {
        String adHost = HttpConfigurations.getInstance().host;
        try (LoopbackBackend backend = LoopbackBackend.succeeding()
                .answer("/app/system/ad", "{\"ok\":1,\"code\":200,\"data\":{\"space\":[\"my_settings_native\"]}}")
                .answer("/v2/ad/config", "{\"ok\":1,\"code\":200,\"data\":{\"global_ad_switch\":1,\"platforms\":[{\"name\":"
                        + "\"topon\",\"appId\":\"topon-app\",\"appKey\":\"topon-key\",\"placements\":[{\"adId\":\"b67a5d54b24f78\","
                        + "\"adType\":\"native\",\"3rdId\":\"b67a5d54b24f78\",\"switch\":1}]}]}}")
                .answer("/adx/qiming/ad", "{\"code\":200,\"message\":\"\",\"data\":{\"ads\":[]}}")) {
            HttpConfigurations.getInstance().host = backend.host(); // the ad module's open-API host (the app's setting)
            DeviceListActivity home = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
            home.findViewById(R.id.bottom_tab_home_root).performClick();
            drawFrames(home); // ads start once the device page has drawn
            assertTrue(LoopbackBackend.awaitMain(() -> AdHelper.getInstance().showMePageNativeAd()
                    && !AdGlobalConfig.Companion.getInstance().getThirdId("b67a5d54b24f78").isEmpty()));
            LoopbackBackend.awaitMain(() -> adRequests(backend) > 0); // the home's interstitial preload asks first
            for (int open = 1; open <= 2; open++) {
                long asked = adRequests(backend);
                home.deviceListFragment.getView().findViewById(R.id.draw_menu).performClick();
                drawFrames(home);
                assertTrue("opening " + open, LoopbackBackend.awaitMain(() -> adRequests(backend) > asked));
                home.getOnBackPressedDispatcher().onBackPressed();
                drawFrames(home);
            }
        } finally {
            HttpConfigurations.getInstance().host = adHost;
        }
    }

    /** The ad network's requests (the home's interstitial preload's, then the Mine page's native space's). */
    private static long adRequests(LoopbackBackend backend) {
        return backend.paths.stream().filter("/adx/qiming/ad"::equals).count();
    }

    /** A second of frames, each drawn as a phone draws it: the drawer slides by computeScroll, which only a draw calls. */
    private static void drawFrames(Activity screen) {
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            screen.getWindow().getDecorView().draw(new Picture().beginRecording(1080, 1920));
        }
    }
}
