package io.norvaza.core.viewmodel.favorite

import androidx.lifecycle.ViewModel
import io.norvaza.core.paging.AbsPositionalDataSource
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.viewmodel.RequestDataSource
import io.norvaza.data.enumes.SortOrders
import io.reactivex.Observable

/** One kind of My List, paged in the order the user chose (the latest added first until then). */
abstract class AbsFavoriteViewModel<T : Any> : ViewModel() {

    private var currentOrder = SortOrders.DATE_ADDED

    val order: SortOrders get() = currentOrder

    /** My List is always the service's: force changes nothing. */
    fun getDataSource(force: Boolean, order: SortOrders): AbsPositionalDataSource<T> {
        currentOrder = order
        return RequestDataSource { offset, limit -> getFavorites(order, offset, limit) }
    }

    /** The pages in the new order. */
    fun setOrder(order: SortOrders): AbsPositionalDataSource<T> = getDataSource(true, order)

    protected abstract fun getFavorites(order: SortOrders, offset: Int, limit: Int): Observable<StatefulData<List<T>>>
}
