/*
 * Dagger factory that builds DefaultRecordVideoConfigRepository from a DeviceClient provider:
 * create wraps the provider, get resolves it, and newInstance passes the client to the
 * constructor.
 */
package com.ixdevex.icam.data.devicerecording.configold;

import com.ixdevex.icam.core.remote.instruct.DeviceClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultRecordVideoConfigRepository_Factory implements Factory<DefaultRecordVideoConfigRepository> {
  /**
   * The provider is looked up on every get call, so each call receives whatever client the graph
   * supplies at that moment.
   */
  public final Provider<DeviceClient> deviceClientProvider;

  public DefaultRecordVideoConfigRepository_Factory(Provider<DeviceClient> deviceClientProvider) {
    this.deviceClientProvider = deviceClientProvider;
  }

  @Override
  public DefaultRecordVideoConfigRepository get() {
    // Nothing is cached here, so every call returns a new repository.
    return newInstance(deviceClientProvider.get());
  }

  public static DefaultRecordVideoConfigRepository_Factory create(
      Provider<DeviceClient> deviceClientProvider) {
    return new DefaultRecordVideoConfigRepository_Factory(deviceClientProvider);
  }

  public static DefaultRecordVideoConfigRepository newInstance(DeviceClient deviceClient) {
    return new DefaultRecordVideoConfigRepository(deviceClient);
  }
}
