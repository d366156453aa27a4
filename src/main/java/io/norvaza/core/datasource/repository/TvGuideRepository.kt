package io.norvaza.core.datasource.repository

import io.norvaza.core.datasource.loaders.smart.toStatefulData
import io.norvaza.core.datasource.utils.SharedPreferenceUtil
import io.norvaza.core.datasource.ws.api.EpgApi
import io.norvaza.core.datasource.ws.api.SideLinkApi
import io.norvaza.core.statelivedata.state.StatefulData
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.category.Category
import io.reactivex.Observable
import javax.inject.Inject

/**
 * The TV guide: channels with their programmes in time order. The service gives a link to the
 * guide data, fetched with the side client.
 */
class TvGuideRepository @Inject constructor(
    private val epgApi: EpgApi,
    private val sideLinkApi: SideLinkApi,
    sharedPreferenceUtil: SharedPreferenceUtil
) : AbsRepository(sharedPreferenceUtil) {

    fun getLiveTvs(category: Category): Observable<StatefulData<List<LiveTv>>> =
        epgApi.getCategoryLink(category.id, token).flatMap { sideLinkApi.getLiveTvs(it) }.toStatefulData()

    fun getFavoriteLiveTvs(): Observable<StatefulData<List<LiveTv>>> =
        epgApi.getFavoritesLink(token).flatMap { sideLinkApi.getLiveTvs(it) }.toStatefulData()

    /** One channel's guide, as a list of that one channel. */
    fun getLiveTvEpg(id: String): Observable<StatefulData<List<LiveTv>>> =
        epgApi.getLiveTvLink(id, token).flatMap { sideLinkApi.getLiveTvs(it) }.toStatefulData()
}
