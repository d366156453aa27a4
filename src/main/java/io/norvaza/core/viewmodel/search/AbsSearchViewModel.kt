package io.norvaza.core.viewmodel.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.viewmodel.requestLiveData
import io.reactivex.Observable

/** Search of one kind of title; results are always the service's, so force changes nothing. */
abstract class AbsSearchViewModel<T> : ViewModel() {

    private val result = requestLiveData<List<T>>()

    val resultLiveData: LiveData<StatefulData<List<T>>> get() = result

    /** keyword comes coded for a path by the search screen. */
    fun search(keyword: String, force: Boolean) = result.load(search(keyword))

    /** The results shown before, again (returning to the screen, reconnecting). */
    fun updateById(ids: List<String>, force: Boolean) = result.load(getByIds(ids))

    protected abstract fun search(keyword: String): Observable<StatefulData<List<T>>>

    protected abstract fun getByIds(ids: List<String>): Observable<StatefulData<List<T>>>
}
