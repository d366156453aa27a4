/*
 * Adds live TV channels to My List and removes them. toggleFavorite comes from the base class,
 * with LiveTv as the item type.
 */
package io.norvaza.core.viewmodel.update.favorite

import io.norvaza.core.datasource.repository.FavoriteRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.data.entity.LiveTv
import javax.inject.Inject

class UpdateFavoriteLiveTvViewModel @Inject constructor(
    favoriteRepository: FavoriteRepository,
    settingsRepository: SettingsRepository
) : AbsUpdateFavoriteViewModel<LiveTv>(favoriteRepository)
