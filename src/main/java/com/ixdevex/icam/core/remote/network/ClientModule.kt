/*
 * A Hilt module that provides the shared OkHttpClient and three qualified Retrofit singletons. The
 * base Retrofit targets TG_HOST with the header-adding client, a fail-safe call adapter holding a
 * ResponsePolicy, and a Moshi converter. The other two are copies made with newBuilder, so they
 * share that client, adapter and converter and differ only in base URL.
 */
package com.ixdevex.icam.core.remote.network

import com.ixdevex.icam.core.common.serialization.moshi.MoshiFactory
import com.ixdevex.icam.core.remote.failsafe.FailSafeCallAdapterFactory
import com.brirolin.core.backend.service.api.CoreApiUrl
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import unnamed.ResponsePolicy

@Module
@InstallIn(SingletonComponent::class)
object ClientModule {

    @IhomeOkHttpClient
    @Provides
    @Singleton
    fun provideIhomeOkHttpClient(): OkHttpClient = ClientFactory.IHOME_OKHTTP

    @IhomeRetrofit
    @Provides
    @Singleton
    fun provideIhomeRetrofit(@IhomeOkHttpClient ihomeOkHttpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(CoreApiUrl.TG_HOST)
            .client(ihomeOkHttpClient)
            .addCallAdapterFactory(
                FailSafeCallAdapterFactory.Builder()
                    .addPolicy(ResponsePolicy())
                    .build()
            )
            .addConverterFactory(MoshiConverterFactory.create(MoshiFactory.NULL_SKIP))
            .build()
    }

    @BrirolinRetrofit
    @Provides
    @Singleton
    fun provideBrirolinRetrofit(@IhomeRetrofit ihomeRetrofit: Retrofit): Retrofit =
        ihomeRetrofit.newBuilder().baseUrl(CoreApiUrl.TG_HOST).build()

    @H5Retrofit
    @Provides
    @Singleton
    fun provideH5Retrofit(@IhomeRetrofit ihomeRetrofit: Retrofit): Retrofit =
        ihomeRetrofit.newBuilder().baseUrl(CoreApiUrl.TG_STATIC).build()
}
