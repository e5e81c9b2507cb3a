package com.tg.app.activity.device.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.brirolin.core.data.structure.Ret;
import com.brirolin.feature.binding.connect.bt.DeviceBindingConnectionByBluetooth;
import com.inuker.bluetooth.library.BluetoothContext;
import com.inuker.bluetooth.library.search.SearchResult;
import com.ixdevex.icam.feat.device_manage.add.blue.BluetoothSanDeviceActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Of the Bluetooth devices found, the cameras are listed and the one camera is taken on to Wi-Fi provisioning. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothAddJobTest {

    private static SearchResult found(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return new SearchResult(device, -40, new byte[0]);
    }

    @Test
    public void theOnlyCameraFoundIsProvisionedUnderItsShortName() {
        // On a device the utility library's provider binds it to each new process's Application.
        Utils.init(RuntimeEnvironment.getApplication());
        ActivityController<SelectBluetoothDeviceActivity> controller = Robolectric.buildActivity(SelectBluetoothDeviceActivity.class).setup();
        SelectBluetoothDeviceActivity select = controller.get();
        shadowOf(select).getNextStartedActivity();
        select.searchResponse.onDeviceFounded(found("00:11:22:33:44:55", "Headphones"));
        select.searchResponse.onDeviceFounded(found("00:11:22:33:44:66", "AICAM_X1&ab12"));
        assertEquals(1, select.searchResults.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(select).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BluetoothDeviceSetWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AICAM_X1", next.getStringExtra(BluetoothDeviceSetWifiActivity.EXT_TARGET_DEVICE_UUID));
        assertEquals("00:11:22:33:44:66", next.getStringExtra("device_bluetooth"));
        assertTrue(select.isFinishing());
        // The utility library keeps the screens it saw alive in a static list: the next test's top screen must be its own.
        controller.destroy();
    }

    @Test
    public void eachCameraHeardAgainInTheLowEnergyScanIsListedOnce() {
        Utils.init(RuntimeEnvironment.getApplication());
        ActivityController<SelectBluetoothDeviceActivity> controller = Robolectric.buildActivity(SelectBluetoothDeviceActivity.class).setup();
        SelectBluetoothDeviceActivity select = controller.get();
        SearchResult first = found("00:11:22:33:44:66", "AICAM_X1&ab12");
        SearchResult second = found("00:11:22:33:44:77", "AICAM_X2&cd34");
        for (SearchResult heard : new SearchResult[]{first, second, second, first}) {
            select.leScanCallback.onLeScan(heard.device, -40, new byte[0]);
        }
        assertEquals(2, select.searchResults.size());
        controller.destroy();
    }

    @Test
    public void withBluetoothOnAndAllowedTheScanListsTheCamerasAround() {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<BluetoothSanDeviceActivity> controller = Robolectric.buildActivity(BluetoothSanDeviceActivity.class).setup();
        BluetoothSanDeviceActivity scan = controller.get();
        // The low-energy phase ends after three seconds; the classic one hears the devices around.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (SearchResult device : new SearchResult[]{found("00:11:22:33:44:55", "Headphones"), found("00:11:22:33:44:66", "AICAM_X1&ab12")}) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device.device));
        }
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = scan.findViewById(com.ixdevex.icam.feat.device_manage.R.id.bluetooth_device_list);
        assertEquals(1, list.getAdapter().getItemCount());
        controller.destroy();
    }

    @Test
    public void aConnectRetriedFromTheWriteChannelFailureRunsToItsOwnResult() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothContext.set(app);
        String address = "00:11:22:33:44:88";
        BluetoothDevice camera = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // The camera offers one service whose only characteristic can be read, not written.
        shadowOf(camera).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
            shadowOf(gatt).addDiscoverableService(service);
        });
        DeviceBindingConnectionByBluetooth connection = new DeviceBindingConnectionByBluetooth(app, address);
        List<Ret> results = new ArrayList<>();
        connection.connect(new Consumer<Ret>() {
            @Override
            public void accept(Ret ret) {
                results.add(ret);
                if (results.size() == 1) {
                    connection.connect(this);
                }
            }
        });
        shadowOf(camera).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));

        assertEquals(2, results.size());
        assertFalse(results.get(1).getSuccess());
        assertEquals(5, results.get(1).getCode());
    }
}
