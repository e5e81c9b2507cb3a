/*
 * Dagger factory that builds the default courtyard-light data source around a DeviceClient, the
 * same client type taken by the AOV repository and remote lamp data source factories. get()
 * resolves the client provider on each call and hands the client to newInstance().
 */
package com.ixdevex.icam.data.deviceconfig.courtyardlight.source;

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
public final class DefaultCourtyardLightDataSource_Factory implements Factory<DefaultCourtyardLightDataSource> {
  public final Provider<DeviceClient> deviceClientProvider;

  public DefaultCourtyardLightDataSource_Factory(Provider<DeviceClient> deviceClientProvider) {
    // Stores the provider without resolving it, so the client is first fetched when get() runs.
    this.deviceClientProvider = deviceClientProvider;
  }

  @Override
  public DefaultCourtyardLightDataSource get() {
    return newInstance(deviceClientProvider.get());
  }

  public static DefaultCourtyardLightDataSource_Factory create(
      Provider<DeviceClient> deviceClientProvider) {
    return new DefaultCourtyardLightDataSource_Factory(deviceClientProvider);
  }

  public static DefaultCourtyardLightDataSource newInstance(DeviceClient deviceClient) {
    return new DefaultCourtyardLightDataSource(deviceClient);
  }
}
