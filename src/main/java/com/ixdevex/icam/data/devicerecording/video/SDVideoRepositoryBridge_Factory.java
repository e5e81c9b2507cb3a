/*
 * Dagger factory for SDVideoRepositoryBridge, which is built from a coroutine scope and an
 * SD-video repository. get resolves both providers and newInstance passes them to the constructor,
 * scope first.
 */
package com.ixdevex.icam.data.devicerecording.video;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineScope;

/**
 * Records that one of the constructor's dependencies is requested with the IOAppScope qualifier,
 * so a binding under that qualifier must exist for the graph to resolve.
 */
@ScopeMetadata
@QualifierMetadata("com.ixdevex.icam.core.common.di.IOAppScope")
@DaggerGenerated
public final class SDVideoRepositoryBridge_Factory implements Factory<SDVideoRepositoryBridge> {
  public final Provider<CoroutineScope> scopeProvider;

  public final Provider<SDVideoRepository> repositoryProvider;

  public SDVideoRepositoryBridge_Factory(Provider<CoroutineScope> scopeProvider,
      Provider<SDVideoRepository> repositoryProvider) {
    this.scopeProvider = scopeProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public SDVideoRepositoryBridge get() {
    // The argument order matters: the scope comes first and the repository second, matching the
    // constructor.
    return newInstance(scopeProvider.get(), repositoryProvider.get());
  }

  public static SDVideoRepositoryBridge_Factory create(Provider<CoroutineScope> scopeProvider,
      Provider<SDVideoRepository> repositoryProvider) {
    return new SDVideoRepositoryBridge_Factory(scopeProvider, repositoryProvider);
  }

  public static SDVideoRepositoryBridge newInstance(CoroutineScope scope,
      SDVideoRepository repository) {
    return new SDVideoRepositoryBridge(scope, repository);
  }
}
