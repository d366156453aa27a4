package io.norvaza.data

/**
 * Share of the running time that is left when an item counts as finished: the last 5 % are mostly
 * credits.
 */
private const val FINISHED_FRACTION = 0.95f

/**
 * Watched share of [duration] (both in milliseconds) as a fraction, 0.25 for a quarter; null
 * without a duration.
 */
internal fun progressFraction(progress: Long, duration: Long): Float? =
    if (duration > 0) (progress.toFloat() / duration).coerceIn(0f, 1f) else null

internal fun isFinished(progress: Long, duration: Long): Boolean =
    (progressFraction(progress, duration) ?: 0f) >= FINISHED_FRACTION
