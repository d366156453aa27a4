package io.norvaza.core.statelivedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import io.norvaza.core.statelivedata.state.State
import io.norvaza.core.statelivedata.state.StatefulData

/**
 * Observes a request for as long as the owner lives: data goes to onSuccess, errors to the owner's
 * handleError, and the loading flag to onLoading (the owner's handleLoading unless given). Loading
 * is reported as over before the data or the error is delivered.
 */
fun <T> LiveData<StatefulData<T>>.handle(
    owner: IStateOwner,
    onSuccess: Observer<T>,
    onLoading: Observer<Boolean> = Observer { owner.handleLoading(it) }
) {
    observe(owner) { result ->
        when (result.state) {
            State.LOADING -> onLoading.onChanged(true)
            State.SUCCESS -> {
                onLoading.onChanged(false)
                result.data?.let { onSuccess.onChanged(it) }
            }
            State.ERROR -> {
                onLoading.onChanged(false)
                result.error?.let { owner.handleError(it) }
            }
        }
    }
}

/**
 * Like handle, but the same data is delivered only once: a later emission equal to the last one
 * delivered is skipped.
 */
fun <T> handleOnce(
    liveData: LiveData<StatefulData<T>>,
    owner: IStateOwner,
    onSuccess: Observer<T>,
    onLoading: Observer<Boolean> = Observer { owner.handleLoading(it) }
) {
    var delivered: T? = null
    liveData.handle(owner, { data ->
        if (data != delivered) {
            delivered = data
            onSuccess.onChanged(data)
        }
    }, onLoading)
}
