package io.norvaza.core.statelivedata.state

import io.norvaza.core.error.DataErrorType

/**
 * One step of a request: loading, its data, or the error it ended with.
 */
data class StatefulData<T>(val state: State, val data: T?, val error: DataErrorType? = null)

/**
 * The state of several requests taken together: loading while any is still loading, then an
 * error if any failed, else success.
 */
fun getMergedState(items: Collection<StatefulData<*>>): State = when {
    items.any { it.state == State.LOADING } -> State.LOADING
    items.any { it.state == State.ERROR } -> State.ERROR
    else -> State.SUCCESS
}

/**
 * The first error among the requests, in their order, or null when none failed.
 */
fun getMergedError(items: Collection<StatefulData<*>>): DataErrorType? =
    items.firstNotNullOfOrNull { it.error }
