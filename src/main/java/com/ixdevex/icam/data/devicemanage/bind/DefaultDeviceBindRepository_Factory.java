/*
 * Builds DefaultDeviceBindRepository instances for the dependency graph. Each get call pulls one
 * network data source from the held provider and passes it to the constructor, so nothing is
 * cached here and the data source binding's own scope decides whether instances are shared.
 */
package com.ixdevex.icam.data.devicemanage.bind;

import com.ixdevex.icam.data.devicemanage.bind.source.DeviceBindNetWorkDataSource;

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
    "KotlinInternalInJava",
    "cast",
    "deprecation",
    "nullness:initialization.field.uninitialized"
})
public final class DefaultDeviceBindRepository_Factory implements Factory<DefaultDeviceBindRepository> {
  // Read once per get call and never at construction, so the graph can be wired before any data
  // source exists.
  public final Provider<DeviceBindNetWorkDataSource> dataSourceProvider;

  public DefaultDeviceBindRepository_Factory(
      Provider<DeviceBindNetWorkDataSource> dataSourceProvider) {
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public DefaultDeviceBindRepository get() {
    return newInstance(dataSourceProvider.get());
  }

  public static DefaultDeviceBindRepository_Factory create(
      Provider<DeviceBindNetWorkDataSource> dataSourceProvider) {
    return new DefaultDeviceBindRepository_Factory(dataSourceProvider);
  }

  public static DefaultDeviceBindRepository newInstance(DeviceBindNetWorkDataSource dataSource) {
    return new DefaultDeviceBindRepository(dataSource);
  }
}
