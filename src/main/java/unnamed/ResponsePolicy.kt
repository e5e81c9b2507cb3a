package unnamed

import com.ixdevex.icam.core.remote.Response
import com.ixdevex.icam.core.remote.failsafe.FailSafePolicy
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Calls that answer the backend's [Response] envelope: a failure becomes an error [Response] with
 * the HTTP code (or -1) and its message, so callers read isSuccessful() instead of catching.
 */
class ResponsePolicy : FailSafePolicy {

    override fun accepts(bodyType: Type): Boolean =
        ((bodyType as? ParameterizedType)?.rawType ?: bodyType) == Response::class.java

    override fun fallback(bodyType: Type, code: Int, message: String?): Any =
        Response.error<Any>(code, message, null)
}
