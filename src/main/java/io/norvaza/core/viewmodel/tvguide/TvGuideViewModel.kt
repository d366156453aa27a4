package io.norvaza.core.viewmodel.tvguide

import androidx.lifecycle.LiveData
import io.norvaza.core.datasource.repository.LiveTvRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.repository.TvGuideRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.viewmodel.mapData
import io.norvaza.core.viewmodel.requestLiveData
import io.norvaza.data.entity.category.Category
import javax.inject.Inject

/** The TV guide of one live TV category at a time. */
class TvGuideViewModel @Inject constructor(
    private val tvGuideRepository: TvGuideRepository,
    private val liveTvRepository: LiveTvRepository,
    settingsRepository: SettingsRepository
) : AbsTvGuideViewModel() {

    private val categories = requestLiveData<List<Category>>()
    private var category: Category? = null

    /** The live TV categories the user shows (Settings). */
    val categoriesLiveData: LiveData<StatefulData<List<Category>>> get() = categories

    fun updateCategories(force: Boolean) =
        categories.load(liveTvRepository.getCategories(force).mapData { list -> list.filter { it.isEnabled } })

    /** The guide is always the service's: force changes nothing. */
    fun updateLiveTv(category: Category, force: Boolean) {
        this.category = category
        liveTvs.load(tvGuideRepository.getLiveTvs(category))
    }

    override fun updateFavorite(force: Boolean) {
        category?.let { updateLiveTv(it, force) }
    }
}
