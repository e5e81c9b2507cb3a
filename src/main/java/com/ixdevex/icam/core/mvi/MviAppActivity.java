/*
 * Base for MVI screens: once the parent's creation has run, it asks the subclass to start
 * collecting UI state and then UI effects from the view model it supplies.
 */
package com.ixdevex.icam.core.mvi;

import android.os.Bundle;

import androidx.viewbinding.ViewBinding;

import com.ixdevex.icam.core.base.app.AppActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MviAppActivity<VB extends ViewBinding,VM extends MviViewModel<?,?,?>> extends AppActivity<VB> {

    /**
     * 获取ViewModel
     * @return VM
     */
    public abstract @NotNull VM getViewModel();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the parent's setup is in place before collection begins.
        onCollectUiState();
        onCollectUiEffect();
    }

    public abstract void onCollectUiState();

    public abstract void onCollectUiEffect();
}
