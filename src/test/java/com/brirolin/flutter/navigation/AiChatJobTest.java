package com.brirolin.flutter.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brirolin.flutter.engine.FeatureFlutterEngineManager;
import com.brirolin.flutter.page.FlutterMainFragment;
import com.norrator.icam365.LoopbackBackend;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.bean.DeviceItem;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The AI chat tab: the chat page mounts once in the host's container, only the latest owner may drop the device list provider, an AI search reads the account's devices and a cleared session drops them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AiChatJobTest {

    private static ChatDeviceListProvider provider() {
        return new ChatDeviceListProvider() {
            @NotNull @Override public Observable<ChatDeviceListSnapshot> getDeviceList(boolean isRefresh) { return Observable.empty(); }
            @NotNull @Override public Observable<ChatDeviceListSnapshot> getNextDeviceListPage() { return Observable.empty(); }
            @Override public void updateDevice(@NotNull DeviceItem deviceItem) { }
            @Override public void removeDevice(@NotNull String uuid) { }
        };
    }

    @Test
    public void chatPageMountsOnceInTheHostContainer() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(0x7f0a7777);
        host.setContentView(container);

        assertTrue(FeatureFlutterNavigator.showChatFragment(host.getSupportFragmentManager(), container, host, host));
        Fragment chat = host.getSupportFragmentManager().findFragmentByTag("flutter_chat_fragment");
        assertTrue(chat instanceof FlutterMainFragment);
        assertNotNull(chat.getView());
        assertTrue(FeatureFlutterNavigator.showChatFragment(host.getSupportFragmentManager(), container, host, host));
        assertSame(chat, host.getSupportFragmentManager().findFragmentByTag("flutter_chat_fragment"));
    }

    @Test
    public void onlyTheLatestOwnerDropsTheDeviceListProvider() {
        Object home = new Object();
        Object settings = new Object();
        ChatDeviceListProvider second = provider();
        FeatureFlutterNavigator.registerChatDeviceListProvider(home, provider());
        FeatureFlutterNavigator.registerChatDeviceListProvider(settings, second);
        FeatureFlutterNavigator.unregisterChatDeviceListProvider(home);
        assertSame(second, FeatureFlutterNavigator.INSTANCE.currentChatDeviceListProvider());
        FeatureFlutterNavigator.unregisterChatDeviceListProvider(settings);
        assertTrue(FeatureFlutterNavigator.INSTANCE.currentChatDeviceListProvider() == null);
    }

    @Test
    public void theChatPageOpensTheDeviceListFromItsHostScreen() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FeatureFlutterNavigator.attachHostActivity(host);
        List<String> answers = new ArrayList<>();
        // The chat engine's channels work with the application context; the page's call comes from Dart.
        FeatureFlutterEngineManager.INSTANCE.getOrCreateChatEngine(RuntimeEnvironment.getApplication()).getDartExecutor()
                .dispatchMethodCall("router", new MethodCall("openDeviceList", null), new MethodChannel.Result() {
                    @Override public void success(Object result) { answers.add("success"); }
                    @Override public void error(String errorCode, String errorMessage, Object errorDetails) { answers.add(errorCode); }
                    @Override public void notImplemented() { answers.add("notImplemented"); }
                });
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("success"), answers);
    }

    private static MethodChannel.Result answersTo(List<String> answers) {
        return new MethodChannel.Result() {
            @Override public void success(Object result) { answers.add("success"); }
            @Override public void error(String errorCode, String errorMessage, Object errorDetails) { answers.add(errorCode); }
            @Override public void notImplemented() { answers.add("notImplemented"); }
        };
    }

    @Test
    public void anAiSearchWithNoCachedListSearchesTheAccountsDevices() throws Exception {
        FeatureFlutterEngineManager.INSTANCE.clearChatCache();
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            backend.answer("/v2/device/list", "{\"ok\":1,\"code\":200,\"data\":{\"total\":1,\"list\":[{\"id\":1,\"uuid\":\"cam0\"}]}}")
                    .answer("/v2/app/get-device-service", "{\"ok\":1,\"code\":200,\"data\":{\"cam0\":{\"icon_entrance_list\":["
                            + "{\"service_type\":\"CLOUD_SERVICE_AI_SUMMARY\",\"service_status\":\"normal\"}]}}}");
            TGApplicationBase.init(RuntimeEnvironment.getApplication());
            TGApplicationBase.getInstance().putGlobalObject("TGApp_token", "token"); // signed in: the location query runs
            List<String> answers = new ArrayList<>();
            FeatureFlutterEngineManager.INSTANCE.getOrCreateChatEngine(RuntimeEnvironment.getApplication()).getDartExecutor()
                    .dispatchMethodCall("chat_host", new MethodCall("searchAiEvents", Map.of("input", "a cat at the door")), answersTo(answers));
            assertTrue(LoopbackBackend.awaitMain(() -> !answers.isEmpty()));
            assertTrue(String.valueOf(backend.lastBody("/app/ai/search/chat")).contains("cam0"));
        }
    }

    @Test
    public void aChatSessionClearedByTheChatPageDropsTheCachedDevices() {
        DeviceItem camera = new DeviceItem();
        camera.uuid = "cam0";
        FeatureFlutterEngineManager.INSTANCE.setLatestChatDevicesSnapshot$icam365(List.of(camera));
        DartExecutor clearing = new DartExecutor() {
            @Override public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) { result.success(null); }
        };
        FlutterEngineCache.getInstance().put("feature_flutter_chat_engine", new FlutterEngine(RuntimeEnvironment.getApplication(), null, false) {
            @Override public DartExecutor getDartExecutor() { return clearing; }
        });
        try {
            FeatureFlutterEngineManager.clearChatLocalSessionAndCache();
            assertTrue(FeatureFlutterEngineManager.INSTANCE.getLatestChatDevicesSnapshot$icam365().isEmpty());
        } finally {
            FeatureFlutterEngineManager.INSTANCE.clearChatCache();
        }
    }
}
