/*
 * Builds the IhomeRetrofit binding from the IhomeOkHttpClient binding, linking the client factory,
 * which has no inputs, to the H5 and Brirolin Retrofit factories. Callers get an instance through
 * create() by passing the client provider; get() resolves that provider and hands the client to
 * the static provideIhomeRetrofit.
 */
package com.ixdevex.icam.core.remote.network;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata({
    "com.ixdevex.icam.core.remote.network.IhomeRetrofit",
    "com.ixdevex.icam.core.remote.network.IhomeOkHttpClient"
})
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ClientModule_ProvideIhomeRetrofitFactory implements Factory<Retrofit> {
  // A client is requested from this provider on every get(), and the class caches nothing.
  public final Provider<OkHttpClient> okHttpClientProvider;

  public ClientModule_ProvideIhomeRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // The client comes from the IhomeOkHttpClient binding. The H5 and Brirolin factories take this
    // IhomeRetrofit-qualified Retrofit as their input, so changes here reach them too.
    return provideIhomeRetrofit(okHttpClientProvider.get());
  }

  public static ClientModule_ProvideIhomeRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new ClientModule_ProvideIhomeRetrofitFactory(okHttpClientProvider);
  }

  // Rejects a null result from ClientModule.INSTANCE.provideIhomeRetrofit with an exception.
  public static Retrofit provideIhomeRetrofit(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(ClientModule.INSTANCE.provideIhomeRetrofit(okHttpClient));
  }
}
