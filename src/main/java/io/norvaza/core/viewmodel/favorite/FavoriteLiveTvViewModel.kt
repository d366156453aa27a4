/*
 * Pages the favourite channels for My List through the RequestDataSource that AbsFavoriteViewModel
 * builds.
 */
package io.norvaza.core.viewmodel.favorite

import io.norvaza.core.datasource.repository.FavoriteRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.enumes.SortOrders
import io.reactivex.Observable
import javax.inject.Inject

class FavoriteLiveTvViewModel @Inject constructor(
    private val favoriteRepository: FavoriteRepository,
    settingsRepository: SettingsRepository
) : AbsFavoriteViewModel<LiveTv>() {

    /**
     * Each page call comes here with the order last set and the pager's offset and limit, all
     * passed unchanged to the repository; a settled page without data is handed on as an empty
     * list.
     */
    override fun getFavorites(order: SortOrders, offset: Int, limit: Int): Observable<StatefulData<List<LiveTv>>> =
        favoriteRepository.getFavoriteLiveTvs(order, offset, limit)
}
