package io.norvaza.core.viewmodel.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.PositionalDataSource
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.viewmodel.RequestDataSource
import io.norvaza.core.viewmodel.mapData
import io.norvaza.core.viewmodel.requestLiveData
import io.norvaza.data.entity.category.Category
import io.reactivex.Observable

/** A home section: its categories, each with the pages of its titles. */
abstract class AbsHomeViewModel<T : Any> : ViewModel() {

    data class PagedCategory<T>(val category: Category, val dataSource: PositionalDataSource<T>)

    private val categories = requestLiveData<List<PagedCategory<T>>>()

    val categoryLiveData: LiveData<StatefulData<List<PagedCategory<T>>>> get() = categories

    /**
     * The first load asks the service for the categories; later ones take the stored ones, which
     * hold the choice of live TV categories made in Settings.
     */
    fun update(firstLoad: Boolean) = categories.load(getCategories(firstLoad).mapData { list ->
        list.map { category -> PagedCategory<T>(category, RequestDataSource { offset, limit -> getItems(category, offset, limit) }) }
    })

    protected abstract fun getCategories(force: Boolean): Observable<StatefulData<List<Category>>>

    protected abstract fun getItems(category: Category, offset: Int, limit: Int): Observable<StatefulData<List<T>>>
}
