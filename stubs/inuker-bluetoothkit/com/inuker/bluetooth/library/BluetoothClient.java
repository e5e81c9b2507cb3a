// Stand-in for BluetoothKit's BluetoothClient (com.inuker.bluetooth.library, not served by Maven
// Central). Works through Android's Bluetooth API: adapter state, LE and classic scans, and one GATT
// connection per device address, whose operations (MTU, read, write, notify) run one at a time.
// Every response and listener is called on the main thread.
package com.inuker.bluetooth.library;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@SuppressLint("MissingPermission")
public class BluetoothClient {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long OPERATION_TIMEOUT_MS = 10_000;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BluetoothStateListener> stateListeners = new ArrayList<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private final Map<String, Connection> connections = new HashMap<>();
    private BroadcastReceiver stateReceiver;
    private Search search;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** From Android 13 apps may not switch Bluetooth on themselves, so the system asks the user. */
    @SuppressWarnings("deprecation")
    public boolean openBluetooth() {
        BluetoothAdapter adapter = adapter();
        if (adapter == null) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }
            return adapter.enable();
        } catch (SecurityException e) {
            return false;
        }
    }

    // ---- adapter state ----

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        if (listener == null || stateListeners.contains(listener)) {
            return;
        }
        stateListeners.add(listener);
        if (stateReceiver == null) {
            stateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                        for (BluetoothStateListener l : new ArrayList<>(stateListeners)) {
                            l.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                        }
                    }
                }
            };
            registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        stateListeners.remove(listener);
        if (stateListeners.isEmpty() && stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    // ---- search ----

    /** Runs the request's phases in turn; a search already running is cancelled first. */
    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !adapter.isEnabled()) {
            main.post(response::onSearchCanceled);
            return;
        }
        search = new Search(adapter, request.getPhases(), response);
        search.begin();
    }

    public void stopSearch() {
        if (search != null) {
            Search running = search;
            search = null;
            running.cancel();
        }
    }

    private final class Search {
        private final BluetoothAdapter adapter;
        private final ArrayDeque<int[]> phases;
        private final SearchResponse response;
        private final Runnable endPhase = this::endPhase;
        private ScanCallback leCallback;
        private BroadcastReceiver classicReceiver;

        Search(BluetoothAdapter adapter, List<int[]> phases, SearchResponse response) {
            this.adapter = adapter;
            this.phases = new ArrayDeque<>(phases);
            this.response = response;
        }

        void begin() {
            response.onSearchStarted();
            nextPhase();
        }

        private void nextPhase() {
            int[] phase = phases.poll();
            if (phase == null) {
                search = null;
                response.onSearchStopped();
                return;
            }
            try {
                if (phase[0] == SearchRequest.TYPE_BLE) {
                    startLe();
                } else {
                    startClassic();
                }
            } catch (SecurityException e) {
                stopScanning();
            }
            main.postDelayed(endPhase, phase[1]);
        }

        private void startLe() {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner == null) {
                return;
            }
            leCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                    found(new SearchResult(result.getDevice(), result.getRssi(), record));
                }
            };
            scanner.startScan(leCallback);
        }

        private void startClassic() {
            classicReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        found(new SearchResult(device,
                                intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE), null));
                    }
                }
            };
            registerReceiver(classicReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            adapter.startDiscovery();
        }

        private void found(SearchResult result) {
            if (search == this) {
                response.onDeviceFounded(result);
            }
        }

        private void endPhase() {
            stopScanning();
            if (search == this) {
                nextPhase();
            }
        }

        private void stopScanning() {
            try {
                if (leCallback != null && adapter.getBluetoothLeScanner() != null) {
                    adapter.getBluetoothLeScanner().stopScan(leCallback);
                }
                if (classicReceiver != null) {
                    adapter.cancelDiscovery();
                }
            } catch (SecurityException ignored) {
                // permission withdrawn while scanning
            }
            if (classicReceiver != null) {
                context.unregisterReceiver(classicReceiver);
            }
            leCallback = null;
            classicReceiver = null;
        }

        void cancel() {
            main.removeCallbacks(endPhase);
            stopScanning();
            response.onSearchCanceled();
        }
    }

    // ---- connections ----

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list == null) {
            list = new ArrayList<>();
            statusListeners.put(mac, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** A BluetoothProfile state: 0 disconnected, 1 connecting, 2 connected, 3 disconnecting. */
    public int getConnectStatus(String mac) {
        Connection connection = connections.get(mac);
        return connection == null ? BluetoothProfile.STATE_DISCONNECTED : connection.state;
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        Connection existing = connections.get(mac);
        if (existing != null && existing.state == BluetoothProfile.STATE_CONNECTED && existing.profile != null) {
            BleGattProfile profile = existing.profile;
            main.post(() -> response.onResponse(Constants.REQUEST_SUCCESS, profile));
            return;
        }
        if (existing != null) {
            existing.close(false);
        }
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            main.post(() -> response.onResponse(Constants.REQUEST_FAILED, emptyProfile()));
            return;
        }
        Connection connection = new Connection(adapter.getRemoteDevice(mac), options, response);
        connections.put(mac, connection);
        connection.startConnect();
    }

    public void disconnect(String mac) {
        Connection connection = connections.get(mac);
        if (connection != null) {
            connection.close(true);
        }
    }

    public void requestMtu(String mac, int mtu, BleMtuResponse response) {
        enqueue(mac, new Operation() {
            @Override
            boolean start(BluetoothGatt gatt) {
                return gatt.requestMtu(mtu);
            }

            @Override
            void fail(int code) {
                response.onResponse(code, null);
            }

            @Override
            void onMtu(int newMtu, int status) {
                response.onResponse(status == BluetoothGatt.GATT_SUCCESS ? Constants.REQUEST_SUCCESS
                        : Constants.REQUEST_FAILED, newMtu);
            }
        });
    }

    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        enqueue(mac, new Operation() {
            @Override
            boolean start(BluetoothGatt gatt) {
                BluetoothGattCharacteristic ch = characteristic(gatt, service, character);
                return ch != null && gatt.readCharacteristic(ch);
            }

            @Override
            void fail(int code) {
                response.onResponse(code, null);
            }

            @Override
            void onRead(UUID uuid, byte[] value, int status) {
                response.onResponse(status == BluetoothGatt.GATT_SUCCESS ? Constants.REQUEST_SUCCESS
                        : Constants.REQUEST_FAILED, value);
            }
        });
    }

    public void writeChunk(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        write(mac, service, character, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, response);
    }

    public void writeNoRspChunk(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        write(mac, service, character, value, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, response);
    }

    @SuppressWarnings("deprecation")
    private void write(String mac, UUID service, UUID character, byte[] value, int writeType,
                       BleWriteResponse response) {
        enqueue(mac, new Operation() {
            @Override
            boolean start(BluetoothGatt gatt) {
                BluetoothGattCharacteristic ch = characteristic(gatt, service, character);
                if (ch == null) {
                    return false;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return gatt.writeCharacteristic(ch, value, writeType) == BluetoothStatusCodes.SUCCESS;
                }
                ch.setWriteType(writeType);
                ch.setValue(value);
                return gatt.writeCharacteristic(ch);
            }

            @Override
            void fail(int code) {
                response.onResponse(code);
            }

            @Override
            void onWrite(UUID uuid, int status) {
                response.onResponse(status == BluetoothGatt.GATT_SUCCESS ? Constants.REQUEST_SUCCESS
                        : Constants.REQUEST_FAILED);
            }
        });
    }

    /** Switches notifications (or indications, when that is all it offers) on for the characteristic. */
    @SuppressWarnings("deprecation")
    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        enqueue(mac, new Operation() {
            private boolean wroteDescriptor;

            @Override
            boolean start(BluetoothGatt gatt) {
                BluetoothGattCharacteristic ch = characteristic(gatt, service, character);
                if (ch == null || !gatt.setCharacteristicNotification(ch, true)) {
                    return false;
                }
                connections.get(mac).notifyResponses.put(service + "/" + character, response);
                BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CONFIG);
                if (descriptor == null) {
                    return true;
                }
                byte[] enable = (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
                wroteDescriptor = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return gatt.writeDescriptor(descriptor, enable) == BluetoothStatusCodes.SUCCESS;
                }
                descriptor.setValue(enable);
                return gatt.writeDescriptor(descriptor);
            }

            @Override
            boolean completesOnStart() {
                return !wroteDescriptor;
            }

            @Override
            void fail(int code) {
                response.onResponse(code);
            }

            @Override
            void succeedOnStart() {
                response.onResponse(Constants.REQUEST_SUCCESS);
            }

            @Override
            void onDescriptorWrite(int status) {
                response.onResponse(status == BluetoothGatt.GATT_SUCCESS ? Constants.REQUEST_SUCCESS
                        : Constants.REQUEST_FAILED);
            }
        });
    }

    private void enqueue(String mac, Operation operation) {
        Connection connection = connections.get(mac);
        if (connection == null || connection.state != BluetoothProfile.STATE_CONNECTED) {
            main.post(() -> operation.fail(Constants.REQUEST_FAILED));
            return;
        }
        connection.queue.add(operation);
        connection.runNext();
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, UUID service, UUID character) {
        BluetoothGattService s = gatt.getService(service);
        return s == null ? null : s.getCharacteristic(character);
    }

    private static BleGattProfile emptyProfile() {
        return new BleGattProfile(Collections.<BleGattService>emptyList());
    }

    private void notifyStatus(String mac, int state) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) {
            for (BleConnectStatusListener listener : new ArrayList<>(list)) {
                listener.onConnectStatusChanged(mac, state);
            }
        }
    }

    /** One GATT operation; the callbacks that do not concern it are ignored. */
    private abstract static class Operation {
        abstract boolean start(BluetoothGatt gatt);

        abstract void fail(int code);

        boolean completesOnStart() {
            return false;
        }

        void succeedOnStart() {
        }

        void onMtu(int mtu, int status) {
        }

        void onRead(UUID uuid, byte[] value, int status) {
        }

        void onWrite(UUID uuid, int status) {
        }

        void onDescriptorWrite(int status) {
        }
    }

    private final class Connection extends BluetoothGattCallback {
        final String mac;
        final BluetoothDevice device;
        final BleConnectOptions options;
        BleConnectResponse connectResponse;
        final ArrayDeque<Operation> queue = new ArrayDeque<>();
        final Map<String, BleNotifyResponse> notifyResponses = new HashMap<>();
        Operation current;
        BluetoothGatt gatt;
        BleGattProfile profile;
        int state = BluetoothProfile.STATE_DISCONNECTED;
        int connectAttempts;
        int discoverAttempts;
        private final Runnable connectTimeout = this::onConnectTimeout;
        private final Runnable discoverTimeout = this::onDiscoverTimeout;
        private final Runnable operationTimeout = () -> finishCurrent(Constants.REQUEST_TIMEDOUT);

        Connection(BluetoothDevice device, BleConnectOptions options, BleConnectResponse response) {
            this.mac = device.getAddress();
            this.device = device;
            this.options = options;
            this.connectResponse = response;
        }

        void startConnect() {
            setState(BluetoothProfile.STATE_CONNECTING);
            try {
                gatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE)
                        : device.connectGatt(context, false, this);
            } catch (SecurityException e) {
                gatt = null;
            }
            if (gatt == null) {
                failConnect();
                return;
            }
            main.postDelayed(connectTimeout, options.getConnectTimeout());
        }

        private void onConnectTimeout() {
            closeGatt();
            retryConnectOrFail();
        }

        private void retryConnectOrFail() {
            if (connectAttempts < options.getConnectRetry()) {
                connectAttempts++;
                startConnect();
            } else {
                failConnect();
            }
        }

        private void discover() {
            if (!gatt.discoverServices()) {
                onDiscoverTimeout();
                return;
            }
            main.postDelayed(discoverTimeout, options.getServiceDiscoverTimeout());
        }

        private void onDiscoverTimeout() {
            if (discoverAttempts < options.getServiceDiscoverRetry()) {
                discoverAttempts++;
                discover();
            } else {
                failConnect();
            }
        }

        private void failConnect() {
            BleConnectResponse response = connectResponse;
            connectResponse = null;
            close(true);
            if (response != null) {
                response.onResponse(Constants.REQUEST_FAILED, emptyProfile());
            }
        }

        void setState(int newState) {
            if (state != newState) {
                state = newState;
                notifyStatus(mac, newState);
            }
        }

        private void closeGatt() {
            if (gatt != null) {
                try {
                    gatt.disconnect();
                    gatt.close();
                } catch (SecurityException ignored) {
                    // permission withdrawn: the stack drops the link with the process
                }
                gatt = null;
            }
        }

        /** Ends the link; pending operations fail, and with report the connect response hears too. */
        void close(boolean report) {
            main.removeCallbacks(connectTimeout);
            main.removeCallbacks(discoverTimeout);
            main.removeCallbacks(operationTimeout);
            closeGatt();
            if (connections.get(mac) == this) {
                connections.remove(mac);
            }
            profile = null;
            List<Operation> pending = new ArrayList<>(queue);
            queue.clear();
            if (current != null) {
                pending.add(0, current);
                current = null;
            }
            setState(BluetoothProfile.STATE_DISCONNECTED);
            BleConnectResponse response = connectResponse;
            connectResponse = null;
            if (report) {
                for (Operation operation : pending) {
                    operation.fail(Constants.REQUEST_FAILED);
                }
                if (response != null) {
                    response.onResponse(Constants.REQUEST_FAILED, emptyProfile());
                }
            }
        }

        void runNext() {
            while (current == null && !queue.isEmpty() && gatt != null) {
                Operation operation = queue.poll();
                boolean started;
                try {
                    started = operation.start(gatt);
                } catch (SecurityException e) {
                    started = false;
                }
                if (!started) {
                    operation.fail(Constants.REQUEST_FAILED);
                } else if (operation.completesOnStart()) {
                    operation.succeedOnStart();
                } else {
                    current = operation;
                    main.postDelayed(operationTimeout, OPERATION_TIMEOUT_MS);
                }
            }
        }

        private void finishCurrent(int failureCode) {
            main.removeCallbacks(operationTimeout);
            Operation operation = current;
            current = null;
            if (operation != null && failureCode != Constants.REQUEST_SUCCESS) {
                operation.fail(failureCode);
            }
            runNext();
        }

        private boolean isCurrent(BluetoothGatt g) {
            return g == gatt && connections.get(mac) == this;
        }

        // BluetoothGattCallback runs on a binder thread: everything moves to the main thread.

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            main.post(() -> {
                if (!isCurrent(g)) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    main.removeCallbacks(connectTimeout);
                    setState(BluetoothProfile.STATE_CONNECTED);
                    discover();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (connectResponse != null && profile == null) {
                        main.removeCallbacks(connectTimeout);
                        main.removeCallbacks(discoverTimeout);
                        closeGatt();
                        retryConnectOrFail();
                    } else {
                        close(true);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            main.post(() -> {
                if (!isCurrent(g) || connectResponse == null) {
                    return;
                }
                main.removeCallbacks(discoverTimeout);
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    onDiscoverTimeout();
                    return;
                }
                List<BleGattService> services = new ArrayList<>();
                for (BluetoothGattService service : g.getServices()) {
                    List<BleGattCharacter> characters = new ArrayList<>();
                    for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                        characters.add(new BleGattCharacter(ch.getUuid(), ch.getProperties()));
                    }
                    services.add(new BleGattService(service.getUuid(), characters));
                }
                profile = new BleGattProfile(services);
                BleConnectResponse response = connectResponse;
                connectResponse = null;
                response.onResponse(Constants.REQUEST_SUCCESS, profile);
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            main.post(() -> {
                if (isCurrent(g) && current != null) {
                    current.onMtu(mtu, status);
                    finishCurrent(Constants.REQUEST_SUCCESS);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            main.post(() -> {
                if (isCurrent(g) && current != null) {
                    current.onRead(ch.getUuid(), value, status);
                    finishCurrent(Constants.REQUEST_SUCCESS);
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            onCharacteristicRead(g, ch, ch.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            main.post(() -> {
                if (isCurrent(g) && current != null) {
                    current.onWrite(ch.getUuid(), status);
                    finishCurrent(Constants.REQUEST_SUCCESS);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            main.post(() -> {
                if (isCurrent(g) && current != null) {
                    current.onDescriptorWrite(status);
                    finishCurrent(Constants.REQUEST_SUCCESS);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            UUID service = ch.getService().getUuid();
            UUID character = ch.getUuid();
            byte[] copy = value == null ? new byte[0] : value.clone();
            main.post(() -> {
                BleNotifyResponse response = isCurrent(g) ? notifyResponses.get(service + "/" + character) : null;
                if (response != null) {
                    response.onNotify(service, character, copy);
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            onCharacteristicChanged(g, ch, ch.getValue());
        }
    }
}
