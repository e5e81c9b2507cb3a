/*
 * Builds DefaultDeviceInfoInstructDataSource instances from an IODispatcher-qualified coroutine
 * dispatcher and a DeviceClient. Each get call reads both providers again and passes them to the
 * constructor, dispatcher first. It supplies the implementation for the
 * DeviceInfoInstructDataSource binding, which DefaultDeviceInfoRepository_Factory requests through
 * its source provider.
 */
package com.ixdevex.icam.data.devicemanage.info.source;

import com.ixdevex.icam.core.remote.instruct.DeviceClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineDispatcher;

@ScopeMetadata
@QualifierMetadata("com.ixdevex.icam.core.common.di.IODispatcher")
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
public final class DefaultDeviceInfoInstructDataSource_Factory implements Factory<DefaultDeviceInfoInstructDataSource> {
  public final Provider<CoroutineDispatcher> dispatcherProvider;

  // Unlike the dispatcher, the DeviceClient carries no qualifier, so any unqualified DeviceClient
  // binding satisfies it.
  public final Provider<DeviceClient> clientProvider;

  public DefaultDeviceInfoInstructDataSource_Factory(
      Provider<CoroutineDispatcher> dispatcherProvider, Provider<DeviceClient> clientProvider) {
    this.dispatcherProvider = dispatcherProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public DefaultDeviceInfoInstructDataSource get() {
    return newInstance(dispatcherProvider.get(), clientProvider.get());
  }

  public static DefaultDeviceInfoInstructDataSource_Factory create(
      Provider<CoroutineDispatcher> dispatcherProvider, Provider<DeviceClient> clientProvider) {
    return new DefaultDeviceInfoInstructDataSource_Factory(dispatcherProvider, clientProvider);
  }

  // Constructs directly when both values are already at hand, without consulting any provider.
  public static DefaultDeviceInfoInstructDataSource newInstance(CoroutineDispatcher dispatcher,
      DeviceClient client) {
    return new DefaultDeviceInfoInstructDataSource(dispatcher, client);
  }
}
