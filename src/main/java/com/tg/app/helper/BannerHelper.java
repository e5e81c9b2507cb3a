/*
 * Wraps an XBanner carousel and keeps its own list of EntryBean items, each a title plus an image
 * URL. initBanner must run once the banner is set: it installs a click listener, an image loader
 * that loads each item's non-empty URL into its view, and a placeholder drawable. Data enters
 * items through initData, addData and clear, but reaches the widget only through setBannerData in
 * initData, clear or refresh, so addData needs a following refresh before it shows.
 */
package com.tg.app.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.xbanner.XBanner;
import com.brirolin.xbanner.entity.BaseBannerInfo;
import com.tg.app.R;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.TGLog;

import java.util.ArrayList;
import java.util.List;

public class BannerHelper {
    /**
     * Null after the no-argument constructor until setBanner is called; only getRealCount and
     * showBanner check for null.
     */
    public XBanner banner;
    public List<EntryBean> items = new ArrayList<>();

    public static class EntryBean implements BaseBannerInfo {
        public String title;
        public String url;

        public EntryBean() {
        }

        @Override
        public String getXBannerUrl() {
            return url;
        }

        @Override
        public String getXBannerTitle() {
            return title;
        }

        public static String urlOf(EntryBean item) {
            return item.url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public BannerHelper() {
    }

    public BannerHelper(XBanner banner) {
        this.banner = banner;
    }

    public void setBanner(XBanner banner) {
        this.banner = banner;
    }

    /**
     * Needs banner set first; the click listener does nothing.
     */
    public void initBanner(final Context context) {
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
            }
        });
        //加载广告图片
        banner.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {

                // Assumes every model handed to the banner is an EntryBean.
                EntryBean item = (EntryBean) model;
                if (item != null) {
                    String entity = item.getXBannerUrl();
                    if (!StringUtils.isEmpty(entity)) {
                        ImageUtils.loadImage(context, (ImageView) view, entity, false,false);
                    }
                }
            }
        });

        banner.setBannerPlaceholderImg(R.drawable.shape_dialog_playback_time, ImageView.ScaleType.CENTER_CROP);
    }

    public void initData(List<EntryBean> banners) {
        banner.setAutoPlayAble(true);
        items.clear();
        // items receives the entries, but the banner is given the caller's list object, not items.
        items.addAll(banners);
        banner.setBannerData(banners);
    }

    public void addData(EntryBean data) {
        // Changes only items; the banner shows the new entry after refresh.
        items.add(data);
        TGLog.d("banner addData size = " + items.size());
    }

    public void clear() {
        items.clear();
        banner.stopAutoPlay();
        banner.setBannerData(items);
    }
    public void refresh() {
        banner.setBannerData(items);
        banner.setAutoPlayAble(true);
    }

    public int getBannerCurrentItem() {
        return banner.getBannerCurrentItem();
    }

    public int getRealCount() {
        return banner != null ? banner.getRealCount() : 0;
    }

    public String getImagePath(int index) {
        // The index refers to items; an out-of-range index gives an empty string.
        if (index > -1 && index < items.size()) return EntryBean.urlOf(items.get(index));
        else return "";
    }

    public void showBanner(boolean isShow) {
        // With no real banner items, the view is hidden even when isShow is true.
        if (banner !=null && banner.getRealCount() > 0) {
            banner.setVisibility(isShow ? View.VISIBLE : View.GONE);
            TGLog.d("banner showBanner size = " + items.size());
        } else if (banner != null) {
            banner.setVisibility(View.GONE);
        }
    }
}
