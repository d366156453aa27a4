/*
 * Feeds the sport event home section.
 */
package io.norvaza.core.viewmodel.home

import io.norvaza.core.datasource.repository.SportEventRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.SportEvent
import io.norvaza.data.entity.category.Category
import io.reactivex.Observable
import javax.inject.Inject

class HomeSportEventViewModel @Inject constructor(
    private val sportEventRepository: SportEventRepository,
    settingsRepository: SettingsRepository
) : AbsHomeViewModel<SportEvent>() {

    /**
     * update(firstLoad) reaches this method with force set to firstLoad, and the categories pass
     * through unfiltered, with none removed.
     */
    override fun getCategories(force: Boolean): Observable<StatefulData<List<Category>>> = sportEventRepository.getCategories(force)

    /**
     * Called by each category's RequestDataSource, once for each page the pager asks for.
     */
    override fun getItems(category: Category, offset: Int, limit: Int): Observable<StatefulData<List<SportEvent>>> =
        sportEventRepository.getSportEvents(category, offset, limit)
}
