/*
 * Dagger factory that builds a DefaultDeviceMaintenanceRepository from a provider of its instruct
 * data source. The injection graph calls create() once, then calls get() whenever a repository is
 * needed. Each get() pulls a data source from the provider and passes it through newInstance().
 */
package com.ixdevex.icam.data.devicemanage.maintenance;

import com.ixdevex.icam.data.devicemanage.maintenance.source.DeviceMaintenanceInstructDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultDeviceMaintenanceRepository_Factory implements Factory<DefaultDeviceMaintenanceRepository> {
  /**
   * Source of the repository's only dependency. It is read on every get(), so each call may
   * receive whatever instance the provider supplies at that moment.
   */
  public final Provider<DeviceMaintenanceInstructDataSource> instructDataSourceProvider;

  public DefaultDeviceMaintenanceRepository_Factory(
      Provider<DeviceMaintenanceInstructDataSource> instructDataSourceProvider) {
    this.instructDataSourceProvider = instructDataSourceProvider;
  }

  @Override
  public DefaultDeviceMaintenanceRepository get() {
    // Builds a new repository on every call. This factory keeps no cached instance.
    return newInstance(instructDataSourceProvider.get());
  }

  public static DefaultDeviceMaintenanceRepository_Factory create(
      Provider<DeviceMaintenanceInstructDataSource> instructDataSourceProvider) {
    return new DefaultDeviceMaintenanceRepository_Factory(instructDataSourceProvider);
  }

  /**
   * Direct constructor path that needs no provider, so the repository can be built with an
   * instance already in hand.
   */
  public static DefaultDeviceMaintenanceRepository newInstance(
      DeviceMaintenanceInstructDataSource instructDataSource) {
    return new DefaultDeviceMaintenanceRepository(instructDataSource);
  }
}
