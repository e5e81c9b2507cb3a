/*
 * Dagger-generated factory that produces the default instruct data source for detection settings
 * from a DeviceClient provider. get() pulls a client from the provider each time and hands it to
 * newInstance, which calls the constructor. create is the static entry point the component uses to
 * wrap a provider.
 */
package com.ixdevex.icam.data.deviceconfig.detection.source;

import com.ixdevex.icam.core.remote.instruct.DeviceClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultDeviceDetectionConfigInstructDataSource_Factory implements Factory<DefaultDeviceDetectionConfigInstructDataSource> {
  public final Provider<DeviceClient> deviceClientProvider;

  public DefaultDeviceDetectionConfigInstructDataSource_Factory(
      Provider<DeviceClient> deviceClientProvider) {
    this.deviceClientProvider = deviceClientProvider;
  }

  @Override
  public DefaultDeviceDetectionConfigInstructDataSource get() {
    // A new data source is built on every call, and whether the DeviceClient is shared depends on
    // the provider's scope.
    return newInstance(deviceClientProvider.get());
  }

  public static DefaultDeviceDetectionConfigInstructDataSource_Factory create(
      Provider<DeviceClient> deviceClientProvider) {
    return new DefaultDeviceDetectionConfigInstructDataSource_Factory(deviceClientProvider);
  }

  public static DefaultDeviceDetectionConfigInstructDataSource newInstance(
      DeviceClient deviceClient) {
    return new DefaultDeviceDetectionConfigInstructDataSource(deviceClient);
  }
}
