package com.anythink.nativead.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. The views of a native layout that an ad registers for clicks.
 */
public class ATNativePrepareInfo {
    private View titleView;
    private View mainImageView;
    private View closeView;
    private List<View> clickViewList = new ArrayList<>();

    public View getTitleView() {
        return titleView;
    }

    public void setTitleView(View view) {
        titleView = view;
    }

    public View getMainImageView() {
        return mainImageView;
    }

    public void setMainImageView(View view) {
        mainImageView = view;
    }

    public View getCloseView() {
        return closeView;
    }

    public void setCloseView(View view) {
        closeView = view;
    }

    public List<View> getClickViewList() {
        return clickViewList;
    }

    public void setClickViewList(List<View> list) {
        clickViewList = list == null ? new ArrayList<>() : list;
    }
}
