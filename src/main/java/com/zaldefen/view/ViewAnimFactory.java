/*
 * Holds one target view and changes its height or top margin in place, requesting a new layout
 * after each change. setView must be called before either setter, since both dereference
 * targetView.
 */
package com.zaldefen.view;

import android.view.View;
import android.view.ViewGroup;

public class ViewAnimFactory {

    public View targetView;

    public void setView(View target) {
        this.targetView = target;
    }

    public void setHeight(int height) {
        targetView.getLayoutParams().height = height;
        targetView.requestLayout();//将设置的高度值作用在视图上的方法
    }

    public void setMarginTop(int value) {
        ViewGroup.LayoutParams lp = targetView.getLayoutParams();
        // The top margin only changes when the view's params support margins; otherwise only a new
        // layout is requested.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
            params.topMargin = value;
            targetView.setLayoutParams(params);
        }
        targetView.requestLayout();//将设置的上边距作用在视图上
    }
}
