/*
 * Loads one title's details by id through a RequestLiveData, so a newer update call replaces a
 * request still running and only its steps reach itemLiveData. Subclasses choose the request in
 * getItem, and fetch reaches it unchanged.
 */
package io.norvaza.core.viewmodel.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.viewmodel.requestLiveData
import io.norvaza.data.interfaces.Identifiable
import io.reactivex.Observable

/** A title's details: the stored copy, or the service's when fetched. */
abstract class AbsDetailsViewModel<T : Identifiable> : ViewModel() {

    private val details = requestLiveData<T>()

    val itemLiveData: LiveData<StatefulData<T>> get() = details

    fun update(item: T, fetch: Boolean) = update(item.id, fetch)

    fun update(id: String, fetch: Boolean) = details.load(getItem(id, fetch))

    protected abstract fun getItem(id: String, fetch: Boolean): Observable<StatefulData<T>>
}
