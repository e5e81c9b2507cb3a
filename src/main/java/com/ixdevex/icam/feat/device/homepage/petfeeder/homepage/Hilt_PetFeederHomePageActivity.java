/*
 * Connects PetFeederHomePageActivity to Hilt's activity component. A context-available listener
 * added in the constructor runs a one-time member injection. The component manager is created
 * lazily under a lock. After super.onCreate, the saved-state holder from that manager receives the
 * default view-model creation extras when invalid; onDestroy clears it. The default view-model
 * factory is wrapped by Hilt's activity factory, which falls back to the superclass factory.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage;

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

public abstract class Hilt_PetFeederHomePageActivity<VB extends ViewBinding, VM extends MviViewModel<?, ?, ?>> extends MidPageTitleActivity<VB, VM> implements GeneratedComponentManagerHolder {
  /**
   * Volatile so that a manager assigned inside the lock is visible to unlocked reads on other
   * threads.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  private SavedStateHandleHolder savedStateHandleHolder;

  /**
   * Ensures inject() runs the injector only once for each activity instance.
   */
  private boolean injected = false;

  public Hilt_PetFeederHomePageActivity() {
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

  private void initSavedStateHandleHolder() {
    // Skipped when the Application is not Hilt-aware; the holder then stays null, and onDestroy
    // checks for that.
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt view models are created by Hilt's factory; any other class falls through to the
    // superclass factory given here.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  public void inject() {
    if (!injected) {
      // Flag set first, so a re-entrant call during injection does nothing.
      injected = true;
      ((PetFeederHomePageActivity_GeneratedInjector) generatedComponent()).injectPetFeederHomePageActivity(UnsafeCasts.<PetFeederHomePageActivity>unsafeCast(this));
    }
  }

  @Override
  @CallSuper
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must follow super.onCreate, which dispatches the context listener that injects members.
    initSavedStateHandleHolder();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // First check avoids locking once the manager exists; the second check inside the lock keeps
    // concurrent first calls from each creating a manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }
}
