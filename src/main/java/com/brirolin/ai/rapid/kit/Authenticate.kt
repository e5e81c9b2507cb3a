package com.brirolin.ai.rapid.kit

/**
 * Authenticate is a utility object that provides functionality for configuring an access token.
 * It communicates with a native library to authenticate the provided access token.
 */
object Authenticate {
    private external fun nativeAuthenticate(accessToken: String): Long

    private external fun nativeAuthRespGetUserId(responsePtr: Long): Int

    private external fun nativeAuthRespGetIssueAt(responsePtr: Long): Int

    private external fun nativeAuthRespGetExpiresIn(responsePtr: Long): Int

    /**
     * The native flag is an int, and any nonzero value counts as success.
     */
    private external fun nativeAuthRespGetSuccess(responsePtr: Long): Int

    private external fun nativeAuthRespGetMessage(responsePtr: Long): String

    private external fun nativeAuthRespGetCode(responsePtr: Long): Int

    private external fun nativeAuthRespFree(responsePtr: Long)

    /**
     * Configures the provided access token and returns the verification result.
     *
     * @param accessToken The access token to be configured and authenticated.
     * @return A `VerifiedToken` object containing the authentication result.
     */
    fun configure(accessToken: String): VerifiedToken {
        // The native call runs on the caller's thread, unlike the IO dispatch in Assistant.
        val response = nativeAuthenticate(accessToken)
        return fromPointer(response)?.let {
            VerifiedToken(
                userId = it.userId,
                issueAt = it.issueAt,
                expiresIn = it.expiresIn,
                success = it.success,
                message = it.message,
                code = it.code.toInt(),
            )
        } ?: VerifiedToken(
            userId = -1,
            issueAt = -1,
            expiresIn = -1,
            success = false,
            message = "Authentication failed",
            code = -1,
        )
    }

    /**
     * A zero pointer means the native call produced nothing. Any other pointer is freed here
     * before returning, so callers must not read or free it afterwards.
     */
    internal fun fromPointer(responsePtr: Long): Response? {
        if (responsePtr == 0L) {
            return null
        }
        // The native response is freed on both the success and the failure path
        return try {
            // All fields are read before the free below, because every getter takes the same
            // pointer.
            val response = Response(
                nativeAuthRespGetUserId(responsePtr),
                nativeAuthRespGetIssueAt(responsePtr),
                nativeAuthRespGetExpiresIn(responsePtr),
                nativeAuthRespGetSuccess(responsePtr) != 0,
                nativeAuthRespGetMessage(responsePtr),
                nativeAuthRespGetCode(responsePtr)
            )
            nativeAuthRespFree(responsePtr)
            response
        } catch (e: Exception) {
            // If a getter throws, the pointer is still freed. The method then returns null, and
            // callers fall back to a token whose fields are -1.
            nativeAuthRespFree(responsePtr)
            null
        }
    }

    data class Response(
        val userId: Int,
        val issueAt: Int,
        val expiresIn: Int,
        val success: Boolean,
        val message: String,
        val code: Int,
    )
}
