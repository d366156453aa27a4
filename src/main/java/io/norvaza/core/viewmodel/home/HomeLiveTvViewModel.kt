/*
 * Feeds the live TV home section: the categories come from liveTvRepository, and AbsHomeViewModel
 * gives each kept category its own pages of channels.
 */
package io.norvaza.core.viewmodel.home

import io.norvaza.core.datasource.repository.LiveTvRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.viewmodel.mapData
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.category.Category
import io.reactivex.Observable
import javax.inject.Inject

/** Only the categories the user shows (Settings). */
class HomeLiveTvViewModel @Inject constructor(
    private val liveTvRepository: LiveTvRepository,
    settingsRepository: SettingsRepository
) : AbsHomeViewModel<LiveTv>() {

    /**
     * Drops each category with isEnabled false from every step that carries data. A step's state
     * and error stay as they are, and a step without data stays without. For example, four
     * categories with one switched off give three rows.
     */
    override fun getCategories(force: Boolean): Observable<StatefulData<List<Category>>> =
        liveTvRepository.getCategories(force).mapData { list -> list.filter { it.isEnabled } }

    /**
     * Called by the category's RequestDataSource, once for each page the pager asks for.
     */
    override fun getItems(category: Category, offset: Int, limit: Int): Observable<StatefulData<List<LiveTv>>> =
        liveTvRepository.getLiveTvs(category, offset, limit)
}
