/*
 * Dagger factory for DefaultBluetoothRepository. get() takes a BluetoothRemoteDataSource from its
 * provider and passes it to newInstance, which calls the constructor. create() wraps a provider in
 * a new factory.
 */
package com.ixdevex.icam.data.bluetooth;

import com.ixdevex.icam.data.bluetooth.source.BluetoothRemoteDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultBluetoothRepository_Factory implements Factory<DefaultBluetoothRepository> {
  public final Provider<BluetoothRemoteDataSource> remoteDataSourceProvider;

  public DefaultBluetoothRepository_Factory(
      Provider<BluetoothRemoteDataSource> remoteDataSourceProvider) {
    this.remoteDataSourceProvider = remoteDataSourceProvider;
  }

  @Override
  public DefaultBluetoothRepository get() {
    // Each get() asks the provider again, so whether the data source is reused depends on the
    // provider's binding.
    return newInstance(remoteDataSourceProvider.get());
  }

  public static DefaultBluetoothRepository_Factory create(
      Provider<BluetoothRemoteDataSource> remoteDataSourceProvider) {
    return new DefaultBluetoothRepository_Factory(remoteDataSourceProvider);
  }

  /**
   * Builds the repository straight from a data source the caller already has, with no provider
   * involved.
   */
  public static DefaultBluetoothRepository newInstance(BluetoothRemoteDataSource remoteDataSource) {
    return new DefaultBluetoothRepository(remoteDataSource);
  }
}
