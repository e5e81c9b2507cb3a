package com.ixdevex.icam.core.mvi2;

import android.os.Bundle;

import androidx.viewbinding.ViewBinding;

import com.base.NavigationBarUtils;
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

    /**
     * Title variant that also hides the navigation bar each time the activity is created.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCollectUiState();
        onCollectUiEffect();
        // Runs last, after the base onCreate and both collector registrations have completed.
        NavigationBarUtils.hideNavigationBar(this);
    }

    public abstract void onCollectUiState();

    public abstract void onCollectUiEffect();
}
