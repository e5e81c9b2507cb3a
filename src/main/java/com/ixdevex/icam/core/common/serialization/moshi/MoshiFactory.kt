package com.ixdevex.icam.core.common.serialization.moshi

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object MoshiFactory {

    /**
     * NullSkipJsonAdapterFactory is added first so it can wrap the adapters after it, including
     * Kotlin reflection.
     */
    val NULL_SKIP: Moshi by lazy {
        Moshi.Builder()
            .add(NullSkipJsonAdapterFactory())
            .addLast(KotlinJsonAdapterFactory())
            .build()
    }

    val ORDINARY: Moshi by lazy {
        // addLast: KotlinJsonAdapterFactory 排在内置 adapter 之后
        Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()

    }
}
