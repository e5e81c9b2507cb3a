package com.tg.app.view.grid;

/**
 * Page changes of a paged RecyclerView, as its page indicator sees them.
 */
public interface OnPageChangeListener {
    void onPageSelected(int index);

    /** The list scrolled: the page at its left edge, how far into the next page, in px. */
    void onPageScrolled(int index, float percent, int scrollOffset);

    void onPageScrollStateChanged(int state);
}
