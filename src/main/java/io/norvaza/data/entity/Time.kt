/*
 * A length paired with its unit, minutes unless another is given.
 */
package io.norvaza.data.entity

import java.io.Serializable
import java.util.concurrent.TimeUnit

data class Time(
    val duration: Long = 0,
    val timeUnit: TimeUnit = TimeUnit.MINUTES
) : Serializable
