package com.tg.app.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brirolin.xbanner.XBanner;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The device list's banner carousel: entries reach the banner on init or refresh, an empty banner stays hidden, and autoplay goes on after the banner leaves the screen and comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BannerCarouselJobTest {

    private static BannerHelper.EntryBean entry(String url) {
        BannerHelper.EntryBean bean = new BannerHelper.EntryBean();
        bean.setUrl(url);
        return bean;
    }

    @Test
    public void entriesShowOnInitAndRefreshAndAnEmptyBannerStaysHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XBanner banner = new XBanner(activity);
        BannerHelper helper = new BannerHelper(banner);
        helper.initBanner(activity);
        helper.showBanner(true);
        assertEquals(View.GONE, banner.getVisibility());

        helper.initData(Arrays.asList(entry(""), entry("")));
        helper.showBanner(true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(2, helper.getRealCount());

        helper.addData(entry("https://img/3.png"));
        assertEquals(2, helper.getRealCount());
        helper.refresh();
        assertEquals(3, helper.getRealCount());
        assertEquals("https://img/3.png", helper.getImagePath(2));
        assertEquals("", helper.getImagePath(3));

        helper.clear();
        helper.showBanner(true);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void theBannerKeepsTurningAfterItLeavesTheScreenAndComesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XBanner banner = new XBanner(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(banner);
        BannerHelper helper = new BannerHelper(banner);
        helper.initBanner(activity);
        helper.initData(Arrays.asList(entry(""), entry(""), entry("")));

        content.removeView(banner);
        content.addView(banner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, helper.getBannerCurrentItem());
    }
}
