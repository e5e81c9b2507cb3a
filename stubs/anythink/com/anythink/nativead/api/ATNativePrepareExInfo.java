package com.anythink.nativead.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Prepare info with creative (download) click views.
 */
public class ATNativePrepareExInfo extends ATNativePrepareInfo {
    private List<View> creativeClickViewList = new ArrayList<>();

    public List<View> getCreativeClickViewList() {
        return creativeClickViewList;
    }

    public void setCreativeClickViewList(List<View> list) {
        creativeClickViewList = list == null ? new ArrayList<>() : list;
    }
}
