package com.tg.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.tg.app.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** A web page screen loads its URL under its title; the page's "android" bridge sets the title and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {

    @Test
    public void pageLoadsAndItsBridgeSetsTheTitleAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("key_weburl", "https://help.example/faq")
                .putExtra("key_title", "Help");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        TextView title = activity.findViewById(R.id.device_name);
        ShadowWebView shadow = shadowOf(web);
        assertTrue(shadow.getLastLoadedUrl().startsWith("https://help.example/faq"));
        assertEquals("Help", title.getText().toString());

        WebViewHelper.JsBridge bridge = (WebViewHelper.JsBridge) shadow.getJavascriptInterface("android");
        bridge.jsCallFunc("{\"funcName\":\"setTitle\",\"param\":\"Orders\"}");
        bridge.jsCallFunc("not json");
        ShadowLooper.idleMainLooper();
        assertEquals("Orders", title.getText().toString());
        assertFalse(activity.isFinishing());

        bridge.closeWebview();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBackButtonCallWithoutItsFlagLeavesThePageAsItIs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("key_weburl", "https://help.example/faq")
                .putExtra("key_title", "Help");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebViewHelper.JsBridge bridge = (WebViewHelper.JsBridge) shadowOf((WebView) activity.findViewById(R.id.webview))
                .getJavascriptInterface("android");

        bridge.jsCallFunc("{\"funcName\":\"setBackButton\",\"param\":{}}");
        bridge.jsCallFunc("{\"funcName\":\"setCloseButton\",\"param\":{}}");
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPageOpeningAnAppPageWithoutAPayloadLeavesThePageAsItIs() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("key_weburl", "https://help.example/faq")
                .putExtra("key_title", "Help");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebViewHelper.JsBridge bridge = (WebViewHelper.JsBridge) shadowOf((WebView) activity.findViewById(R.id.webview))
                .getJavascriptInterface("android");

        bridge.jsCallFunc("{\"funcName\":\"goToAppPage\",\"param\":{\"pageName\":\"CloudPlayBackPage\"}}");
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }
}
