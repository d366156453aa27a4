/*
 * Adds movies to My List and removes them. toggleFavorite comes from the base class, with Movie as
 * the item type.
 */
package io.norvaza.core.viewmodel.update.favorite

import io.norvaza.core.datasource.repository.FavoriteRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.data.entity.Movie
import javax.inject.Inject

class UpdateFavoriteMovieViewModel @Inject constructor(
    favoriteRepository: FavoriteRepository,
    settingsRepository: SettingsRepository
) : AbsUpdateFavoriteViewModel<Movie>(favoriteRepository)
