/*
 * Base activity that adds Hilt injection to TrailcamHomePageActivity on top of
 * MidPageTitleActivity. It builds an ActivityComponentManager on first use and injects fields once
 * a context is available. It routes default view-model creation through Hilt's factory. After
 * onCreate it links a saved-state holder to the component, and onDestroy clears that holder.
 */
package com.ixdevex.icam.feat.device.homepage.trailcam;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.ixdevex.icam.core.mvi2.MviViewModel;
import com.ixdevex.icam.feat.device.homepage.midpage.MidPageTitleActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_TrailcamHomePageActivity<VB extends ViewBinding, VM extends MviViewModel<?, ?, ?>> extends MidPageTitleActivity<VB, VM> implements GeneratedComponentManagerHolder {
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private boolean injected = false;

  public Hilt_TrailcamHomePageActivity() {
    super();
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    // The context-available callback fires inside ComponentActivity's onCreate, so injected fields
    // are ready before later onCreate code runs.
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // Double-checked locking: the volatile read skips the lock once the manager exists, and the
    // inner check keeps racing threads from creating two managers.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public void inject() {
    // The flag makes inject run its work only once, however many times it is called.
    if (!injected) {
      injected = true;
      ((TrailcamHomePageActivity_GeneratedInjector) generatedComponent()).injectTrailcamHomePageActivity(UnsafeCasts.<TrailcamHomePageActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory serves view models registered with Hilt and passes any others to the
    // superclass factory.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  private SavedStateHandleHolder savedStateHandleHolder;

  @CallSuper
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initSavedStateHandle();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }

  private void initSavedStateHandle() {
    // If the application is not a Hilt component holder, no holder is fetched and the field stays
    // null for onDestroy's check.
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      // The activity's default creation extras are given to the holder only while it reports
      // itself invalid.
      if (savedStateHandleHolder.isInvalid()) {
        this.savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }
}
