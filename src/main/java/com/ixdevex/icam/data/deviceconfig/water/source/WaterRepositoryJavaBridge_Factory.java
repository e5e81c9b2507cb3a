/*
 * Makes WaterRepositoryJavaBridge objects for Dagger from two providers: a CoroutineScope and the
 * WaterRepository. Each get call reads both providers and passes the scope first and the
 * repository second, the same order the constructor uses. The repository comes from whatever
 * binding WaterRepository has, such as the one in WaterModule.
 */
package com.ixdevex.icam.data.deviceconfig.water.source;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineScope;

/**
 * The qualifier metadata records that the injected CoroutineScope is the one bound under
 * IOAppScope rather than an unqualified scope.
 */
@ScopeMetadata
@QualifierMetadata("com.ixdevex.icam.core.common.di.IOAppScope")
@DaggerGenerated
public final class WaterRepositoryJavaBridge_Factory implements Factory<WaterRepositoryJavaBridge> {
  public final Provider<CoroutineScope> scopeProvider;

  public final Provider<WaterRepository> repositoryProvider;

  public WaterRepositoryJavaBridge_Factory(Provider<CoroutineScope> scopeProvider,
      Provider<WaterRepository> repositoryProvider) {
    this.scopeProvider = scopeProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public WaterRepositoryJavaBridge get() {
    // Both providers are read on every call, so each bridge gets whatever scope and repository
    // those bindings hand out at that moment.
    return newInstance(scopeProvider.get(), repositoryProvider.get());
  }

  public static WaterRepositoryJavaBridge_Factory create(Provider<CoroutineScope> scopeProvider,
      Provider<WaterRepository> repositoryProvider) {
    return new WaterRepositoryJavaBridge_Factory(scopeProvider, repositoryProvider);
  }

  public static WaterRepositoryJavaBridge newInstance(CoroutineScope scope,
      WaterRepository repository) {
    return new WaterRepositoryJavaBridge(scope, repository);
  }
}
