/*
 * Dagger factory that wraps a DeviceClient provider to build
 * DefaultDeviceMaintenanceInstructDataSource. create() stores the provider, and each get() takes a
 * client from it and hands it to newInstance().
 */
package com.ixdevex.icam.data.devicemanage.maintenance.source;

import com.ixdevex.icam.core.remote.instruct.DeviceClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultDeviceMaintenanceInstructDataSource_Factory implements Factory<DefaultDeviceMaintenanceInstructDataSource> {
  /**
   * Client provider read on each get(), so every data source built here gets a client straight
   * from it.
   */
  public final Provider<DeviceClient> clientProvider;

  public DefaultDeviceMaintenanceInstructDataSource_Factory(Provider<DeviceClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public DefaultDeviceMaintenanceInstructDataSource get() {
    // Constructs a new data source on each call rather than reusing one.
    return newInstance(clientProvider.get());
  }

  public static DefaultDeviceMaintenanceInstructDataSource_Factory create(
      Provider<DeviceClient> clientProvider) {
    return new DefaultDeviceMaintenanceInstructDataSource_Factory(clientProvider);
  }

  /**
   * Builds the data source from a client already in hand, bypassing the provider.
   */
  public static DefaultDeviceMaintenanceInstructDataSource newInstance(DeviceClient client) {
    return new DefaultDeviceMaintenanceInstructDataSource(client);
  }
}
