/*
 * Pages the TV shows of one genre for the grid screen.
 */
package io.norvaza.core.viewmodel.grid

import io.norvaza.core.datasource.repository.TvShowRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.TvShow
import io.norvaza.data.entity.category.Category
import io.reactivex.Observable
import javax.inject.Inject

class GridTvShowViewModel @Inject constructor(
    private val tvShowRepository: TvShowRepository,
    settingsRepository: SettingsRepository
) : AbsGridViewModel<TvShow>() {

    /**
     * Each RequestDataSource page asks the repository with the category and the pager's offset and
     * limit; only the first step that is not LOADING is used, and a step without data becomes an
     * empty list.
     */
    override fun getItems(category: Category, offset: Int, limit: Int): Observable<StatefulData<List<TvShow>>> =
        tvShowRepository.getTvShows(category, offset, limit)
}
