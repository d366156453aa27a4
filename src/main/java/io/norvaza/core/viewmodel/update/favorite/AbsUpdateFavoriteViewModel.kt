package io.norvaza.core.viewmodel.update.favorite

import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.FavoriteRepository
import io.norvaza.core.viewmodel.runInBackground
import io.norvaza.data.interfaces.Favorable
import io.norvaza.data.interfaces.Identifiable

/** Adds titles of one kind to My List and removes them. */
abstract class AbsUpdateFavoriteViewModel<T>(private val favoriteRepository: FavoriteRepository) : ViewModel()
        where T : Identifiable, T : Favorable {

    /**
     * Adds the item when it is not a favourite, else removes it, as the item says at the call: the
     * screens flip its flag right after.
     */
    fun toggleFavorite(item: T) = favoriteRepository.toggleFavorite(item).runInBackground()
}
