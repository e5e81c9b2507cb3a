package com.tg.app.sdk;

import com.tg.app.activity.device.CameraViewActivity;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Injection base of DeviceViewActivity. Its superclass already holds the component manager and the
 * saved-state holder and calls inject() when the context becomes available; this level only
 * injects DeviceViewActivity's own members, once.
 */
public abstract class InjectableDeviceViewActivity extends CameraViewActivity implements GeneratedComponentManagerHolder {
  private boolean injectedDeviceView = false;

  InjectableDeviceViewActivity() {
    super();
  }

  @Override
  public void inject() {
    if (!injectedDeviceView) {
      injectedDeviceView = true;
      ((DeviceViewActivity_GeneratedInjector) this.generatedComponent()).injectDeviceViewActivity(UnsafeCasts.<DeviceViewActivity>unsafeCast(this));
    }
  }
}
