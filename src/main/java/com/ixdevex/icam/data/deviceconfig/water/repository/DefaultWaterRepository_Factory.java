/*
 * Produces DefaultWaterRepository objects for Dagger by taking a DeviceClient from its provider
 * and passing it to the repository constructor each time one is requested.
 */
package com.ixdevex.icam.data.deviceconfig.water.repository;

import com.ixdevex.icam.core.remote.instruct.DeviceClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultWaterRepository_Factory implements Factory<DefaultWaterRepository> {
  public final Provider<DeviceClient> deviceClientProvider;

  public DefaultWaterRepository_Factory(Provider<DeviceClient> deviceClientProvider) {
    this.deviceClientProvider = deviceClientProvider;
  }

  @Override
  public DefaultWaterRepository get() {
    // Each call makes a new repository around a freshly provided client; sharing depends only on
    // the scope of the client provider.
    return newInstance(deviceClientProvider.get());
  }

  public static DefaultWaterRepository_Factory create(Provider<DeviceClient> deviceClientProvider) {
    return new DefaultWaterRepository_Factory(deviceClientProvider);
  }

  public static DefaultWaterRepository newInstance(DeviceClient deviceClient) {
    return new DefaultWaterRepository(deviceClient);
  }
}
