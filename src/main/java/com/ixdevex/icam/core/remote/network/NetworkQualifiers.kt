package com.ixdevex.icam.core.remote.network

import javax.inject.Qualifier

/** The OkHttp client shared by the app's Retrofit instances. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class IhomeOkHttpClient

/** The base Retrofit that the other Retrofit instances are derived from. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class IhomeRetrofit

/** Retrofit for the app's API host. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class BrirolinRetrofit

/** Retrofit for the static (H5) host. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class H5Retrofit
