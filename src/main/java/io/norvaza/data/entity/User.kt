package io.norvaza.data.entity

import java.io.Serializable

/**
 * The signed-in account: the rows Settings lists, when the subscription ends (ms since the epoch)
 * and where it is renewed.
 */
data class User(
    val info: List<UserInfo> = emptyList(),
    val expirationTimestamp: Long? = null,
    val retailWebsite: String? = null
) : Serializable
