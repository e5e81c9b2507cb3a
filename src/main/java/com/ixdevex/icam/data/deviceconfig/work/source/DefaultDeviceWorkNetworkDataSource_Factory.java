/*
 * Builds DefaultDeviceWorkNetworkDataSource objects for Dagger by taking a DeviceClient from its
 * provider and handing it to the data source constructor on each request.
 */
package com.ixdevex.icam.data.deviceconfig.work.source;

import com.ixdevex.icam.core.remote.instruct.DeviceClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultDeviceWorkNetworkDataSource_Factory implements Factory<DefaultDeviceWorkNetworkDataSource> {
  public final Provider<DeviceClient> deviceClientProvider;

  public DefaultDeviceWorkNetworkDataSource_Factory(Provider<DeviceClient> deviceClientProvider) {
    this.deviceClientProvider = deviceClientProvider;
  }

  @Override
  public DefaultDeviceWorkNetworkDataSource get() {
    // A client is taken from the provider on every call and nothing is cached, so instances share
    // a client only if the client binding is scoped.
    return newInstance(deviceClientProvider.get());
  }

  public static DefaultDeviceWorkNetworkDataSource_Factory create(
      Provider<DeviceClient> deviceClientProvider) {
    return new DefaultDeviceWorkNetworkDataSource_Factory(deviceClientProvider);
  }

  public static DefaultDeviceWorkNetworkDataSource newInstance(DeviceClient deviceClient) {
    return new DefaultDeviceWorkNetworkDataSource(deviceClient);
  }
}
