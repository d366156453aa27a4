package io.norvaza.core.error

/**
 * Why a data request failed. It travels as StatefulData.error and reaches the observing screen's
 * handleError; ErrorDialog picks the message by subtype.
 */
sealed class DataErrorType {
    /** No network connection. */
    object ConnectionError : DataErrorType()

    /** The service host could not be reached or resolved. */
    object HostError : DataErrorType()

    /** The server answered with a failure (5xx and the like). */
    data class ServerError(val message: String? = null, val code: Int? = null) : DataErrorType()

    /** The credentials were refused. */
    data class AuthError(val message: String? = null, val code: Int? = null) : DataErrorType()

    /** The content is not available in the user's region. */
    object RegionError : DataErrorType()

    /** The service API refused the request (429 = too many requests). */
    data class ApiError(val message: String? = null, val code: Int? = null) : DataErrorType()

    /** Anything else; ErrorDialog shows nothing for it. */
    object UnknownError : DataErrorType()
}
