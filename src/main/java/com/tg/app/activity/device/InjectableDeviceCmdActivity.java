/*
 * Adds Hilt component injection to DeviceCmdActivity. The constructor registers a
 * context-available listener, and when the activity's context becomes available inject() runs once
 * through a lazily created ActivityComponentManager. onCreate then links a SavedStateHandleHolder
 * when the application is a generated component manager, and onDestroy clears it. The default
 * ViewModel factory is wrapped with Hilt's activity factory, so ViewModels can receive injected
 * dependencies.
 */
package com.tg.app.activity.device;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.tg.app.sdk.DeviceCmdActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class InjectableDeviceCmdActivity extends DeviceCmdActivity implements GeneratedComponentManagerHolder {
    /**
     * volatile makes the double-checked creation in componentManager() publish a fully built
     * manager to other threads.
     */
    public volatile ActivityComponentManager componentManager;

    public final void setupSavedStateHandle() {
        if (getApplication() instanceof GeneratedComponentManager) {
            this.savedStateHandleHolder = this.componentManager().getSavedStateHandleHolder();
            // Creation extras are supplied only when the holder reports itself invalid.
            if (this.savedStateHandleHolder.isInvalid()) {
                this.savedStateHandleHolder.setExtras(this.getDefaultViewModelCreationExtras());
            }

        }
    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // Double-checked locking: the unlocked check skips synchronization once the manager
        // exists, and the second check under componentLock stops two threads from each creating
        // one.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }

        return this.componentManager;
    }

    public void inject() {
        // The flag makes injection run at most once, even if the context-available callback fires
        // again.
        if (!this.injected) {
            this.injected = true;
            ((CameraViewActivity_GeneratedInjector)this.generatedComponent()).injectCameraViewActivity(UnsafeCasts.unsafeCast(this));
        }
    }

    /**
     * Monitor used only to serialize creation of componentManager.
     */
    public final Object componentLock = new Object();
    public boolean injected = false;
    public SavedStateHandleHolder savedStateHandleHolder;

    public InjectableDeviceCmdActivity() {
        super();
        // Registering in the constructor puts the listener in place before onCreate, where
        // ComponentActivity dispatches context availability, so injection happens before subclass
        // onCreate code runs.
        this.registerContextListener();

    }

    @CallSuper
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupSavedStateHandle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.savedStateHandleHolder != null) {
            this.savedStateHandleHolder.clear();
        }

    }

    @Override
    @NonNull
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    private void registerContextListener() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(@NonNull Context context) {
                InjectableDeviceCmdActivity.this.inject();
            }
        });
    }
}
