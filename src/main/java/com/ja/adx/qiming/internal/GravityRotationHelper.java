/*
 * Drives up to two GravityRotationView instances from the device's accelerometer and
 * magnetic-field sensors. The listener stores the latest reading from each sensor and, once both
 * exist, passes the pair to the primary and secondary views. startListening and stopListening
 * register and unregister that listener, and reset also drops the view references. replaceViews
 * installs new views and carries the old rotation angles and scroll offsets over to them.
 */
package com.ja.adx.qiming.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ja.adx.qiming.biz.widget.gravityrotation.GravityRotationView;

/**
 * 重力感应视图辅助类
 */

public class GravityRotationHelper {

  public SensorManager sensorManager;

  public Sensor accelerometer;         //加速度传感器

  public Sensor magnetometer;          //磁场传感器

  public float[] accelerometerValues;  //加速度传感器数据

  public float[] magnetometerValues;   //磁场传感器数据

  public GravityRotationView primaryView;     //主控件

  public GravityRotationView secondaryView;   //副控件

  /**
   * With a null context every sensor field stays null, so startListening and stopListening do
   * nothing.
   */
  public GravityRotationHelper(Context context) {
    if (context != null) {
      sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
      accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }
  }

  public SensorEventListener sensorListener = new SensorEventListener() {

    @Override
    public void onSensorChanged(SensorEvent event) {

      switch (event.sensor.getType()) {

        case Sensor.TYPE_ACCELEROMETER:
          // The event's values array is kept as is and replaces any earlier reading.
          accelerometerValues = event.values;
          refreshViews();
          break;

        case Sensor.TYPE_MAGNETIC_FIELD:
          magnetometerValues = event.values;
          refreshViews();
          break;
      }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
  };

  /**
   * Unregisters first so no further sensor events reach the views, but the cached readings are
   * kept for later refreshes.
   */
  public void reset() {
    stopListening();
    if (primaryView != null) {
      primaryView = null;
    }
    if (secondaryView != null) {
      secondaryView = null;
    }
  }

  public void stopListening() {
    if (sensorManager != null) {
      sensorManager.unregisterListener(sensorListener);
    }
  }

  public final void refreshViews() {
    // Nothing is pushed until each sensor has reported at least once. After that, every event from
    // either sensor updates both views with the newest pair.
    if (accelerometerValues != null && magnetometerValues != null) {
      if (primaryView != null) {
        primaryView.updateRotation(accelerometerValues, magnetometerValues);
      }
      if (secondaryView != null) {
        secondaryView.updateRotation(accelerometerValues, magnetometerValues);
      }
    }
  }

  public void startListening() {
    // Registration is skipped unless both sensors exist, since the views need both readings.
    if (sensorManager != null && accelerometer != null && magnetometer != null) {

      // The last argument is the maximum report latency in microseconds, so events may be batched
      // for up to 1 ms.
      sensorManager.registerListener(
          sensorListener,
          accelerometer,
          SensorManager.SENSOR_DELAY_GAME, 1000);

      sensorManager.registerListener(
          sensorListener,
          magnetometer,
          SensorManager.SENSOR_DELAY_GAME, 1000);
    }
  }

  public void replaceViews(GravityRotationView oldPrimaryView,
                              GravityRotationView oldSecondaryView) {

    // State is read from the current views before the fields are overwritten, and a missing view
    // yields 0.
    final int primaryScrollX = primaryView == null ? 0 : primaryView.getScrollX();
    final int primaryScrollY = primaryView == null ? 0 : primaryView.getScrollY();
    final int secondaryScrollX = secondaryView == null ? 0 : secondaryView.getScrollX();
    final int secondaryScrollY = secondaryView == null ? 0 : secondaryView.getScrollY();

    // Only the old primary's angles are saved, and both new views receive them. For example,
    // angles 10 and -5 go to both replacements.
    final int angleX = primaryView == null ? 0 : primaryView.getRotationAngleX();
    final int angleY = primaryView == null ? 0 : primaryView.getRotationAngleY();

    this.primaryView = oldPrimaryView;
    this.secondaryView = oldSecondaryView;

    if (this.primaryView != null) {
      this.primaryView.setRotationAngleX(angleX);
    }
    if (this.primaryView != null) {
      this.primaryView.setRotationAngleY(angleY);
    }
    if (this.secondaryView != null) {
      this.secondaryView.setRotationAngleX(angleX);
    }
    if (this.secondaryView != null) {
      this.secondaryView.setRotationAngleY(angleY);
    }
    // Each new view gets back the scroll offset of the view it replaces.
    if (this.primaryView != null) {
      this.primaryView.scrollTo(primaryScrollX, primaryScrollY);
    }
    if (this.secondaryView != null) {
      this.secondaryView.scrollTo(secondaryScrollX, secondaryScrollY);
    }
  }
}
