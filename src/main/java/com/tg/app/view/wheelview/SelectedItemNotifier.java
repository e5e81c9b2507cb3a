/*
 * Reports the wheel's selected position to onItemSelectedListener, skipping negative positions and
 * the last position it reported, so repeated runs notify once per change.
 */
package com.tg.app.view.wheelview;

public final class SelectedItemNotifier implements Runnable {

  /**
   * -1 means nothing has been reported yet.
   */
  public       int       lastSelectedPosition = -1;
  public final WheelView wheelView;

  public SelectedItemNotifier(WheelView wheelView) {
    this.wheelView = wheelView;
  }

  @Override
  public final void run() {
    if (wheelView.getSelectedPosition() < 0 || wheelView.getSelectedPosition() == lastSelectedPosition) {
      return;
    }
    lastSelectedPosition = wheelView.getSelectedPosition();
    wheelView.onItemSelectedListener.onItemSelected(wheelView.getSelectedPosition(), wheelView.getSelectedItem());
  }

}
