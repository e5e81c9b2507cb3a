/*
 * Produces DefaultDeviceWorkRepository objects for Dagger by pulling a DeviceWorkNetworkDataSource
 * from its provider and passing it to the repository constructor. In WorkingModule that data
 * source is bound to DefaultDeviceWorkNetworkDataSource.
 */
package com.ixdevex.icam.data.deviceconfig.work;

import com.ixdevex.icam.data.deviceconfig.work.source.DeviceWorkNetworkDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultDeviceWorkRepository_Factory implements Factory<DefaultDeviceWorkRepository> {
  public final Provider<DeviceWorkNetworkDataSource> sourceProvider;

  public DefaultDeviceWorkRepository_Factory(
      Provider<DeviceWorkNetworkDataSource> sourceProvider) {
    this.sourceProvider = sourceProvider;
  }

  @Override
  public DefaultDeviceWorkRepository get() {
    // A new repository is built on every call, and it is given whichever source instance the
    // provider returns.
    return newInstance(sourceProvider.get());
  }

  public static DefaultDeviceWorkRepository_Factory create(
      Provider<DeviceWorkNetworkDataSource> sourceProvider) {
    return new DefaultDeviceWorkRepository_Factory(sourceProvider);
  }

  public static DefaultDeviceWorkRepository newInstance(DeviceWorkNetworkDataSource source) {
    return new DefaultDeviceWorkRepository(source);
  }
}
