package com.brirolin.flutter.navigation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brirolin.flutter.page.FlutterMainFragment;
import com.tg.data.bean.DeviceItem;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The AI chat tab: the chat page mounts once in the host's container, and only the latest owner may drop the device list provider. */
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
}
