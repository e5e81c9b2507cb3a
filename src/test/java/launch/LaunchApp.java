package launch;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import backend.StandInBackend;
import com.alibaba.sdk.android.push.MessageReceiver;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Starts the program under Robolectric (its host here): Robolectric creates the manifest's Application, then this
 * launches the LAUNCHER activity (or -Dlaunch.activity=...), follows each activity that the screen starts, prints the
 * screen (views with ids and texts) to target/launch/screen.txt and writes screen.png when the graphics mode is NATIVE.
 * It does the host's part, as a phone would: the manifest's content providers start; a bound service of the app is
 * created and hands its onBind binder to the connection; the phone is online on a Wi-Fi whose address and broadcast
 * address are loopback; a permission request waits for the next step; a finished screen leaves the stack, hands its
 * result to the one below, which resumes.
 * Besides the steps below: tap id:LIST#N (row N), type id:OUTER/INNER TEXT, allow, deny, wifi SSID (README tells each
 * step). When the app opens another app's screen (system settings), it stops until the next step brings the user back.
 * -Dlaunch.steps=FILE walks a job, one step a line:
 *   tap id:NAME | tap text:TEXT | type id:NAME TEXT | scroll id:LIST | hold id:NAME MS | back | wait MS | dump | shot NAME   (# starts a comment)
 * -Dlaunch.backend=stub points the app at the backend stand-in (BackendStart).
 * Run with: mvn -q test -Pstart [-Dlaunch.activity=...] [-Dlaunch.steps=...] [-Dlaunch.graphics=LEGACY] [-Dlaunch.qualifiers=zh-rCN]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = {LaunchApp.PhoneWifiManager.class, LaunchApp.PhoneWebView.class,
        LaunchApp.PhoneDownloadManager.class, LaunchApp.PhoneBluetoothAdapter.class})
public class LaunchApp {

    /** A phone's Wi-Fi scan ends with fresh results (Robolectric's broadcast leaves out EXTRA_RESULTS_UPDATED). */
    @Implements(WifiManager.class)
    public static class PhoneWifiManager extends ShadowWifiManager {
        @Implementation
        @Override
        protected boolean startScan() {
            new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true)));
            return true;
        }
    }

    /** A phone's download manager fetches each request's file to its destination, then broadcasts that it is done. */
    @Implements(android.app.DownloadManager.class)
    public static class PhoneDownloadManager extends org.robolectric.shadows.ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(android.app.DownloadManager.Request request) {
            long id = super.enqueue(request);
            ShadowRequest r = org.robolectric.shadow.api.Shadow.extract(request);
            new Thread(() -> {
                int status = android.app.DownloadManager.STATUS_SUCCESSFUL;
                try (java.io.InputStream in = new java.net.URL(r.getUri().toString()).openStream()) {
                    Files.copy(in, new File(r.getDestination().getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } catch (java.io.IOException e) {
                    status = android.app.DownloadManager.STATUS_FAILED;
                }
                int done = status;
                new Handler(Looper.getMainLooper()).post(() -> {
                    r.setStatus(done);
                    RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                            .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
                });
            }, "download-" + id).start();
            return id;
        }
    }

    /** A phone's Bluetooth discovery hears the devices in range (named by a bluetooth step). */
    @Implements(BluetoothAdapter.class)
    public static class PhoneBluetoothAdapter extends ShadowBluetoothAdapter {
        static final List<String> inRange = new ArrayList<>();

        @Implementation
        @Override
        protected boolean startDiscovery() {
            boolean started = super.startDiscovery();
            for (int i = 0; i < inRange.size(); i++) {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(String.format("02:00:00:00:01:%02X", i));
                shadowOf(device).setName(inRange.get(i));
                new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(new Intent(
                        BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -40)));
            }
            return started;
        }
    }

    /** A phone's web view takes the frame its parent lays out (Robolectric's web view provider keeps none). */
    @Implements(WebView.class)
    public static class PhoneWebView extends ShadowWebView {
        @RealObject private WebView real;

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            return reflector(ViewFrame.class, real).setFrame(left, top, right, bottom);
        }

        /** No page runs here (no web engine): a script's value comes back as a blank page's, null. */
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue("null"));
        }
    }

    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    private static final Pattern ROW = Pattern.compile("(id:.+)#(\\d+)(?:/(\\w+))?"); // LIST#N, or LIST#N/INNER: a view in row N
    private final File out = new File(System.getProperty("launch.out", "target/launch"));
    private ActivityController<? extends Activity> current;
    /** The screens below the current one, the nearest first. */
    private final ArrayDeque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
    /** How each screen was started: the request code says whether its caller waits for a result. */
    private final Map<Activity, ShadowActivity.IntentForResult> startedBy = new HashMap<>();
    private ShadowActivity.PermissionsRequest answered;
    private boolean allowNext = true;
    /** The permissions the user refused; on the app's page of the system settings the user allows them. */
    private final Set<String> refused = new LinkedHashSet<>();
    /** The screen of another app (system settings) that the app opened and the user is on, or null. */
    private ShadowActivity.IntentForResult away;

    /** The backend stand-in, when the start was asked for one. */
    private StandInBackend backend;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        String qualifiers = System.getProperty("launch.qualifiers", ""); // e.g. zh-rCN: start under that locale
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers("+" + qualifiers);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        backend = BackendStart.start(app);
        String cls = System.getProperty("launch.activity", "");
        Intent intent;
        if (cls.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) throw new AssertionError("no LAUNCHER activity in the manifest of " + app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, cls);
        }
        host(app);
        launch(intent, null);
        followStarted();
        String steps = System.getProperty("launch.steps", "");
        if (!steps.isEmpty()) {
            for (String line : Files.readAllLines(new File(steps).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (current == null) break;
                System.out.println("> " + line);
                try {
                    step(line);
                    followStarted();
                } catch (Throwable e) {
                    System.out.println("Step failed: " + line + ": " + e);
                    print("screen");
                    throw e;
                }
            }
        }
        if (current == null) System.out.println("The app closed its last screen: the phone shows its home screen");
        else print("screen");
    }

    /**
     * The phone's part: real bound services, a Wi-Fi network that is online. The app's content providers are already
     * created, before the Application's onCreate as on a phone, by the test Application (TestBriroLinApplication).
     */
    private static void host(Application app) throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        microphone();
        // The phone's player takes each sound it is handed (Robolectric's plays it for its default second).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        WifiManager wm = app.getSystemService(WifiManager.class);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeWiFi"); // getSSID quotes it, as on a phone
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setFrequency(2437);
        shadowOf(wm).setConnectionInfo(info);
        ScanResult ap = new ScanResult();
        ap.SSID = "HomeWiFi";
        ap.BSSID = "02:00:00:00:00:01";
        ap.capabilities = "[WPA2-PSK-CCMP][ESS]";
        ap.frequency = 2437;
        ap.level = -50;
        shadowOf(wm).setScanResults(Collections.singletonList(ap));
        // DhcpInfo holds addresses first octet in the low byte: 127.0.0.1 with netmask 255.255.255.255, so the
        // subnet's broadcast address is 127.0.0.1 too and a LAN search stays on this machine.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0xffffffff;
        shadowOf(wm).setDhcpInfo(dhcp);
        // The manifest's broadcast receivers get the broadcasts their filters match, as the system delivers them.
        for (android.content.pm.ActivityInfo r : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
            for (android.content.IntentFilter f : shadowOf(app.getPackageManager()).getIntentFiltersForReceiver(new android.content.ComponentName(app, r.name))) {
                app.registerReceiver((android.content.BroadcastReceiver) Class.forName(r.name).getDeclaredConstructor().newInstance(), f, Context.RECEIVER_NOT_EXPORTED);
            }
        }
    }

    private void launch(Intent intent, ShadowActivity.IntentForResult request) {
        String cls = intent.getComponent().getClassName();
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(cls).asSubclass(Activity.class);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            throw new AssertionError("could not launch " + cls + ": the class is not in the build (" + e + ")", e);
        }
        System.out.println("Launching " + cls);
        List<Activity> cleared = new ArrayList<>();
        if (current != null) {
            List<ActivityController<? extends Activity>> stack = new ArrayList<>(below);
            stack.add(0, current);
            int top = -1;
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) top = stack.size() - 1;
            else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = stack.size() - 1; i >= 0; i--) if (stack.get(i).get().getClass() == activityClass) top = i;
            }
            for (int i = 0; i <= top; i++) cleared.add(stack.get(i).get());
            current.pause();
            below.push(current);
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(activityClass, intent).setup().visible();
        if (current != null) current.stop();
        current = next;
        if (request != null) startedBy.put(next.get(), request);
        for (Activity a : cleared) a.finish();
        idle();
    }

    /**
     * As the system would: goes on to each activity that the screens started (the last started on top) and drops
     * each finished screen (its result goes to the one below, which resumes).
     */
    private final Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new HashMap<>();

    private void followStarted() {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 10 && current != null; i++) {
            idle();
            boolean changed = false;
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
                shadowOf(app).getNextStartedActivity();
                started.add(0, r);
            }
            for (ShadowActivity.IntentForResult r : started) {
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(r.intent.getAction())) continue; // its dialog: see answerPermission
                android.content.pm.ResolveInfo own = r.intent.getComponent() == null ? app.getPackageManager().resolveActivity(r.intent, 0) : null;
                if (own != null && app.getPackageName().equals(own.activityInfo.packageName)) r.intent.setClassName(app, own.activityInfo.name); // the app's own action
                if (r.intent.getComponent() == null || !app.getPackageName().equals(r.intent.getComponent().getPackageName())) {
                    leave(r);
                } else {
                    launch(r.intent, r);
                }
                changed = true;
            }
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; changed = true) { // as the system: one
                String name = service.getComponent().getClassName(); // instance a service, made at its first start
                if (!services.containsKey(name)) {
                    System.out.println("Starts service " + name);
                    try {
                        services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), service).create());
                    } catch (ClassNotFoundException e) {
                        throw new AssertionError(e);
                    }
                }
                services.get(name).withIntent(service).startCommand(0, services.size());
            }
            changed |= dropFinished();
            if (!changed) return;
        }
    }

    /**
     * Another app opens over this one, which pauses and stops until the user comes back (the next step but wait, wifi,
     * dump and shot). On the app's own page of the system settings the user allows what they refused before.
     */
    private void leave(ShadowActivity.IntentForResult r) {
        System.out.println("Leaves the app (another app would open): " + r.intent);
        Application app = RuntimeEnvironment.getApplication();
        String action = r.intent.getAction() == null ? "" : r.intent.getAction();
        String pkg = r.intent.getData() != null ? r.intent.getData().getSchemeSpecificPart() : r.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE);
        if (action.startsWith("android.settings.") && app.getPackageName().equals(pkg) && !refused.isEmpty()) {
            shadowOf(app).grantPermissions(refused.toArray(new String[0]));
            System.out.println("In the app's settings the user allows " + String.join(", ", refused));
            refused.clear();
        }
        if (away == null) current.pause().stop();
        away = r;
    }

    /** The user leaves the other app: this one comes back to the front (a result, if it waited for one, is none). */
    private void comeBack() {
        current.restart();
        if (away.requestCode >= 0) shadowOf(current.get()).receiveResult(away.intent, Activity.RESULT_CANCELED, null);
        away = null;
        current.resume();
        System.out.println("Back to the app: " + current.get().getClass().getName());
    }

    /**
     * The user joins the Wi-Fi network SSID in the phone's settings (an open one, a camera's hotspot, comes into range
     * if the scan does not have it); the phone stays on loopback.
     */
    private void joinWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wm = app.getSystemService(WifiManager.class);
        List<ScanResult> scan = new ArrayList<>(wm.getScanResults());
        if (scan.stream().noneMatch(ap -> ap.SSID.equals(ssid))) {
            ScanResult ap = new ScanResult();
            ap.SSID = ssid;
            ap.BSSID = String.format("02:00:00:00:%02x:%02x", scan.size() / 256, scan.size() % 256);
            ap.capabilities = "[ESS]";
            ap.frequency = 2437;
            ap.level = -40;
            scan.add(ap);
            shadowOf(wm).setScanResults(scan);
        }
        WifiInfo info = wm.getConnectionInfo();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        NetworkInfo wifi = app.getSystemService(ConnectivityManager.class).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        System.out.println("The phone is on the Wi-Fi " + ssid);
    }

    /**
     * WeChat's part: with no code, WeChat is installed on the phone; with CODE, the user allowed the app's login in
     * WeChat, which answers it (SendAuth.Resp, through the SDK's own message) at the app's wxapi.WXEntryActivity.
     */
    private void wechat(String code) {
        Application app = RuntimeEnvironment.getApplication();
        if (code == null) {
            android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
            weChat.packageName = "com.tencent.mm";
            weChat.applicationInfo = new android.content.pm.ApplicationInfo();
            weChat.applicationInfo.packageName = weChat.packageName;
            weChat.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature(new byte[]{1})}; // not WeChat's own
            shadowOf(app.getPackageManager()).installPackage(weChat);
            System.out.println("WeChat is installed on the phone");
            return;
        }
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp answer = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        answer.code = code;
        answer.state = "wechat_sdk_fth";
        android.os.Bundle bundle = new android.os.Bundle();
        answer.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        com.tencent.mm.opensdk.channel.MMessageActV2.Args args = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        com.tencent.mm.opensdk.channel.MMessageActV2.send(app, args);
        System.out.println("WeChat answers the login with the code " + code);
    }

    private boolean dropFinished() {
        boolean changed = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(below)) {
            if (c.get().isFinishing()) {
                below.remove(c);
                c.destroy();
                changed = true;
            }
        }
        // A screen that started another as it finished (a launcher) hands over to it first, as Android does.
        while (current != null && current.get().isFinishing()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
            ActivityController<? extends Activity> done = current;
            done.pause();
            current = below.poll();
            ShadowActivity.IntentForResult r = startedBy.remove(done.get());
            if (current != null) {
                current.restart();
                String result = "";
                if (r != null && r.requestCode >= 0) {
                    Intent data = shadowOf(done.get()).getResultIntent();
                    int code = shadowOf(done.get()).getResultCode();
                    shadowOf(current.get()).receiveResult(r.intent, code, data);
                    result = " with result " + code + (data == null ? "" : " " + data + " " + data.getExtras());
                }
                current.resume();
                System.out.println("Back to " + current.get().getClass().getName() + result);
            }
            done.stop().destroy();
            changed = true;
        }
        return changed;
    }

    /** A finger held on the view: down, MS of real time while the screen runs (as in wait), then up. */
    private void hold(String what, long ms) throws Exception {
        View v = usable(find(what), what);
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        step("wait " + ms);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The phone's microphone: a read waits for the time its samples cover (as the hardware fills them) and gets a
     * quiet 440 Hz tone; Robolectric's own answers each read at once, which floods the screen with audio.
     */
    private static void microphone() {
        org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            private long played;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                short[] samples = new short[size / 2];
                readInShortArray(samples, 0, samples.length, blocking);
                for (int i = 0; i < samples.length; i++) {
                    data[offset + 2 * i] = (byte) samples[i];
                    data[offset + 2 * i + 1] = (byte) (samples[i] >> 8);
                }
                return samples.length * 2;
            }

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int rate = record.getSampleRate() * record.getChannelCount();
                for (int i = 0; i < size; i++) data[offset + i] = (short) (2000 * Math.sin(2 * Math.PI * 440 * (played + i) / rate));
                played += size;
                try {
                    Thread.sleep(size * 1000L / rate);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** The current screen's permission request that waits for the user (the system's dialog), or null. */
    private ShadowActivity.PermissionsRequest pendingPermission() {
        ShadowActivity.PermissionsRequest r = shadowOf(current.get()).getLastRequestedPermission();
        return r == answered ? null : r;
    }

    /** Answers the waiting permission request: allow, unless a deny step answers it or came before it. */
    private void answerPermission() {
        Activity a = current.get();
        ShadowActivity.PermissionsRequest r = pendingPermission();
        if (r == null) return;
        answered = r;
        Application app = RuntimeEnvironment.getApplication();
        if (allowNext) shadowOf(app).grantPermissions(r.requestedPermissions);
        else shadowOf(app).denyPermissions(r.requestedPermissions);
        if (!allowNext) refused.addAll(Arrays.asList(r.requestedPermissions));
        System.out.println((allowNext ? "Allowed " : "Denied ") + String.join(", ", r.requestedPermissions));
        allowNext = true;
        int[] results = new int[r.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) results[i] = a.checkSelfPermission(r.requestedPermissions[i]);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void step(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        if (away != null && !w[0].matches("wait|wifi|bluetooth|dump|shot")) {
            comeBack();
            if (w[0].equals("back")) return;
        }
        if (w[0].equals("allow") || w[0].equals("deny")) allowNext = w[0].equals("allow");
        if (!w[0].matches("dump|shot|wifi|bluetooth")) answerPermission();
        switch (w[0]) {
            case "tap": case "press": tap(w[1] + (w.length > 2 ? " " + w[2] : ""), w[0].equals("press")); break;
            case "type": {
                View v = find(w[1]);
                if (!(v instanceof TextView) && first(v, x -> x instanceof EditText) != null) v = first(v, x -> x instanceof EditText);
                if (!(v instanceof TextView)) throw new AssertionError("cannot type into " + w[1] + ": it is a " + v.getClass().getName());
                usable(v, w[1], false).requestFocus(); // an input is reached by focus too (the keyboard's Next)
                ((TextView) v).setText(w.length > 2 ? w[2] : "");
                break;
            }
            case "back": back(); break;
            case "ime": { // the keyboard's action key (Search, Done, Go ...) on the input NAME
                TextView input = (TextView) usable(find(w[1]), w[1], false);
                input.onEditorAction(input.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
                break;
            }
            case "wait": pass(Long.parseLong(w[1])); break;
            case "scroll": scroll(w[1]); break;
            case "allow": case "deny": break;
            case "hold": hold(w[1], Long.parseLong(w[2])); break;
            case "wifi": joinWifi(line.substring(5).trim()); break;
            case "bluetooth": { // the user switches Bluetooth on in the phone's settings; the devices NAME ... are in range
                PhoneBluetoothAdapter.inRange.addAll(Arrays.asList(line.substring(9).trim().split("\\s+")));
                PhoneBluetoothAdapter.inRange.remove("");
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                        .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
                System.out.println("Bluetooth is on" + (PhoneBluetoothAdapter.inRange.isEmpty() ? "" : "; in range: " + PhoneBluetoothAdapter.inRange));
                break;
            }
            case "dump": System.out.println(dumpScreen()); break;
            case "shot": shot(w[1]); break;
            case "expire": backend.endSessions(); break;
            case "push": push(Integer.parseInt(w[1])); break;
            case "js": js(w[1], w.length > 2 ? w[2] : null); break;
            case "wechat": wechat(w.length > 1 ? w[1] : null); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
        idle();
    }

    /** Lets MS milliseconds of real time pass while the main looper runs. */
    private void pass(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Each frame draws the windows, as a phone's display does: views that move by computeScroll (a
            // drawer, a pager) settle only while drawn, and Robolectric's frames draw none.
            if (current != null) for (View r : windows()) r.draw(new Picture().beginRecording(r.getWidth() + 1, r.getHeight() + 1));
            followStarted();
        }
    }

    /**
     * A finger scrolls the list to its end: it drags upwards over the list (from 80% to 20% of its height, into its
     * window, so the list and what holds it read the touches) until the list can scroll no further, then drags once
     * more at the end (a pull up). The list's scroll listeners run as on a phone.
     */
    private void scroll(String what) throws InterruptedException {
        View list = usable(find(what), what);
        View root = list.getRootView(), scroller = scrollerIn(list); // a pull-to-load wrapper scrolls the list it holds
        for (int drags = 1; drags <= 100; drags++) {
            boolean atEnd = !scroller.canScrollVertically(1);
            int[] at = new int[2];
            list.getLocationInWindow(at);
            float x = at[0] + list.getWidth() / 2f, from = at[1] + list.getHeight() * 0.8f, to = at[1] + list.getHeight() * 0.2f;
            long down = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int i = 1; i <= 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the finger rests before it lifts
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, to, 0));
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
            pass(300);
            if (atEnd) {
                System.out.println("Scrolled " + what + " to its end (" + drags + " drags)");
                return;
            }
        }
        throw new AssertionError("cannot scroll " + what + " to its end in 100 drags");
    }

    private static View scrollerIn(View view) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView || view instanceof android.widget.AbsListView
                || view instanceof android.widget.ScrollView || view instanceof androidx.core.widget.NestedScrollView
                || !(view instanceof ViewGroup)) return view;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View inner = scrollerIn(((ViewGroup) view).getChildAt(i));
            if (inner != ((ViewGroup) view).getChildAt(i) || inner.canScrollVertically(1) || inner.canScrollVertically(-1)) return inner;
        }
        return view;
    }

    /**
     * The push service's part (Aliyun's channel, which the app picks here): event N of the backend stand-in's list comes
     * as a notification to the app's registered receiver, then the user taps the notification.
     */
    private void push(int n) {
        if (backend == null) throw new IllegalStateException("push needs -Dlaunch.backend=stub");
        Application app = RuntimeEnvironment.getApplication();
        com.google.gson.JsonObject event = backend.push(n);
        android.os.Bundle extras = new android.os.Bundle();
        for (String key : event.keySet()) extras.putString(key, event.get(key).getAsString());
        String title = event.get("tag_name").getAsString(), summary = event.get("message").getAsString();
        Intent notification = new Intent(MessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(MessageReceiver.EXTRA_TITLE, title).putExtra(MessageReceiver.EXTRA_SUMMARY, summary);
        app.sendBroadcast(new Intent(notification).putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_NOTIFICATION)
                .putExtra(MessageReceiver.EXTRA_EXTRA_MAP, extras));
        idle();
        System.out.println("A notification shows \"" + title + ": " + summary + "\"; the user taps it");
        app.sendBroadcast(notification.putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_OPENED)
                .putExtra(MessageReceiver.EXTRA_EXTRA_MAP, event.toString()));
    }

    /**
     * The page script's part: it calls METHOD of the object the app registered as NAME on the shown web view
     * (addJavascriptInterface), with the argument if one is given, on a thread of its own as a web engine's bridge
     * does; what the method returns is printed. "location URL" is the script's navigation to URL.
     */
    private void js(String nameDotMethod, String argument) throws Exception {
        View web = null;
        for (View root : windows()) if (web == null) web = first(root, x -> x instanceof WebView);
        if (web == null) throw new AssertionError("no web view on " + current.get().getClass().getName());
        if (nameDotMethod.equals("location")) { // the script navigates: the app's client may take the address over
            boolean taken = shadowOf((WebView) web).getWebViewClient().shouldOverrideUrlLoading((WebView) web, argument);
            System.out.println("js location " + argument + (taken ? ": taken over by the app" : ": loaded by the web view"));
            if (!taken) ((WebView) web).loadUrl(argument);
            return;
        }
        String[] nm = nameDotMethod.split("\\.", 2);
        Object bridge = shadowOf((WebView) web).getJavascriptInterface(nm[0]);
        if (bridge == null) throw new AssertionError("the web view has no script interface " + nm[0]);
        Object[] args = argument == null ? new Object[0] : new Object[] {argument};
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (!m.getName().equals(nm[1]) || m.getParameterCount() != args.length
                    || !m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) continue;
            Object[] result = new Object[1];
            Thread bridgeThread = new Thread(() -> {
                try {
                    result[0] = m.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    result[0] = e.getCause();
                }
            }, "JavaBridge");
            bridgeThread.start();
            bridgeThread.join();
            System.out.println("js " + nameDotMethod + " returned " + result[0]);
            if (result[0] instanceof Throwable) ((Throwable) result[0]).printStackTrace(System.out);
            return;
        }
        throw new AssertionError(nm[0] + " has no script method " + nm[1] + " taking " + args.length + " argument(s)");
    }

    /** Taps (or long-presses) as a finger would: the view (or the clickable view that holds it), or row N of a list. */
    private void tap(String what, boolean press) {
        Matcher m = ROW.matcher(what);
        View v = find(m.matches() ? m.group(1) : what);
        usable(v, what);
        Predicate<View> takes = press ? View::isLongClickable : View::isClickable;
        if (!m.matches()) {
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : "";
            if (!press && text instanceof android.text.Spanned && !v.hasOnClickListeners()) { // a finger on the link that holds TEXT (id: its first)
                android.text.Spanned spanned = (android.text.Spanned) text;
                for (android.text.style.ClickableSpan link : spanned.getSpans(0, text.length(), android.text.style.ClickableSpan.class)) {
                    if (!what.startsWith("text:") || text.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)).toString().contains(what.substring(5))) {
                        link.onClick(v);
                        return;
                    }
                }
            }
            View target = v;
            while (!takes.test(target) && target.getParent() instanceof View) target = (View) target.getParent();
            target = usable(takes.test(target) ? target : v, what);
            if (!press && !target.isClickable() && !target.hasOnClickListeners()) {
                // A view that reads the finger itself (a hidden tap target): it gets the touch, as on a phone.
                long t = SystemClock.uptimeMillis();
                float x = target.getWidth() / 2f, y = target.getHeight() / 2f;
                target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
            if (press) target.performLongClick(); else target.performClick();
            return;
        }
        int n = Integer.parseInt(m.group(2));
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            list.scrollToPosition(n);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(n);
            if (row == null) throw new AssertionError("cannot tap " + what + ": the list has no row " + n);
            View target = m.group(3) == null ? row.itemView
                    : row.itemView.findViewById(v.getResources().getIdentifier(m.group(3), "id", v.getContext().getPackageName()));
            if (target == null) throw new AssertionError("cannot tap " + what + ": row " + n + " has no " + m.group(3));
            if (!takes.test(target)) target = first(target, takes);
            target = usable(target == null ? row.itemView : target, what);
            if (press) target.performLongClick(); else target.performClick();
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            if (list.getAdapter() == null || n >= list.getAdapter().getCount()) {
                throw new AssertionError("cannot tap " + what + ": the list has no row " + n);
            }
            list.setSelection(n);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View row = list.getChildAt(n - list.getFirstVisiblePosition());
            if (!press) list.performItemClick(row, n, list.getItemIdAtPosition(n));
            else if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, row, n, list.getItemIdAtPosition(n));
        } else {
            throw new AssertionError("cannot tap " + what + ": " + v.getClass().getName() + " is not a list");
        }
    }

    /** The first shown view in the tree that is such, or null. */
    private static View first(View v, Predicate<View> such) {
        if (such.test(v) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = first(((ViewGroup) v).getChildAt(i), such);
                if (c != null) return c;
            }
        }
        return null;
    }

    private static View usable(View v, String what) {
        return usable(v, what, true);
    }

    /** A finger reaches only a view that is shown, enabled and, to touch it, has a size. */
    private static View usable(View v, String what, boolean touched) {
        if (!v.isShown()) throw new AssertionError("refused: " + what + " is hidden");
        if (touched && (v.getWidth() == 0 || v.getHeight() == 0)) throw new AssertionError("refused: " + what + " has no size");
        if (!v.isEnabled()) throw new AssertionError("refused: " + what + " is disabled");
        return v;
    }

    /** As the back key: it closes the popup or dialog on top, else goes to the screen. */
    private void back() {
        PopupWindow popup = popup();
        if (popup != null && popup.isFocusable()) {
            popup.dismiss();
            return;
        }
        List<Dialog> dialogs = dialogs();
        if (!dialogs.isEmpty()) dialogs.get(0).onBackPressed();
        else current.get().onBackPressed();
    }

    private PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() && p.getContentView() != null && onScreen(p.getContentView().getContext()) ? p : null;
    }

    /** The open dialogs (dialog fragments' too) of the current screen, the latest first. */
    private List<Dialog> dialogs() {
        List<Dialog> open = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && onScreen(d.getContext()) && !open.contains(d)) open.add(0, d);
        }
        return open;
    }

    /** Whether a window of this context shows over the current screen (an activity's window shows with it). */
    private boolean onScreen(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return !(c instanceof Activity) || c == current.get();
    }

    /** The windows a finger can reach, the top one first: the popup, the dialogs, then the screen. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = popup();
        if (popup != null) roots.add(popup.getContentView());
        for (Dialog d : dialogs()) roots.add(d.getWindow().getDecorView());
        roots.add(current.get().getWindow().getDecorView());
        return roots;
    }

    /** id:NAME (id:OUTER/INNER for a view inside a compound view) or text:TEXT, in the top window that has it. */
    private View find(String what) {
        Activity a = current.get();
        PopupWindow popup = popup();
        boolean covered = false;
        for (View root : windows()) {
            View v = root;
            if (what.startsWith("id:")) {
                for (String name : what.substring(3).split("/")) {
                    View inner = null;
                    for (String pkg : new String[] {a.getPackageName(), "android"}) { // the app's ids, then the system's
                        int id = a.getResources().getIdentifier(name, "id", pkg);
                        if (inner == null && id != 0 && v != null) inner = v.findViewById(id);
                    }
                    v = inner;
                }
            } else if (what.startsWith("text:")) {
                ArrayList<View> list = new ArrayList<>();
                root.findViewsWithText(list, what.substring(5), View.FIND_VIEWS_WITH_TEXT);
                v = list.isEmpty() ? null : list.get(0);
            } else {
                throw new IllegalArgumentException("a view is named id:NAME or text:TEXT, not " + what);
            }
            if (v != null && covered) throw new AssertionError("refused: " + what + " is under an open dialog");
            if (v != null) return v;
            covered |= popup == null || root != popup.getContentView() || popup.isFocusable();
        }
        throw new AssertionError("no view " + what + " on " + a.getClass().getName() + " or its dialogs");
    }

    private String dumpScreen() {
        Activity a = current.get();
        StringBuilder sb = new StringBuilder();
        sb.append("Activity: ").append(a.getClass().getName()).append('\n');
        sb.append("Title: ").append(a.getTitle()).append('\n');
        dump(a.getWindow().getDecorView(), 0, sb);
        ShadowActivity.PermissionsRequest asked = pendingPermission();
        if (asked != null) {
            sb.append("Permission dialog: ").append(String.join(", ", asked.requestedPermissions))
              .append(" (the next step answers it: ").append(allowNext ? "allow" : "deny").append(")\n");
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            sb.append("Toast (latest of ").append(ShadowToast.shownToastCount()).append("): \"")
              .append(ShadowToast.getTextOfLatestToast()).append("\"\n");
            if (toast.getView() != null) dump(toast.getView(), 1, sb);
        }
        for (Dialog d : dialogs()) {
            sb.append("Dialog: ").append(d.getClass().getName()).append('\n');
            dump(d.getWindow().getDecorView(), 1, sb);
        }
        PopupWindow popup = popup();
        if (popup != null) {
            sb.append("Popup window:\n");
            dump(popup.getContentView(), 1, sb);
        }
        return sb.toString();
    }

    private void print(String name) throws Exception {
        String screen = dumpScreen();
        System.out.println(screen);
        try (PrintStream ps = new PrintStream(new File(out, name + ".txt"), "UTF-8")) { ps.print(screen); }
        shot(name);
    }

    private void shot(String name) throws Exception {
        View root = current.get().getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("No screenshot: graphics mode is not NATIVE");
        } else if (w > 0 && h > 0) {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(out, name + ".png");
            try (OutputStream os = new FileOutputStream(png)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, os); }
            System.out.println("Screenshot: " + png.getAbsolutePath() + " (" + w + "x" + h + ")");
        } else {
            System.out.println("No screenshot: the window has size " + w + "x" + h);
        }
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try { sb.append(" #").append(v.getResources().getResourceEntryName(v.getId())); }
            catch (Resources.NotFoundException e) { sb.append(" #0x").append(Integer.toHexString(v.getId())); }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        if (!v.isEnabled()) sb.append(" (disabled)");
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }
}
