package io.norvaza.data.model.authentication

import java.io.Serializable

/**
 * Body of a service login.
 */
data class Request(
    val login: String = "",
    val password: String = ""
) : Serializable
