/*
 * Builds DefaultDeviceBindNetWorkDataSource instances by pulling a Retrofit from the held provider
 * on every get call and handing it straight to the constructor.
 */
package com.ixdevex.icam.data.devicemanage.bind.source;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

/**
 * The Retrofit injected is the one qualified with BrirolinRetrofit. An unqualified Retrofit binding
 * does not satisfy this factory.
 */
@ScopeMetadata
@QualifierMetadata("com.ixdevex.icam.core.remote.network.BrirolinRetrofit")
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
public final class DefaultDeviceBindNetWorkDataSource_Factory implements Factory<DefaultDeviceBindNetWorkDataSource> {
  // Resolved lazily on each get, so every new data source receives whatever instance the graph
  // yields for that qualified Retrofit binding at that moment.
  public final Provider<Retrofit> retrofitProvider;

  public DefaultDeviceBindNetWorkDataSource_Factory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DefaultDeviceBindNetWorkDataSource get() {
    return newInstance(retrofitProvider.get());
  }

  public static DefaultDeviceBindNetWorkDataSource_Factory create(
      Provider<Retrofit> retrofitProvider) {
    return new DefaultDeviceBindNetWorkDataSource_Factory(retrofitProvider);
  }

  // Constructs directly from a Retrofit already in hand and skips the provider, so a Retrofit
  // passed here is not checked against the qualifier.
  public static DefaultDeviceBindNetWorkDataSource newInstance(Retrofit retrofit) {
    return new DefaultDeviceBindNetWorkDataSource(retrofit);
  }
}
