/*
 * Dagger factory that creates DefaultSDVideoInstructDataSource from a DeviceClient provider:
 * create stores the provider, get resolves it, and newInstance passes the client to the
 * constructor.
 */
package com.ixdevex.icam.data.devicerecording.video.source.instruct;

import com.ixdevex.icam.core.remote.instruct.DeviceClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class DefaultSDVideoInstructDataSource_Factory implements Factory<DefaultSDVideoInstructDataSource> {
  /**
   * The provider is queried on every get call rather than once at construction.
   */
  public final Provider<DeviceClient> deviceClientProvider;

  public DefaultSDVideoInstructDataSource_Factory(Provider<DeviceClient> deviceClientProvider) {
    this.deviceClientProvider = deviceClientProvider;
  }

  @Override
  public DefaultSDVideoInstructDataSource get() {
    // Each call returns a fresh data source; VideoModule binds this class to the
    // SDVideoInstructDataSource interface.
    return newInstance(deviceClientProvider.get());
  }

  public static DefaultSDVideoInstructDataSource_Factory create(
      Provider<DeviceClient> deviceClientProvider) {
    return new DefaultSDVideoInstructDataSource_Factory(deviceClientProvider);
  }

  public static DefaultSDVideoInstructDataSource newInstance(DeviceClient deviceClient) {
    return new DefaultSDVideoInstructDataSource(deviceClient);
  }
}
