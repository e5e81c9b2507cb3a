package com.ixdevex.icam.core.common.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("com.ixdevex.icam.core.common.di.IOAppScope")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppScopeModule_ProvidesIOAppScopeFactory implements Factory<CoroutineScope> {
  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public AppScopeModule_ProvidesIOAppScopeFactory(Provider<CoroutineDispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public CoroutineScope get() {
    return providesIOAppScope(dispatcherProvider.get());
  }

  public static AppScopeModule_ProvidesIOAppScopeFactory create(
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new AppScopeModule_ProvidesIOAppScopeFactory(dispatcherProvider);
  }

  public static CoroutineScope providesIOAppScope(CoroutineDispatcher dispatcher) {
    return Preconditions.checkNotNullFromProvides(AppScopeModule.INSTANCE.providesIOAppScope(dispatcher));
  }
}
