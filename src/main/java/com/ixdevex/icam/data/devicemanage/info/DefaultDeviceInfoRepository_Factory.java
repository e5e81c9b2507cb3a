/*
 * Builds DefaultDeviceInfoRepository instances from three providers: an application context, an IO
 * coroutine dispatcher and an instruct data source. Each get call pulls all three anew and passes
 * them to the constructor in that order. The qualifier metadata ties the context and dispatcher to
 * the ApplicationContext and IODispatcher qualifiers, so unqualified Context or dispatcher
 * bindings do not satisfy this factory.
 */
package com.ixdevex.icam.data.devicemanage.info;

import android.content.Context;

import com.ixdevex.icam.data.devicemanage.info.source.DeviceInfoInstructDataSource;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import kotlinx.coroutines.CoroutineDispatcher;

@ScopeMetadata
@QualifierMetadata({
    "dagger.hilt.android.qualifiers.ApplicationContext",
    "com.ixdevex.icam.core.common.di.IODispatcher"
})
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
public final class DefaultDeviceInfoRepository_Factory implements Factory<DefaultDeviceInfoRepository> {
  public final Provider<Context> contextProvider;

  public final Provider<CoroutineDispatcher> dispatcherProvider;

  public final Provider<DeviceInfoInstructDataSource> sourceProvider;

  public DefaultDeviceInfoRepository_Factory(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<DeviceInfoInstructDataSource> sourceProvider) {
    this.contextProvider = contextProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public DefaultDeviceInfoRepository get() {
    // All three providers are asked again on every call, so unscoped dependencies give each new
    // repository its own instances.
    return newInstance(contextProvider.get(), dispatcherProvider.get(), sourceProvider.get());
  }

  public static DefaultDeviceInfoRepository_Factory create(Provider<Context> contextProvider,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<DeviceInfoInstructDataSource> sourceProvider) {
    return new DefaultDeviceInfoRepository_Factory(contextProvider, dispatcherProvider, sourceProvider);
  }

  // Direct construction path that bypasses the providers when the caller already holds the
  // context, dispatcher and source.
  public static DefaultDeviceInfoRepository newInstance(Context context,
      CoroutineDispatcher dispatcher, DeviceInfoInstructDataSource source) {
    return new DefaultDeviceInfoRepository(context, dispatcher, source);
  }
}
