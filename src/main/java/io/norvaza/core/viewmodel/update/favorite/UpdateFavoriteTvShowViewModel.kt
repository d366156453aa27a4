/*
 * Adds TV shows to My List and removes them. toggleFavorite comes from the base class, with TvShow
 * as the item type.
 */
package io.norvaza.core.viewmodel.update.favorite

import io.norvaza.core.datasource.repository.FavoriteRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.data.entity.TvShow
import javax.inject.Inject

class UpdateFavoriteTvShowViewModel @Inject constructor(
    favoriteRepository: FavoriteRepository,
    settingsRepository: SettingsRepository
) : AbsUpdateFavoriteViewModel<TvShow>(favoriteRepository)
