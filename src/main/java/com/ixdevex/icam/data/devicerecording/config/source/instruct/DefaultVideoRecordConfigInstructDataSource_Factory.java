/*
 * Dagger factory that builds DefaultVideoRecordConfigInstructDataSource from a DeviceClient
 * provider. Each get() takes a client and forwards it to newInstance().
 */
package com.ixdevex.icam.data.devicerecording.config.source.instruct;

import com.ixdevex.icam.core.remote.instruct.DeviceClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultVideoRecordConfigInstructDataSource_Factory implements Factory<DefaultVideoRecordConfigInstructDataSource> {
  /**
   * Held for the factory's lifetime and queried once per get(), so each data source built here
   * gets its client from it.
   */
  public final Provider<DeviceClient> clientProvider;

  public DefaultVideoRecordConfigInstructDataSource_Factory(
      Provider<DeviceClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public DefaultVideoRecordConfigInstructDataSource get() {
    // Builds a new data source each time. Instances are not shared by this factory.
    return newInstance(clientProvider.get());
  }

  public static DefaultVideoRecordConfigInstructDataSource_Factory create(
      Provider<DeviceClient> clientProvider) {
    return new DefaultVideoRecordConfigInstructDataSource_Factory(clientProvider);
  }

  /**
   * Builds a data source from a given client, skipping the provider.
   */
  public static DefaultVideoRecordConfigInstructDataSource newInstance(DeviceClient client) {
    return new DefaultVideoRecordConfigInstructDataSource(client);
  }
}
