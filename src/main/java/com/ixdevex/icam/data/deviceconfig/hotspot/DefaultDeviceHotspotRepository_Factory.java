/*
 * Dagger-generated factory that creates DefaultDeviceHotspotRepository instances from a provider
 * of the hotspot data source. get() resolves the data source and passes it to newInstance, which
 * calls the constructor. create is the static hook the component uses to wrap the provider.
 */
package com.ixdevex.icam.data.deviceconfig.hotspot;

import com.ixdevex.icam.data.deviceconfig.hotspot.source.DeviceHotspotDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultDeviceHotspotRepository_Factory implements Factory<DefaultDeviceHotspotRepository> {
  public final Provider<DeviceHotspotDataSource> hotspotDataSourceProvider;

  public DefaultDeviceHotspotRepository_Factory(
      Provider<DeviceHotspotDataSource> hotspotDataSourceProvider) {
    this.hotspotDataSourceProvider = hotspotDataSourceProvider;
  }

  @Override
  public DefaultDeviceHotspotRepository get() {
    // Each get() builds a new repository, and whether the data source instance is shared is
    // decided by its provider.
    return newInstance(hotspotDataSourceProvider.get());
  }

  public static DefaultDeviceHotspotRepository_Factory create(
      Provider<DeviceHotspotDataSource> hotspotDataSourceProvider) {
    return new DefaultDeviceHotspotRepository_Factory(hotspotDataSourceProvider);
  }

  public static DefaultDeviceHotspotRepository newInstance(
      DeviceHotspotDataSource hotspotDataSource) {
    return new DefaultDeviceHotspotRepository(hotspotDataSource);
  }
}
