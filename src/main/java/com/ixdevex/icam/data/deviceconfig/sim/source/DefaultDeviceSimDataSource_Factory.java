/*
 * Builds DefaultDeviceSimDataSource objects for Dagger by holding a DeviceClient provider and
 * handing one client from it to the data source constructor on each request.
 */
package com.ixdevex.icam.data.deviceconfig.sim.source;

import com.ixdevex.icam.core.remote.instruct.DeviceClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultDeviceSimDataSource_Factory implements Factory<DefaultDeviceSimDataSource> {
  public final Provider<DeviceClient> deviceClientProvider;

  public DefaultDeviceSimDataSource_Factory(Provider<DeviceClient> deviceClientProvider) {
    this.deviceClientProvider = deviceClientProvider;
  }

  @Override
  public DefaultDeviceSimDataSource get() {
    // A client is fetched from the provider on every call and no instance is cached here, so
    // whether sources share a client depends only on how that provider is scoped.
    return newInstance(deviceClientProvider.get());
  }

  public static DefaultDeviceSimDataSource_Factory create(
      Provider<DeviceClient> deviceClientProvider) {
    return new DefaultDeviceSimDataSource_Factory(deviceClientProvider);
  }

  public static DefaultDeviceSimDataSource newInstance(DeviceClient deviceClient) {
    return new DefaultDeviceSimDataSource(deviceClient);
  }
}
