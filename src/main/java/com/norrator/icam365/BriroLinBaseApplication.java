/*
 * Base application that holds the Hilt singleton component and injects the concrete
 * BriroLinApplication from it. The component comes from a supplier bound to this application's
 * context. onCreate injects before the rest of startup, so subclass code after its super call sees
 * injected fields.
 */
package com.norrator.icam365;

import androidx.annotation.CallSuper;
import androidx.multidex.MultiDexApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BriroLinBaseApplication extends MultiDexApplication implements GeneratedComponentManagerHolder {
  public boolean injected = false;
  /**
   * The manager calls this supplier to build the component, which uses this application as its
   * context module.
   */
  public final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return DaggerBriroLinApplication_HiltComponents_SingletonC.builder()
              .applicationContextModule(new ApplicationContextModule(BriroLinBaseApplication.this))
              .build();
        }
      });

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public void hiltInternalInject() {
    // The flag makes later calls do nothing, so the application is injected at most once.
    if (!injected) {
      injected = true;
      ((BriroLinApplication_GeneratedInjector) generatedComponent()).injectBriroLinApplication(UnsafeCasts.<BriroLinApplication>unsafeCast(this));
    }
  }

  @CallSuper
  @Override
  public void onCreate() {
    // Injection must come before super.onCreate so that fields are set before any startup code
    // uses them.
    hiltInternalInject();
    super.onCreate();
  }

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }
}
