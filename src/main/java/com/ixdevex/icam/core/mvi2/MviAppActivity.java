package com.ixdevex.icam.core.mvi2;

import android.os.Bundle;

import androidx.viewbinding.ViewBinding;

import com.base.NavigationBarUtils;
import com.ixdevex.icam.core.base.app.AppActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Same as the untitled base activity, plus hiding the navigation bar on every create.
 */
public abstract class MviAppActivity<VB extends ViewBinding,VM extends MviViewModel<?,?,?>> extends AppActivity<VB> {

    /**
     * 获取ViewModel
     * @return VM
     */
    public abstract @NotNull VM getViewModel();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCollectUiState();
        onCollectUiEffect();
        // Runs last, after both collectors are registered and after the base class's onCreate.
        NavigationBarUtils.hideNavigationBar(this);
    }

    public abstract void onCollectUiState();

    public abstract void onCollectUiEffect();
}
