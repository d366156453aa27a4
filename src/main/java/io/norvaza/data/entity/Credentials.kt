/*
 * A login and password pair that travels as a Serializable.
 */
package io.norvaza.data.entity

import java.io.Serializable

data class Credentials(
    val login: String = "",
    val password: String = ""
) : Serializable
