package com.brirolin.feature.configure.platform

import com.brirolin.core.backend.service.request.Http
import io.reactivex.Observable

/**
 * The app's remote configuration: [read] asks the backend's configuration (v2/config/detail, as
 * CloudStorageDownloader reads it) and emits the value under the key as a JSON string, or an
 * empty string when the key is absent or the request fails.
 */
object ConfigurationPlatform {

    fun read(key: String): Observable<String> = Observable.create { emitter ->
        Http.build()
            .path("v2/config/detail")
            .get { resp ->
                val value = if (resp.isSuccess) resp.asJsonObject()?.get(key) else null
                val configuration = when {
                    value == null || value.isJsonNull -> ""
                    value.isJsonPrimitive -> value.asString
                    else -> value.toString()
                }
                emitter.onNext(configuration)
                emitter.onComplete()
            }
    }
}
