/*
 * Builds DeviceInfoRepositoryBridge instances from an IOAppScope-qualified coroutine scope and a
 * DeviceInfoRepository, and pulls both from their providers on every get call. The repository
 * arrives through its interface, so the implementation the bridge receives depends on the
 * component's bindings, such as those in DeviceInfoModule.
 */
package com.ixdevex.icam.data.devicemanage.info;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineScope;

@ScopeMetadata
@QualifierMetadata("com.ixdevex.icam.core.common.di.IOAppScope")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class DeviceInfoRepositoryBridge_Factory implements Factory<DeviceInfoRepositoryBridge> {
  // Must be the IOAppScope-qualified scope; an unqualified CoroutineScope binding does not satisfy
  // this factory.
  public final Provider<CoroutineScope> scopeProvider;

  public final Provider<DeviceInfoRepository> repositoryProvider;

  public DeviceInfoRepositoryBridge_Factory(Provider<CoroutineScope> scopeProvider,
      Provider<DeviceInfoRepository> repositoryProvider) {
    this.scopeProvider = scopeProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DeviceInfoRepositoryBridge get() {
    return newInstance(scopeProvider.get(), repositoryProvider.get());
  }

  public static DeviceInfoRepositoryBridge_Factory create(Provider<CoroutineScope> scopeProvider,
      Provider<DeviceInfoRepository> repositoryProvider) {
    return new DeviceInfoRepositoryBridge_Factory(scopeProvider, repositoryProvider);
  }

  // Arguments go scope first, then repository, which matches the bridge constructor.
  public static DeviceInfoRepositoryBridge newInstance(CoroutineScope scope,
      DeviceInfoRepository repository) {
    return new DeviceInfoRepositoryBridge(scope, repository);
  }
}
