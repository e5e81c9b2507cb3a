/*
 * Gives a camera fragment Dagger Hilt injection: on attach it wraps the base context, then asks a
 * lazily built FragmentComponentManager for the component and injects the fragment once.
 * getContext, the layout inflater and the default ViewModel factory all hand out objects built
 * from that same wrapper or component. contextWrapper and injected are set on first use and reused
 * by later attach calls, and attaching again to a different activity throws.
 */
package com.tg.app.activity.device.ui.cameraview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.annotation.CallSuper;
import androidx.annotation.MainThread;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class HiltInjectedCameraFragment extends CameraBaseFragment implements GeneratedComponentManagerHolder {

    public final Object componentManagerLock = new Object();

    public ContextWrapper contextWrapper;
    public boolean contextFixDisabled;

    /**
     * Written once by componentManager() under componentManagerLock; volatile so the unlocked
     * first check sees a fully built manager.
     */
    public volatile FragmentComponentManager componentManagerInstance;

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    @Override
    public Context getContext() {
        // Returns null only while detached with the context fix enabled; otherwise callers get the
        // wrapper rather than the raw context.
        if (super.getContext() == null && !contextFixDisabled) {
            return null;
        }
        initContextWrapper();
        return contextWrapper;
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(
                this, super.getDefaultViewModelProviderFactory());
    }

    public boolean injected = false;

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initContextWrapper();
        inject();
    }

    /**
     * Injects the fragment if it has not been injected already.
     */
    public void inject() {
        // The flag is set before the injector runs, so the second onAttach overload or a repeat
        // call skips injection; the cast requires the runtime instance to be a
        // PlayBackBaseFragment.
        if (!injected) {
            injected = true;
            ((PlayBackBaseFragment_GeneratedInjector) generatedComponent()).injectPlayBackBaseFragment(
                    ((PlayBackBaseFragment) UnsafeCasts.<PlayBackBaseFragment>unsafeCast(this)));
        }
    }

    @CallSuper
    @MainThread
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Check if this Fragment has an attached Context with a different Activity.
        ContextWrapper wrapper = contextWrapper;
        // A wrapper kept from an earlier attach must belong to this same activity, since
        // initContextWrapper will not replace it; otherwise IllegalStateException is thrown.
        Preconditions.checkState(
                wrapper == null || FragmentComponentManager.findActivity(wrapper) == activity,
                "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

        initContextWrapper();
        inject();
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // Override so that the LayoutInflater has a ContextWrapper
        LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
        return inflater.cloneInContext(
                FragmentComponentManager.createContextWrapper(inflater, this));
    }

    public final void initContextWrapper() {
        // Runs once, and both fields come from the same base context; later calls keep the first
        // wrapper.
        if (contextWrapper == null) {
            contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final FragmentComponentManager componentManager() {
        // Double-checked locking: after creation no lock is taken, and the inner check stops two
        // threads from each building a manager.
        if (componentManagerInstance == null) {
            synchronized (componentManagerLock) {
                if (componentManagerInstance == null) {
                    componentManagerInstance = createComponentManager();
                }
            }
        }
        return componentManagerInstance;
    }
}
