package io.norvaza.core.viewmodel.favorite

import androidx.lifecycle.ViewModel
import androidx.paging.PositionalDataSource
import io.norvaza.core.datasource.repository.FavoriteRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.viewmodel.RequestDataSource
import io.norvaza.data.entity.TvShow
import javax.inject.Inject

/** "My last episodes": the episodes of the favourite shows, newest first. */
class FavoriteTvShowEpisodeViewModel @Inject constructor(
    private val favoriteRepository: FavoriteRepository,
    settingsRepository: SettingsRepository
) : ViewModel() {

    /** Always the service's: force changes nothing. */
    fun getDataSource(force: Boolean): PositionalDataSource<TvShow.Episode> =
        RequestDataSource { offset, limit -> favoriteRepository.getFavoriteEpisodes(offset, limit) }
}
