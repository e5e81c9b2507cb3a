/*
 * Base activity that adds Hilt field injection and Hilt's view model factory to an
 * MviAppTitleActivity for the sitting position settings screen. The constructor hooks inject() to
 * the first available context, which comes before onCreate. inject() reaches the activity
 * component through componentManager(), which builds a single ActivityComponentManager lazily.
 * onCreate later gives the default creation extras to the component's saved state handle holder,
 * and onDestroy clears that holder.
 */
package com.ixdevex.icam.feat.device_setting.reader_companion.sitting_position;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewbinding.ViewBinding;

import com.ixdevex.icam.core.mvi2.MviAppTitleActivity;
import com.ixdevex.icam.core.mvi2.MviViewModel;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SittingPositionSettingActivity<VB extends ViewBinding,
        VM extends MviViewModel<?, ?, ?>> extends MviAppTitleActivity<VB, VM> implements GeneratedComponentManagerHolder {
  /**
   * Volatile, so the double-checked locking in componentManager() hands a fully built manager to
   * other threads.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Makes member injection happen at most once, even if inject() is called again after the context
   * listener has run it.
   */
  private boolean injected = false;

  /**
   * Registers a listener so that {@link #inject()} runs once a context is available.
   */
  public Hilt_SittingPositionSettingActivity() {
    super();
    registerContextListener();
  }

  private void registerContextListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  /**
   * Stays null when the application is not a GeneratedComponentManager. onDestroy relies on that
   * null to skip clearing.
   */
  private SavedStateHandleHolder savedStateHandleHolder;

  /**
   * Hands the default view model creation extras to the holder while it is not yet valid.
   */
  private void initSavedStateHandleHolder() {
    // Only an application that supplies generated components can provide the holder, so otherwise
    // no holder is set.
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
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
    // The unlocked check keeps later calls cheap. The second check inside the lock stops two
    // racing threads from each creating a manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the superclass factory so that view models found in Hilt's view model map are built by
    // Hilt. Any other class falls back to the default factory.
    return DefaultViewModelFactories.getActivityFactory(
        this, super.getDefaultViewModelProviderFactory());
  }

  public void inject() {
    if (!injected) {
      // The flag is set before injecting, so a nested call made during injection does nothing.
      injected = true;
      ((SittingPositionSettingActivity_GeneratedInjector) this.generatedComponent()).injectSittingPositionSettingActivity(UnsafeCasts.<SittingPositionSettingActivity>unsafeCast(this));
    }
  }

  @CallSuper
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initSavedStateHandleHolder();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Null if initSavedStateHandleHolder found no component-providing application or was never
    // reached.
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }
}
