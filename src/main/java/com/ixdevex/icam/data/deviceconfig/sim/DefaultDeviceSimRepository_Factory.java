/*
 * Supplies DefaultDeviceSimRepository objects to Dagger from a DeviceSimDataSource provider. The
 * constructor only keeps the provider. get() asks it for a data source and passes that through
 * newInstance to the repository constructor, so each get() builds a new repository. create wraps a
 * provider in a factory, and newInstance serves callers that already hold a data source.
 */
package com.ixdevex.icam.data.deviceconfig.sim;

import com.ixdevex.icam.data.deviceconfig.sim.source.DeviceSimDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultDeviceSimRepository_Factory implements Factory<DefaultDeviceSimRepository> {
  public final Provider<DeviceSimDataSource> deviceSimDataSourceProvider;

  public DefaultDeviceSimRepository_Factory(
      Provider<DeviceSimDataSource> deviceSimDataSourceProvider) {
    this.deviceSimDataSourceProvider = deviceSimDataSourceProvider;
  }

  @Override
  public DefaultDeviceSimRepository get() {
    return newInstance(deviceSimDataSourceProvider.get());
  }

  public static DefaultDeviceSimRepository_Factory create(
      Provider<DeviceSimDataSource> deviceSimDataSourceProvider) {
    return new DefaultDeviceSimRepository_Factory(deviceSimDataSourceProvider);
  }

  public static DefaultDeviceSimRepository newInstance(DeviceSimDataSource deviceSimDataSource) {
    return new DefaultDeviceSimRepository(deviceSimDataSource);
  }
}
