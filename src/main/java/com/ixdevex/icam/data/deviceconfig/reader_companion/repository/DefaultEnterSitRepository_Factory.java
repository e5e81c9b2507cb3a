/*
 * Supplies DefaultEnterSitRepository objects to Dagger from a DeviceClient provider. The provider
 * is kept at construction and queried afresh on each get(), and the result goes through
 * newInstance to the repository constructor. No qualifier is declared, so the unqualified
 * DeviceClient binding is used.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.repository;

import com.ixdevex.icam.core.remote.instruct.DeviceClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultEnterSitRepository_Factory implements Factory<DefaultEnterSitRepository> {
  public final Provider<DeviceClient> deviceClientProvider;

  public DefaultEnterSitRepository_Factory(Provider<DeviceClient> deviceClientProvider) {
    this.deviceClientProvider = deviceClientProvider;
  }

  @Override
  public DefaultEnterSitRepository get() {
    // Nothing is cached here: two get() calls make two repositories, and they share a DeviceClient
    // only if the provider returns the same one.
    return newInstance(deviceClientProvider.get());
  }

  public static DefaultEnterSitRepository_Factory create(
      Provider<DeviceClient> deviceClientProvider) {
    return new DefaultEnterSitRepository_Factory(deviceClientProvider);
  }

  public static DefaultEnterSitRepository newInstance(DeviceClient deviceClient) {
    return new DefaultEnterSitRepository(deviceClient);
  }
}
