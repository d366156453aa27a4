package io.norvaza.core.viewmodel.grid

import androidx.lifecycle.ViewModel
import androidx.paging.PositionalDataSource
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.viewmodel.RequestDataSource
import io.norvaza.data.entity.category.Category
import io.reactivex.Observable

/** The titles of one genre, paged. */
abstract class AbsGridViewModel<T : Any> : ViewModel() {

    /** The pages are always the service's: force changes nothing. */
    fun getDataSource(category: Category, force: Boolean): PositionalDataSource<T> =
        RequestDataSource { offset, limit -> getItems(category, offset, limit) }

    protected abstract fun getItems(category: Category, offset: Int, limit: Int): Observable<StatefulData<List<T>>>
}
