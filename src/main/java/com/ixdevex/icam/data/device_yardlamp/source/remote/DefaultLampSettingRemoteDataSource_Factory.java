/*
 * Dagger factory that builds the remote lamp-setting data source around a DeviceClient. The
 * factory holds the client provider and resolves it on every get(), so each data source receives
 * whatever instance that provider hands out at that moment.
 */
package com.ixdevex.icam.data.device_yardlamp.source.remote;

import com.ixdevex.icam.core.remote.instruct.DeviceClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DefaultLampSettingRemoteDataSource_Factory implements Factory<DefaultLampSettingRemoteDataSource> {
  public final Provider<DeviceClient> deviceClientProvider;

  public DefaultLampSettingRemoteDataSource_Factory(Provider<DeviceClient> deviceClientProvider) {
    this.deviceClientProvider = deviceClientProvider;
  }

  @Override
  public DefaultLampSettingRemoteDataSource get() {
    // The provider is resolved here and not in the constructor, so the client is fetched only when
    // a data source is requested.
    return newInstance(deviceClientProvider.get());
  }

  public static DefaultLampSettingRemoteDataSource_Factory create(
      Provider<DeviceClient> deviceClientProvider) {
    return new DefaultLampSettingRemoteDataSource_Factory(deviceClientProvider);
  }

  public static DefaultLampSettingRemoteDataSource newInstance(DeviceClient deviceClient) {
    return new DefaultLampSettingRemoteDataSource(deviceClient);
  }
}
