/*
 * Base activity that adds Hilt field injection and Hilt's view model factory to an
 * MviAppTitleActivity for the water detection screen. Injection is tied to the first available
 * context, so it runs before onCreate. It casts the activity to WaterDetectActivity and passes it
 * to the component's injector. componentManager() creates the ActivityComponentManager on first
 * use and shares it. onCreate gives the default creation extras to the saved state handle holder
 * if it is not yet valid, and onDestroy clears the holder.
 */
package com.ixdevex.icam.feat.device_setting.water;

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

public abstract class Hilt_WaterDetectActivity<VB extends ViewBinding, VM extends MviViewModel<?, ?,
        ?>> extends MviAppTitleActivity<VB, VM> implements GeneratedComponentManagerHolder {
    /**
     * Volatile is required for the double-checked locking below. Without it, another thread could
     * see a partly built manager.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    /**
     * Keeps repeated inject() calls from injecting the fields a second time.
     */
    private boolean injected = false;

    /**
     * Registers a listener so that {@link #inject()} runs once a context is available.
     */
    public Hilt_WaterDetectActivity() {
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
     * Left null unless the application provides generated components. onDestroy checks for that
     * case.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    /**
     * Hands the default view model creation extras to the holder while it is not yet valid.
     */
    private void initSavedStateHandleHolder() {
        // Without a Hilt application there is no component to ask, so setup of the holder is
        // skipped.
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
        // The fast unlocked check avoids locking once the manager exists. The locked re-check
        // makes sure only one thread creates it.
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
        // Hilt view models are built through Hilt's map. Any other class is left to the superclass
        // factory.
        return DefaultViewModelFactories.getActivityFactory(this,
                super.getDefaultViewModelProviderFactory());
    }

    public void inject() {
        if (!injected) {
            // The flag is set before the injector call, so a nested inject() returns at once.
            injected = true;
            ((WaterDetectActivity_GeneratedInjector) this.generatedComponent()).injectWaterDetectActivity(UnsafeCasts.<WaterDetectActivity>unsafeCast(this));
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
        // Null when the holder was never set up, for example when the application is not a
        // GeneratedComponentManager.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
}
