/*
 * Reports the wheel's selected position and item to its onItemSelectedListener. Negative positions
 * and repeats of the last reported position are skipped, so repeated runs notify only on a change.
 */
package com.ixdevex.icam.core.widget.picker.wheelview;

public final class SelectedItemNotifier implements Runnable {

    public int lastSelectedPosition = -1;
    public final WheelView wheelView;

    public SelectedItemNotifier(WheelView loopview) {
        this.wheelView = loopview;
    }

    @Override
    public void run() {
        if (wheelView.getSelectedPosition() < 0 ||
                wheelView.getSelectedPosition() == lastSelectedPosition) {
            return;
        }
        lastSelectedPosition = wheelView.getSelectedPosition();
        wheelView.onItemSelectedListener.onItemSelected(wheelView.getSelectedPosition(), wheelView.getSelectedItem());
    }
}
