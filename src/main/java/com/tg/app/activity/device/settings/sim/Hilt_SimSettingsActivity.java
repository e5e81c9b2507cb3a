/*
 * Gives SimSettingsActivity Hilt field injection on top of MviAppTitleActivity. The constructor
 * registers a context-available listener that calls inject(), which builds the activity component
 * through the lazily created ActivityComponentManager and injects into SimSettingsActivity once.
 * onCreate then takes a SavedStateHandleHolder from that manager, but only when the application
 * holds a generated component, and onDestroy clears it. View models are obtained through a factory
 * that wraps the superclass default factory so Hilt view models can be created.
 */
package com.tg.app.activity.device.settings.sim;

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

public abstract class Hilt_SimSettingsActivity<VB extends ViewBinding, VM extends MviViewModel<?, ?, ?>>
      extends MviAppTitleActivity<VB, VM>
      implements GeneratedComponentManagerHolder {
  /**
   * Created on first use by componentManager(); volatile so a thread that skips the lock still
   * sees a fully built manager.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Guards inject() so the injector runs at most once per instance, even if inject() is also
   * called directly.
   */
  private boolean injected = false;

  public Hilt_SimSettingsActivity() {
    super();
    initOnContextAvailableListener();
  }

  /**
   * Registered from the constructor because ComponentActivity dispatches context-available
   * listeners during onCreate before the rest of onCreate runs, so injected fields are set by the
   * time subclass code in onCreate uses them.
   */
  private void initOnContextAvailableListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  private void initSavedStateHandleHolder() {
    // If the application does not hold a generated component, the holder stays null, which is why
    // onDestroy checks it before clearing.
    if (getApplication() instanceof GeneratedComponentManager) {
      savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
      // An invalid holder gets the activity's default creation extras, so a SavedStateHandle can
      // be built for view models.
      if (savedStateHandleHolder.isInvalid()) {
        savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
      }
    }
  }
  private SavedStateHandleHolder savedStateHandleHolder;

  /**
   * Provides the ActivityComponentManager which is used to create the ActivityComponent.
   */
  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public final ActivityComponentManager componentManager() {
    // Double-checked locking: the unlocked read skips the lock once the manager exists, and the
    // second check stops two threads from each creating one.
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
    // The superclass factory is passed as the fallback for view models that Hilt does not provide.
    return DefaultViewModelFactories.getActivityFactory(
        this,
        super.getDefaultViewModelProviderFactory());
  }

  public void inject() {
    if (!injected) {
      injected = true;
      ((SimSettingsActivity_GeneratedInjector)this.generatedComponent()).injectSimSettingsActivity(UnsafeCasts.<SimSettingsActivity>unsafeCast(this));
    }
  }

  @Override
  @CallSuper
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, by which point injection has already happened through the
    // context-available listener.
    initSavedStateHandleHolder();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (savedStateHandleHolder != null) {
      savedStateHandleHolder.clear();
    }
  }
}
