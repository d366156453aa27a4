/*
 * One row of account details: a title and its text.
 */
package io.norvaza.data.entity

import java.io.Serializable

data class UserInfo(
    val title: String = "",
    val content: String = ""
) : Serializable
