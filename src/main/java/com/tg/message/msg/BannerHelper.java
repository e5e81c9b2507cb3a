/*
 * Keeps a local list of EntryBean entries (image url plus title) and mirrors it into an XBanner.
 * initBanner installs the image loader and placeholder. initData, refresh and clear push data and
 * start or stop auto play, while showBanner hides the banner whenever it holds no items. The
 * banner must be set through the constructor or setBanner first; only getRealCount and showBanner
 * tolerate a null banner.
 */
package com.tg.message.msg;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.xbanner.XBanner;
import com.brirolin.xbanner.entity.BaseBannerInfo;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.message.R;

import java.util.ArrayList;
import java.util.List;

public class BannerHelper {

    public XBanner banner;

    public List<EntryBean> entries = new ArrayList<>();

    public BannerHelper(XBanner banner) {
        this.banner = banner;
    }

    public BannerHelper() {

    }

    /**
     * Changes only the local list; the banner sees the new entry after refresh.
     */
    public void addData(EntryBean entry) {
        entries.add(entry);
        TGLog.d("banner addData size = " + entries.size());
    }

    /**
     * Replaces the local list's contents with the argument's, turns auto play on, then hands the
     * argument list to the banner.
     */
    public void initData(List<EntryBean> entries) {

        banner.setAutoPlayAble(true);
        this.entries.clear();
        this.entries.addAll(entries);
        banner.setBannerData(entries);
    }

    public int getRealCount() {

        if (banner != null) {
            return banner.getRealCount();
        }

        return 0;
    }

    /**
     * Stops auto play before setting empty data, so the banner is left blank and still.
     */
    public void clear() {
        entries.clear();
        banner.stopAutoPlay();
        banner.setBannerData(entries);

    }

    /**
     * Pushes the current local list, including entries added with addData, and re-enables auto
     * play.
     */
    public void refresh() {
        banner.setBannerData(entries);
        banner.setAutoPlayAble(true);
    }

    public void setBanner(XBanner banner) {
        this.banner = banner;
    }

    public static class EntryBean implements BaseBannerInfo {
        public String url;
        public String title;

        public static String extractUrl(EntryBean entry) {
            return entry.url;
        }

        @Override
        public String getXBannerUrl() {
            return url;
        }

        @Override
        public String getXBannerTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
        public void setUrl(String url) {
            this.url = url;
        }
    }

    public void initBanner(Context context) {
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {

            }
        });
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // The cast assumes banner data holds EntryBean items; an entry with an empty url
                // is skipped, so its page keeps the placeholder.
                EntryBean entry = (EntryBean)model;
                if (entry != null) {
                    String url = entry.getXBannerUrl();
                    if (!StringUtils.isEmpty(url)) {
                        ImageUtils.loadImage(context, (ImageView) view, url, false, false);
                    }
                }
            }
        });
        banner.setBannerPlaceholderImg(R.drawable.shape_dialog_playback_time_new, ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Reads the local list, not the banner. Any index outside 0 to size-1 returns "", e.g. pos 3
     * with three entries.
     */
    public String getImagePath(int pos) {
        if (pos > -1 && pos < this.entries.size()) {
            return EntryBean.extractUrl(entries.get(pos));
        }

        return "";
    }
    public int getBannerCurrentItem() {
        return banner.getBannerCurrentItem();
    }

    public void showBanner(boolean show) {
        // show only takes effect when the banner has items; with none it is hidden whatever show
        // says, and a null banner is left alone.
        if (banner != null && banner.getRealCount() > 0) {
            banner.setVisibility(show ? View.VISIBLE : View.GONE);
            TGLog.d("banner showBanner size = " + entries.size());
        } else if (banner != null) {
            banner.setVisibility(View.GONE);
        }
    }
}
