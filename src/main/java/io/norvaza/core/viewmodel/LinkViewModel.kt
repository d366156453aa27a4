package io.norvaza.core.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.LinkRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.repository.UserRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.category.LiveTvCategory
import javax.inject.Inject

/** Link mode: the M3U playlist at the saved link and its XMLTV guide. */
class LinkViewModel @Inject constructor(
    private val linkRepository: LinkRepository,
    private val userRepository: UserRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    private val liveTvCategories = requestLiveData<List<LiveTvCategory>>()
    private val liveTvPrograms = requestLiveData<List<LiveTv>>()

    /** The playlist's groups with their channels; a success means the link opened. */
    val liveTvCategoryLiveData: LiveData<StatefulData<List<LiveTvCategory>>> get() = liveTvCategories

    /** The channels with their programmes. */
    val liveTvProgramLiveData: LiveData<StatefulData<List<LiveTv>>> get() = liveTvPrograms

    fun save(m3u: String, epg: String?) = linkRepository.save(m3u, epg)

    fun updateM3u() = liveTvCategories.load(linkRepository.getLiveTvCategories())

    fun updateEpg() = liveTvPrograms.load(linkRepository.getEpg())

    /** Ends link mode at once; the playlist's stored channels go in the background. */
    fun logout() {
        userRepository.logout(settingsRepository.saveLogin).andThen(linkRepository.clear()).runInBackground()
    }
}
