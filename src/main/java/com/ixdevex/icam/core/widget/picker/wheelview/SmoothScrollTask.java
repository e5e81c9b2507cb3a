/*
 * Eases the wheel through a fixed offset over many timer runs. Each run adds a tenth of what
 * remains to totalScrollY, at least one unit, and posts MSG_INVALIDATE. When nothing remains, the
 * task cancels the future and posts MSG_ITEM_SELECTED.
 */
package com.ixdevex.icam.core.widget.picker.wheelview;

import java.util.TimerTask;

public final class SmoothScrollTask extends TimerTask {

    public final WheelView wheelView;

    /**
     * Integer.MAX_VALUE marks the first run, which then copies offset in.
     */
    public int realTotalOffset = Integer.MAX_VALUE;
    public int realOffset = 0;
    public int offset;

    public SmoothScrollTask(WheelView wheelView, int offset) {
        this.wheelView = wheelView;
        this.offset = offset;
    }

    @Override
    public void run() {
        if (realTotalOffset == Integer.MAX_VALUE) {
            realTotalOffset = offset;
        }
        // For example, an offset of 25 gives steps of 2, 2 and 2 (2.5, 2.3 and 2.1 truncated),
        // then 1 (from 1.9), and keeps getting smaller until nothing remains.
        realOffset = (int) ((float) realTotalOffset * 0.1F);

        if (realOffset == 0) {
            if (realTotalOffset < 0) {
                realOffset = -1;
            } else {
                realOffset = 1;
            }
        }
        if (Math.abs(realTotalOffset) <= 0) {
            wheelView.cancelFuture();
            wheelView.handler.sendEmptyMessage(WheelView.MSG_ITEM_SELECTED);
        } else {
            wheelView.totalScrollY += realOffset;
            wheelView.handler.sendEmptyMessage(WheelView.MSG_INVALIDATE);
            realTotalOffset -= realOffset;
        }
    }
}
