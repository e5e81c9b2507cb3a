/*
 * Dagger factory that builds the AOV device repository from a DeviceClient provider. create()
 * wraps a provider in a new factory, and get() resolves that provider and passes the client to
 * newInstance(). A caller that already holds a client can call newInstance() directly.
 */
package com.ixdevex.icam.data.deviceconfig.aov;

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
public final class DefaultDeviceAovRepository_Factory implements Factory<DefaultDeviceAovRepository> {
  // Kept as a provider rather than a client, so resolution is deferred to each get() call.
  public final Provider<DeviceClient> deviceClientProvider;

  public DefaultDeviceAovRepository_Factory(Provider<DeviceClient> deviceClientProvider) {
    this.deviceClientProvider = deviceClientProvider;
  }

  @Override
  public DefaultDeviceAovRepository get() {
    return newInstance(deviceClientProvider.get());
  }

  public static DefaultDeviceAovRepository_Factory create(
      Provider<DeviceClient> deviceClientProvider) {
    return new DefaultDeviceAovRepository_Factory(deviceClientProvider);
  }

  public static DefaultDeviceAovRepository newInstance(DeviceClient deviceClient) {
    return new DefaultDeviceAovRepository(deviceClient);
  }
}
