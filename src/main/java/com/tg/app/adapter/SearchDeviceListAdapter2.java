package com.tg.app.adapter;

import android.content.Context;

import com.tg.data.bean.DeviceItem;

import java.util.List;

/**
 * The device list's search results: the matching devices drawn with the same cards as the
 * device list itself, so a found device looks and behaves as in the list (the page copies the
 * list's click, "no item" and permission listeners over). The results never page, so there is
 * no load-more footer; the list is the search helper's own and it notifies after refilling it.
 */
public class SearchDeviceListAdapter2 extends DeviceListAdapter {

    public SearchDeviceListAdapter2(Context context, List<DeviceItem> list) {
        super(context, list);
    }
}
