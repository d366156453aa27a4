/*
 * Feeds the TV show home section.
 */
package io.norvaza.core.viewmodel.home

import io.norvaza.core.datasource.repository.TvShowRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.TvShow
import io.norvaza.data.entity.category.Category
import io.reactivex.Observable
import javax.inject.Inject

class HomeTvShowViewModel @Inject constructor(
    private val tvShowRepository: TvShowRepository,
    settingsRepository: SettingsRepository
) : AbsHomeViewModel<TvShow>() {

    /**
     * update(firstLoad) reaches this method with force set to firstLoad, and the categories pass
     * through unfiltered.
     */
    override fun getCategories(force: Boolean): Observable<StatefulData<List<Category>>> = tvShowRepository.getCategories(force)

    /**
     * Called by each category's RequestDataSource, once for each page the pager asks for.
     */
    override fun getItems(category: Category, offset: Int, limit: Int): Observable<StatefulData<List<TvShow>>> =
        tvShowRepository.getTvShows(category, offset, limit)
}
