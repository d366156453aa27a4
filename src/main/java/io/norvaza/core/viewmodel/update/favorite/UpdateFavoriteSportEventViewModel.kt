/*
 * Adds sport events to My List and removes them. toggleFavorite comes from the base class, with
 * SportEvent as the item type.
 */
package io.norvaza.core.viewmodel.update.favorite

import io.norvaza.core.datasource.repository.FavoriteRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.data.entity.SportEvent
import javax.inject.Inject

class UpdateFavoriteSportEventViewModel @Inject constructor(
    favoriteRepository: FavoriteRepository,
    settingsRepository: SettingsRepository
) : AbsUpdateFavoriteViewModel<SportEvent>(favoriteRepository)
