/*
 * Base activity that wires Hilt injection into the work-task details screen. The constructor
 * registers a listener, so injection runs once the activity's context becomes available during
 * creation. The component manager is built lazily under double-checked locking and supplies both
 * the injector and the saved-state holder. onCreate prepares the SavedStateHandle holder and
 * onDestroy clears it. ViewModels requested through the overridden default factory therefore get
 * their dependencies from Hilt.
 */
package com.ixdevex.icam.feat.device_setting.batterymanage.worktask.details;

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

public abstract class Hilt_WorkTaskDetailsActivity<VB extends ViewBinding, VM extends MviViewModel<?, ?, ?>> extends MviAppTitleActivity<VB, VM> implements GeneratedComponentManagerHolder {
    /**
     * volatile so that the double-checked creation in componentManager() makes a fully built
     * manager visible to other threads.
     */
    private volatile ActivityComponentManager componentManager;

    /**
     * Set only by initSavedStateHandle when the application is a GeneratedComponentManager;
     * otherwise it stays null.
     */
    private SavedStateHandleHolder savedStateHandleHolder;

    private final Object componentManagerLock = new Object();

    /**
     * Set on the first inject() call so that later calls do nothing and the fields are never
     * injected twice.
     */
    private boolean injected = false;

    public Hilt_WorkTaskDetailsActivity() {
        registerContextListener();
    }

    private void registerContextListener() {
        // Deferring injection to this callback fills the fields before subclass code that follows
        // super.onCreate runs.
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    private void initSavedStateHandle() {
        if (getApplication() instanceof GeneratedComponentManager) {
            savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
            // The holder needs the default creation extras to build a SavedStateHandle; they are
            // supplied only when it reports itself invalid.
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
        // Wraps the superclass factory so that Hilt-registered ViewModels come from the component
        // and all others fall back to the default factory.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // Fast unlocked read first, then a recheck under the lock so two threads cannot both
        // create a manager.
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
        if (!injected) {
            injected = true;
            WorkTaskDetailsActivity_GeneratedInjector injector = ((WorkTaskDetailsActivity_GeneratedInjector) generatedComponent());
            // The cast assumes this instance is really the concrete WorkTaskDetailsActivity
            // subclass.
            WorkTaskDetailsActivity workTaskDetailsActivity = UnsafeCasts.unsafeCast(this);
            injector.injectWorkTaskDetailsActivity(workTaskDetailsActivity);
        }
    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, by which point the context listener has already triggered
        // injection.
        initSavedStateHandle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the application was not a GeneratedComponentManager, so there is nothing to
        // clear.
        if (savedStateHandleHolder != null) {
            savedStateHandleHolder.clear();
        }
    }
}
