/*
 * Base for the recent screens of each kind. getRecent loads the subclass's getRecentItems
 * observable into one request LiveData, which screens read through resultLiveData.
 */
package io.norvaza.core.viewmodel.recent

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.viewmodel.requestLiveData
import io.reactivex.Observable

/** What the account watched of one kind, last first. */
abstract class AbsRecentViewModel<T> : ViewModel() {

    private val result = requestLiveData<List<T>>()

    val resultLiveData: LiveData<StatefulData<List<T>>> get() = result

    fun getRecent() = result.load(getRecentItems())

    /**
     * The subclasses here each ask RecentRepository for their own kind.
     */
    protected abstract fun getRecentItems(): Observable<StatefulData<List<T>>>
}
