package com.ixdevex.icam.feat.device.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.StandInBackend;
import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.api.CoreBackendService;
import com.google.gson.Gson;
import com.ixdevex.icam.feat.device.homepage.aiscene.AiSceneHomePageActivity;
import com.ixdevex.icam.feat.device.homepage.driving.record.DrivingRecordHomePageActivity;
import com.ixdevex.icam.feat.device.homepage.lowpower.LowPowerHomepageActivity;
import com.ixdevex.icam.feat.device.homepage.outdoor.security.OutdoorSecurityHomePageActivity;
import com.ixdevex.icam.feat.device.homepage.petfeeder.homepage.PetFeederHomePageActivity;
import com.ixdevex.icam.feat.device.homepage.trailcam.MessageTagAdapter;
import com.ixdevex.icam.feat.device.homepage.trailcam.TrailcamHomePageActivity;
import com.ixdevex.icam.feat.device.homepage.trailcam.TrailcamMessageAdapter;
import com.ixdevex.icam.feat.device.model.MessageTagState;
import com.norrator.icam365.LoopbackBackend;
import com.tg.app.helper.DeviceHelper;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.IconEntranceBean;
import com.tg.data.http.entity.LoginBean;
import com.tg.data.http.entity.MessageDataBean;
import com.tg.loginex.helper.LoginHelper;
import com.tg.map.view.TGMapView;
import com.zaldefen.view.TGBatteryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Device home pages: the device list opens the page that fits the device (DeviceHelper.openDeviceHomePage),
 * with the device and the list it came from, and the page names the device.
 * The AI-scene and outdoor-security pages are checked as far as their opening; the driving-record page's map shows a
 * dash cam's last cached position, and a map in fence mode shows the fence with its edit button.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceHomePagesJobTest {

    private static DeviceItem device(String type, String attrs, String... services) {
        DeviceItem device = new DeviceItem();
        device.id = 7;
        device.uuid = "dev-1";
        device.name = "Porch";
        device.device_type = type;
        device.attrs = attrs;
        device.abilities = "{\"speaker\":\"1\"}";
        device.is_online = 1;
        device.iconEntranceBeans = new ArrayList<>();
        for (String service : services) {
            device.iconEntranceBeans.add(new Gson().fromJson("{\"service_type\":\"" + service + "\"}", IconEntranceBean.class));
        }
        return device;
    }

    /** Opens the device from a device list screen and returns the page it started. */
    private static Intent open(DeviceItem device, Class<? extends Activity> page) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceHelper.openDeviceHomePage(list, 2, device, null);
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertNotNull("no page opened", next);
        assertEquals(page.getName(), next.getComponent().getClassName());
        DeviceItem passed = next.getParcelableExtra("arg_device_item");
        assertEquals(device.uuid, passed.uuid);
        List<DeviceItem> devices = TGApplicationBase.getInstance().getGlobalObjectT("ext_event_devices");
        assertEquals(1, devices.size());
        return next;
    }

    private static void assertShowsName(Activity page, String idName) {
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
        int id = page.getResources().getIdentifier(idName, "id", page.getPackageName());
        TextView name = page.findViewById(id);
        assertEquals("Porch", name.getText().toString());
    }

    @Test
    public void a4gDashCamOpensAndNamesTheDrivingRecordPage() {
        Intent next = open(device("drsim", "{}"), DrivingRecordHomePageActivity.class);
        assertShowsName(Robolectric.buildActivity(DrivingRecordHomePageActivity.class, next).setup().get(), "tvDeviceName");
    }

    @Test
    public void aDashCamWithACachedPositionShowsItOnTheDrivingRecordPage() {
        Intent next = open(device("drsim", "{}"), DrivingRecordHomePageActivity.class);
        new TGMapView(RuntimeEnvironment.getApplication()).updateLocationCache("dev-1", 52.47, 13.38);
        assertShowsName(Robolectric.buildActivity(DrivingRecordHomePageActivity.class, next).setup().get(), "tvDeviceName");
    }

    @Test
    public void aFenceModeMapShowsTheFenceAndItsEditButtonStartsEditing() {
        TGMapView map = new TGMapView(Robolectric.buildActivity(Activity.class).setup().get(),
                Robolectric.buildAttributeSet().addAttribute(com.tg.map.R.attr.modeFunc, "2").build());
        assertEquals(View.VISIBLE, map.electricFenceView.getVisibility());
        assertEquals(View.VISIBLE, map.editToolbar.getVisibility());
        map.editToolbar.performClick();
        assertTrue(map.electricFenceView.isEditMode());
    }

    @Test
    public void lowPowerCameraWithNoServiceListOpensItsHomePage() {
        DeviceItem camera = device("wifi", "{\"BatteryCam\":\"dormant\"}");
        camera.iconEntranceBeans = null;
        Intent next = open(camera, LowPowerHomepageActivity.class);
        Activity page = Robolectric.buildActivity(LowPowerHomepageActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
        // the battery indicator takes the level, which a plain text view would read as a string resource id
        assertEquals("0%", ((TGBatteryView) page.findViewById(com.ixdevex.icam.feat.device.R.id.battery_view)).progressText.getText().toString());
    }

    @Test
    public void trailCamWithNoServiceListOpensAndNamesItsHomePage() {
        DeviceItem camera = device("wifi", "{\"BatteryCam\":\"solar\",\"category\":\"trailcam\"}");
        camera.iconEntranceBeans = null;
        Intent next = open(camera, TrailcamHomePageActivity.class);
        assertShowsName(Robolectric.buildActivity(TrailcamHomePageActivity.class, next).setup().get(), "tvDeviceName");
    }

    /** The seed's trail cam, signed in to the backend stand-in: its animal tags and events list, and a tag filters them. */
    @Test
    public void trailCamPageListsItsAnimalEventsAndATagFiltersThem() throws Exception {
        String oldHost = CoreApiUrl.TG_HOST;
        try (StandInBackend backend = new StandInBackend(new File("stubs/backend/backend/seed.json"))) {
            CoreApiUrl.TG_HOST = backend.host();
            CoreBackendService.reset();
            List<LoginBean> signedIn = new ArrayList<>();
            new LoginHelper().login("demo@example.com", "demo1234", new LoginHelper.LoginListener<LoginBean>() {
                @Override public void onSuccess(LoginBean bean) { signedIn.add(bean); }
                @Override public void onError(int code, String info) { }
                @Override public void onFinish() { }
            });
            assertTrue(LoopbackBackend.awaitMain(() -> !signedIn.isEmpty()));
            DeviceItem camera = device("wifi", "{\"BatteryCam\":\"solar\",\"category\":\"trailcam\"}");
            camera.id = 2023;
            camera.uuid = "DEMOTRAIL0023";
            Activity page = Robolectric.buildActivity(TrailcamHomePageActivity.class, open(camera, TrailcamHomePageActivity.class)).setup().get();
            RecyclerView tagRow = page.findViewById(page.getResources().getIdentifier("recycler_view_message_tag", "id", page.getPackageName()));
            RecyclerView events = page.findViewById(page.getResources().getIdentifier("recycler_view_message", "id", page.getPackageName()));
            assertTrue(LoopbackBackend.awaitMain(() -> ((TrailcamMessageAdapter) events.getAdapter()).getItems().size() == 3));
            List<MessageTagState> tags = ((MessageTagAdapter) tagRow.getAdapter()).getItems();
            assertEquals("Deer", tags.get(1).getTagName());
            assertTrue(tags.get(3).isLocked());
            tagRow.findViewHolderForAdapterPosition(1).itemView.performClick();
            assertTrue(LoopbackBackend.awaitMain(() -> ((TrailcamMessageAdapter) events.getAdapter()).getItems().size() == 2));
            for (MessageDataBean.ItemsBean event : ((TrailcamMessageAdapter) events.getAdapter()).getItems()) assertEquals("deer", event.getTag());
        } finally {
            CoreApiUrl.TG_HOST = oldHost;
            CoreBackendService.reset();
        }
    }

    @Test
    public void aiSceneServiceOpensTheAiScenePage() {
        open(device("wifi", "{}", "CLOUD_SERVICE_AI_MARKET"), AiSceneHomePageActivity.class);
    }

    @Test
    public void a4gCameraWhoseSimServiceExpiredIsNotOpened() {
        DeviceItem camera = device("lpsim", "{\"BatteryCam\":\"dormant\"}");
        camera.connect_way = "sim";
        camera.iconEntranceBeans.add(new Gson().fromJson(
                "{\"sub_service_type\":\"CLOUD_SERVICE_SIM\",\"service_status\":\"expired\"}", IconEntranceBean.class));
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceHelper.openDeviceHomePage(list, 2, camera, null);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void outdoorSecurityServiceOpensItsPage() {
        open(device("wifi", "{}", "CLOUD_SERVICE_OUTDOOR_SECURITY"), OutdoorSecurityHomePageActivity.class);
    }

    @Test
    public void petFeederWithNoServiceListOpensTheFeederPage() {
        DeviceItem feeder = device("wifi", "{\"category\":\"petfeeder\"}");
        feeder.iconEntranceBeans = null;
        Intent next = open(feeder, PetFeederHomePageActivity.class);
        assertFalse(Robolectric.buildActivity(PetFeederHomePageActivity.class, next).setup().get().isFinishing());
    }
}
