/*
 * Provides the IhomeOkHttpClient binding, which is the root of the Retrofit chain in this package
 * because the Ihome Retrofit factory takes this client as its input. The factory needs no inputs,
 * so create() hands out one shared instance kept in InstanceHolder.
 */
package com.ixdevex.icam.core.remote.network;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("com.ixdevex.icam.core.remote.network.IhomeOkHttpClient")
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ClientModule_ProvideIhomeOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideIhomeOkHttpClient();
  }

  public static ClientModule_ProvideIhomeOkHttpClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  // Calls ClientModule.INSTANCE on every request and fails with an exception if that call returns
  // null.
  public static OkHttpClient provideIhomeOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(ClientModule.INSTANCE.provideIhomeOkHttpClient());
  }

  public static final class InstanceHolder {
    public static final ClientModule_ProvideIhomeOkHttpClientFactory INSTANCE = new ClientModule_ProvideIhomeOkHttpClientFactory();
  }
}
