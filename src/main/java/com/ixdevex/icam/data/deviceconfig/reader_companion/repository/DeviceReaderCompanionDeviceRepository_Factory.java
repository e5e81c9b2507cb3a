/*
 * Supplies DeviceReaderCompanionDeviceRepository objects to Dagger from a DeviceClient provider.
 * Construction only stores the provider. Each get() then fetches a DeviceClient and passes it
 * through newInstance to the repository constructor, so every call yields a new repository. create
 * and newInstance are the static forms of those two steps.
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
public final class DeviceReaderCompanionDeviceRepository_Factory implements Factory<DeviceReaderCompanionDeviceRepository> {
  /**
   * Unqualified binding, since the metadata above lists no qualifier.
   */
  public final Provider<DeviceClient> deviceClientProvider;

  public DeviceReaderCompanionDeviceRepository_Factory(Provider<DeviceClient> deviceClientProvider) {
    this.deviceClientProvider = deviceClientProvider;
  }

  @Override
  public DeviceReaderCompanionDeviceRepository get() {
    return newInstance(deviceClientProvider.get());
  }

  public static DeviceReaderCompanionDeviceRepository_Factory create(
      Provider<DeviceClient> deviceClientProvider) {
    return new DeviceReaderCompanionDeviceRepository_Factory(deviceClientProvider);
  }

  public static DeviceReaderCompanionDeviceRepository newInstance(DeviceClient deviceClient) {
    return new DeviceReaderCompanionDeviceRepository(deviceClient);
  }
}
