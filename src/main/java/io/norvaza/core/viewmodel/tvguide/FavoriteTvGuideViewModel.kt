package io.norvaza.core.viewmodel.tvguide

import io.norvaza.core.datasource.repository.FavoriteRepository
import io.norvaza.core.datasource.repository.LiveTvRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.repository.TvGuideRepository
import javax.inject.Inject

/** The TV guide of the favourite channels. */
class FavoriteTvGuideViewModel @Inject constructor(
    favoriteRepository: FavoriteRepository,
    private val tvGuideRepository: TvGuideRepository,
    liveTvRepository: LiveTvRepository,
    settingsRepository: SettingsRepository
) : AbsTvGuideViewModel() {

    /** The guide is always the service's: force changes nothing. */
    fun update(force: Boolean) = liveTvs.load(tvGuideRepository.getFavoriteLiveTvs())

    override fun updateFavorite(force: Boolean) = update(force)
}
