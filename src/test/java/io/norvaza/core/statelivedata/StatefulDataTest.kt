/*
 * Checks how several StatefulData values combine into one state and one error, and how
 * StateLiveData hands each state to an IStateOwner. Owner keeps its lifecycle RESUMED so LiveData
 * observers are active at once. It records loading flags, errors and data in a single events list,
 * so the tests can assert the order of the callbacks as well as their content.
 */
package io.norvaza.core.statelivedata

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import io.norvaza.core.error.DataErrorType
import io.norvaza.core.statelivedata.state.State
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.statelivedata.state.getMergedError
import io.norvaza.core.statelivedata.state.getMergedState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StatefulDataTest {

    private class Owner : IStateOwner {
        private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        val events = mutableListOf<Any>()
        override fun getLifecycle(): Lifecycle = registry
        override fun handleError(errorType: DataErrorType) { events += errorType }
        override fun handleLoading(isLoading: Boolean) { events += "loading $isLoading" }
    }

    private val loading = StatefulData<String>(State.LOADING, null)
    private val success = StatefulData(State.SUCCESS, "data")
    private val apiError = StatefulData<String>(State.ERROR, null, DataErrorType.ApiError("busy", 429))

    @Test
    fun mergedStateWaitsForAllThenReportsTheFirstError() {
        // Any LOADING value makes the merge LOADING even beside an error; with nothing loading,
        // one error makes it ERROR; only all-success gives SUCCESS.
        assertEquals(State.LOADING, getMergedState(listOf(apiError, loading)))
        assertEquals(State.ERROR, getMergedState(listOf(success, apiError)))
        assertEquals(State.SUCCESS, getMergedState(listOf(success, success)))
        // The first error in list order wins: the ApiError comes before HostError, and a list with
        // no error gives null.
        assertEquals(DataErrorType.ApiError("busy", 429),
                     getMergedError(listOf(success, apiError, StatefulData<String>(State.ERROR, null, DataErrorType.HostError))))
        assertNull(getMergedError(listOf(success, loading)))
    }

    @Test
    fun handleRoutesDataLoadingAndErrorsToTheOwner() {
        val owner = Owner()
        val liveData = StateLiveData<String>()
        // The expected events trace each value: LOADING reports loading true; SUCCESS reports
        // loading false and then the data; ERROR reports loading false and then the error.
        liveData.handle(owner, { owner.events += "got $it" })
        liveData.value = loading
        liveData.value = success
        liveData.value = apiError
        assertEquals(listOf("loading true", "loading false", "got data", "loading false", DataErrorType.ApiError("busy", 429)),
                     owner.events)

        // handleOnce skips data equal to what it delivered last; observeState leaves loading alone.
        val once = Owner()
        handleOnce(liveData, once, { once.events += "once $it" })
        liveData.observeState(once) { once.events += "state $it" }
        // A newly active observer receives the current value (here the ApiError state), so the
        // events are cleared to count only what follows.
        once.events.clear()
        // The first success gives loading false, the data once and the state; the repeated success
        // gives loading false and the state again, but handleOnce does not deliver the equal data
        // a second time.
        liveData.value = success
        liveData.value = success
        assertEquals(listOf("loading false", "once data", "state data", "loading false", "state data"), once.events)
    }
}
