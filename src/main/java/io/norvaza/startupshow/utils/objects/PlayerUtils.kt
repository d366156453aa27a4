/*
 * Starts playback screens for movies, TV shows, episodes, sport events and live TV. Each play
 * overload either goes straight to its NavigationUtils player route or hands a launcher lambda to
 * runWithPermission, which asks DataUsageUtils for the user's reaction and calls the lambda with
 * whether mobile data was allowed.
 */
package io.norvaza.startupshow.utils.objects

import io.norvaza.data.entity.LiveTvPlayObject
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.SportEvent
import io.norvaza.data.entity.TvShow
import io.norvaza.startupshow.ui.activity.base.AbsActivity
import io.norvaza.startupshow.utils.objects.DataUsageUtils.ActionType
import io.norvaza.startupshow.utils.objects.DataUsageUtils.ConnectivityCheckType
import io.norvaza.startupshow.utils.objects.DataUsageUtils.ReactionType

object PlayerUtils {

    /**
     * With checkNetwork false the player opens at once and no mobileData flag is passed, so the
     * navigation call's own default applies; the TV show, episode and sport event overloads split
     * the same way.
     */
    fun play(activity: AbsActivity, movie: Movie, checkNetwork: Boolean = true) {
        if (checkNetwork)
            runWithPermission(activity) { mobileData ->
                NavigationUtils.gotoMoviePlayer(activity, movie, mobileData)
            }
        else
            NavigationUtils.gotoMoviePlayer(activity, movie)
    }

    fun play(activity: AbsActivity, tvShow: TvShow, coordinates: TvShow.Coordinates, checkNetwork: Boolean = true) {
        if (checkNetwork)
            runWithPermission(activity) { mobileData ->
                NavigationUtils.gotoTvShowPlayer(activity, tvShow, coordinates, mobileData)
            }
        else
            NavigationUtils.gotoTvShowPlayer(activity, tvShow, coordinates)
    }

    fun play(activity: AbsActivity, episode: TvShow.Episode, checkNetwork: Boolean = true) {
        if (checkNetwork)
            runWithPermission(activity) { mobileData ->
                NavigationUtils.gotoTvShowPlayer(activity, episode, mobileData)
            }
        else
            NavigationUtils.gotoTvShowPlayer(activity, episode)
    }

    fun play(activity: AbsActivity, sportEvent: SportEvent, checkNetwork: Boolean = true) {
        if (checkNetwork)
            runWithPermission(activity) { mobileData ->
                NavigationUtils.gotoSportEventPlayer(activity, sportEvent, mobileData)
            }
        else
            NavigationUtils.gotoSportEventPlayer(activity, sportEvent)
    }

    /**
     * Unlike the other overloads, live TV always goes through the data check; update is only
     * forwarded to the live TV player route.
     */
    fun play(activity: AbsActivity, playObject: LiveTvPlayObject, update: Boolean = true) {
        runWithPermission(activity) { mobileData ->
            NavigationUtils.gotoLiveTvPlayer(activity, playObject, update, mobileData)
        }
    }

    // Runs the block only once the user's mobile data reaction allows playback
    private fun runWithPermission(activity: AbsActivity, block: (mobileData: Boolean) -> Unit) {
        // The check is made for the PLAYER action against the DOWNLOADS connectivity type, and
        // block runs only inside this callback, so playback waits for the reaction.
        DataUsageUtils.checkMobileDataUsage(activity, ActionType.PLAYER, ConnectivityCheckType.DOWNLOADS) { reaction ->
            when (reaction) {
                ReactionType.USING_WIFI,
                ReactionType.ALLOW_MOBILE_DATA -> block(reaction == ReactionType.ALLOW_MOBILE_DATA)
                ReactionType.GOTO_SETTINGS -> NavigationUtils.gotoSettings(activity, false)
                ReactionType.GOTO_DOWNLOADS -> NavigationUtils.gotoDownload(activity)
                else -> {
                }
            }
        }
    }
}
