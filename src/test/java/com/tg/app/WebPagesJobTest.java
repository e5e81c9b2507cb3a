package com.tg.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.tg.app.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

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

    @Test
    public void aPagesCaptureInputOnAndroid9HandsTheCameraAContentUriAndGetsThePhotoBack() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("key_weburl", "https://help.example/feedback")
                .putExtra("key_title", "Feedback");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        Uri[][] picked = new Uri[1][];
        WebChromeClient.FileChooserParams capture = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return true; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };

        int sdk = Build.VERSION.SDK_INT;
        // FileProvider keeps the roots of the first test that used it; each test has other folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, capture);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        }

        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Android 7 and later refuse to hand a file:// URI to another app (FileUriExposedException).
        assertEquals("content", output.getScheme());
        assertEquals(activity.getPackageName() + ".fileprovider", output.getAuthority());

        activity.onActivityResult(WebViewHelper.REQUEST_CODE_CAMERA, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{output}, picked[0]);
    }
}
