/*
 * Dagger-generated factory that builds a DefaultDeviceDetectionConfigRepository from a provider of
 * the instruct data source. get() asks the provider for a data source on each call and passes it
 * to newInstance, which calls the constructor. As a result, every get() yields a new repository.
 * create wraps a provider so the component can register this factory in its graph.
 */
package com.ixdevex.icam.data.deviceconfig.detection;

import com.ixdevex.icam.data.deviceconfig.detection.source.DeviceDetectionConfigInstructDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultDeviceDetectionConfigRepository_Factory implements Factory<DefaultDeviceDetectionConfigRepository> {
  public final Provider<DeviceDetectionConfigInstructDataSource> instructDataSourceProvider;

  public DefaultDeviceDetectionConfigRepository_Factory(
      Provider<DeviceDetectionConfigInstructDataSource> instructDataSourceProvider) {
    this.instructDataSourceProvider = instructDataSourceProvider;
  }

  @Override
  public DefaultDeviceDetectionConfigRepository get() {
    // The provider is asked anew on each call and nothing is cached here, so any sharing of the
    // data source depends on how that provider is scoped.
    return newInstance(instructDataSourceProvider.get());
  }

  public static DefaultDeviceDetectionConfigRepository_Factory create(
      Provider<DeviceDetectionConfigInstructDataSource> instructDataSourceProvider) {
    return new DefaultDeviceDetectionConfigRepository_Factory(instructDataSourceProvider);
  }

  public static DefaultDeviceDetectionConfigRepository newInstance(
      DeviceDetectionConfigInstructDataSource instructDataSource) {
    return new DefaultDeviceDetectionConfigRepository(instructDataSource);
  }
}
