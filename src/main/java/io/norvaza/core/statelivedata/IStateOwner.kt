package io.norvaza.core.statelivedata

import androidx.lifecycle.LifecycleOwner
import io.norvaza.core.error.DataErrorType

/**
 * A screen that observes StatefulData: it is told when loading starts and stops, and which error
 * a request ended with.
 */
interface IStateOwner : LifecycleOwner {
    fun handleError(errorType: DataErrorType)

    fun handleLoading(isLoading: Boolean)
}
