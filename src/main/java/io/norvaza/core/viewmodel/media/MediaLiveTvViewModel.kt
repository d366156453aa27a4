package io.norvaza.core.viewmodel.media

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import io.norvaza.core.datasource.repository.LinkRepository
import io.norvaza.core.datasource.repository.LiveTvRepository
import io.norvaza.core.datasource.repository.SettingsRepository
import io.norvaza.core.datasource.repository.TvGuideRepository
import io.norvaza.core.datasource.repository.UserRepository
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.viewmodel.requestLiveData
import io.norvaza.data.entity.LiveTv
import javax.inject.Inject

/** The channel to play, with the link it plays from, and its programmes. */
class MediaLiveTvViewModel @Inject constructor(
    private val liveTvRepository: LiveTvRepository,
    private val tvGuideRepository: TvGuideRepository,
    settingsRepository: SettingsRepository,
    private val linkRepository: LinkRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    private val liveTv = requestLiveData<LiveTv>()
    private val channel = requestLiveData<List<LiveTv>>()

    val itemLiveData: LiveData<StatefulData<LiveTv>> get() = liveTv

    /** The channel's guide, as a list of that one channel. */
    val channelLiveData: LiveData<StatefulData<List<LiveTv>>> get() = channel

    fun update(liveTv: LiveTv) = this.liveTv.load(liveTvRepository.getLiveTvMedia(liveTv))

    /** Link mode has no service account: the channel's guide is then the playlist's own. */
    fun getLiveTvEpg(id: String) = channel.load(
        if (userRepository.loginState != UserRepository.LoginState.LOGGED_LINK) tvGuideRepository.getLiveTvEpg(id)
        else linkRepository.getEpg().map { step -> step.copy(data = step.data?.filter { it.id == id }) }
    )
}
