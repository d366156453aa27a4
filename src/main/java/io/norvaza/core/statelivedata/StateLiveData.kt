package io.norvaza.core.statelivedata

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import io.norvaza.core.statelivedata.state.StatefulData

/**
 * LiveData of a request's steps, for screens that show their own placeholder while the data
 * loads: observeState delivers data and errors but leaves the owner's loading indicator alone.
 */
open class StateLiveData<T> : MutableLiveData<StatefulData<T>>() {
    fun observeState(owner: IStateOwner, onSuccess: Observer<T>) =
        handle(owner, onSuccess, onLoading = {})
}
