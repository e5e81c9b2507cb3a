/*
 * Dagger-generated factory that builds a DefaultGeneralRepository around a DeviceClient. get()
 * asks the provider for a client on each call and forwards it to newInstance, so each call
 * produces a separate repository. create wraps the provider for use by the component.
 */
package com.ixdevex.icam.data.deviceconfig.general;

import com.ixdevex.icam.core.remote.instruct.DeviceClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultGeneralRepository_Factory implements Factory<DefaultGeneralRepository> {
  public final Provider<DeviceClient> deviceClientProvider;

  public DefaultGeneralRepository_Factory(Provider<DeviceClient> deviceClientProvider) {
    this.deviceClientProvider = deviceClientProvider;
  }

  @Override
  public DefaultGeneralRepository get() {
    // Nothing is cached, so a new repository is built on every call.
    return newInstance(deviceClientProvider.get());
  }

  public static DefaultGeneralRepository_Factory create(
      Provider<DeviceClient> deviceClientProvider) {
    return new DefaultGeneralRepository_Factory(deviceClientProvider);
  }

  public static DefaultGeneralRepository newInstance(DeviceClient deviceClient) {
    return new DefaultGeneralRepository(deviceClient);
  }
}
