package io.norvaza.core.viewmodel.tvguide

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.core.viewmodel.requestLiveData
import io.norvaza.data.entity.LiveTv

/** A TV guide: channels with their programmes. */
abstract class AbsTvGuideViewModel : ViewModel() {

    internal val liveTvs = requestLiveData<List<LiveTv>>()

    val liveTvLiveData: LiveData<StatefulData<List<LiveTv>>> get() = liveTvs

    /** The guide shown, again: after favourites changed or the screen came back. */
    abstract fun updateFavorite(force: Boolean)
}
