package com.ja.adx.qiming.internal;

/**
 * The geometry of the slide guide, in pixels: the paddings around the slide path, the content
 * height, the arrow's size and offset, and the optional bound drawn around it.
 */
public class SlideConfig {
    private final int leftPadding;
    private final int rightPadding;
    private final int topPadding;
    private final int contentHeight;
    private final int arrowWidth;
    private final int arrowHeight;
    private final int offsetX;
    private final int offsetY;
    private final boolean showBound;
    private final int boundInset;

    public SlideConfig(int leftPadding, int rightPadding, int topPadding, int contentHeight, int arrowWidth,
                       int arrowHeight, int offsetX, int offsetY, boolean showBound, int boundInset) {
        this.leftPadding = leftPadding;
        this.rightPadding = rightPadding;
        this.topPadding = topPadding;
        this.contentHeight = contentHeight;
        this.arrowWidth = arrowWidth;
        this.arrowHeight = arrowHeight;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.showBound = showBound;
        this.boundInset = boundInset;
    }

    public int getLeftPadding() {
        return leftPadding;
    }

    public int getRightPadding() {
        return rightPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public int getArrowWidth() {
        return arrowWidth;
    }

    public int getArrowHeight() {
        return arrowHeight;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public boolean isShowBound() {
        return showBound;
    }

    public int getBoundInset() {
        return boundInset;
    }
}
