package com.ja.adx.qiming.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** A player whose shape differs from its video's shows the cover, blurred and scaled to its height, behind the video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerBackgroundViewTest {
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    /** The player view as an ad would use it; the class itself is abstract. */
    static class AdPlayerView extends PlayerBackgroundView {
        AdPlayerView(Context context) {
            super(context);
        }
    }

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] cover = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cover.png", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, cover.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(cover);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ImageView show(int width, int height) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AdPlayerView view = new AdPlayerView(app);
        view.onVideoSizeChanged(1920, 1080);
        view.setPlayerBackgroundImage("http://" + server.getAddress().getHostString() + ":"
                + server.getAddress().getPort() + "/cover.png");
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        ImageView background = (ImageView) view.getChildAt(0);
        long end = System.currentTimeMillis() + 5_000;
        while (background.getDrawable() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return background;
    }

    @Test
    public void portraitPlayerShowsTheBlurredCoverAtItsHeight() throws Exception {
        ImageView background = show(100, 200);

        Bitmap shown = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // 300x100 blurred at 0.2 is 60x20, then scaled to the view's height 200.
        assertEquals(200, shown.getHeight());
        assertEquals(600, shown.getWidth());
        assertEquals(1, requests.get());
    }

    @Test
    public void playerOfTheVideosShapeLoadsNoCover() throws Exception {
        ImageView background = show(160, 90);

        assertNull(background.getDrawable());
        assertEquals(0, requests.get());
    }
}
