/*
 * The same MVI hooks as the plain activity, built on the title-bar activity: after the parent's
 * onCreate, the subclass collects UI state and then UI effects from its view model.
 */
package com.ixdevex.icam.core.mvi;

import android.os.Bundle;

import androidx.viewbinding.ViewBinding;

import com.ixdevex.icam.core.base.app.AppTitleActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 带头部Title Mvi 常规封装类
 * 如果不带头部Title 可使用MviAppActivity类实现
 */
public abstract class MviAppTitleActivity<VB extends ViewBinding,VM extends MviViewModel<?,?,?>> extends AppTitleActivity<VB> {

    /**
     * 获取ViewModel
     * @return VM
     */
    public abstract @NotNull VM getViewModel();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called only after super.onCreate; state collection is hooked before effects.
        onCollectUiState();
        onCollectUiEffect();
    }

    public abstract void onCollectUiState();

    public abstract void onCollectUiEffect();
}
