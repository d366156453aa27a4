/*
 * Opens a TV show episode in the player screen: both createIntent overloads store the show, the
 * coordinates to start from and the mobile-data consent. createFragment reads the show and
 * coordinates back and picks the VLC or ExoPlayer fragment by the VOD player setting.
 */
package io.norvaza.startupshow.ui.activity.player

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import io.norvaza.data.entity.TvShow
import io.norvaza.data.enumes.PlayerType
import io.norvaza.startupshow.ui.fragment.player.exo.TvShowVideoPlayerFragment
import io.norvaza.startupshow.ui.fragment.player.vlc.TvShowVlcPlayerFragment

class TvShowPlayerActivity : AbsPlayerActivity() {

    companion object {
        private const val TVSHOW_KEY = "TVSHOW_KEY"
        private const val COORDINATES_KEY = "COORDINATES_KEY"

        fun createIntent(
            context: Context,
            tvShow: TvShow,
            coordinates: TvShow.Coordinates,
            mobileDataPermissionGranted: Boolean
        ): Intent = Intent(context, TvShowPlayerActivity::class.java)
            .putExtra(TVSHOW_KEY, tvShow)
            .putExtra(COORDINATES_KEY, coordinates)
            .putExtra(MOBILE_DATA_PERMISSION_GRANTED_KEY, mobileDataPermissionGranted)

        /**
         * A single episode, as from the list of favourite episodes, plays as a show of that episode
         * alone: there is no next one to go on to.
         */
        fun createIntent(context: Context, episode: TvShow.Episode, mobileDataPermissionGranted: Boolean): Intent {
            // A show built around the one episode, with a single season that holds only it; the id
            // and banner come from the episode, and a null show title becomes an empty string.
            val tvShow = TvShow(
                id = episode.tvShowId,
                title = episode.tvShowTitle.orEmpty(),
                bannerUrl = episode.tvShowBannerUrl,
                seasons = mutableListOf(TvShow.Season(episodes = listOf(episode)))
            )
            // The episode's own coordinates are passed as the place to start.
            return createIntent(context, tvShow, episode.coordinates, mobileDataPermissionGranted)
        }
    }

    override fun createFragment(): Fragment? {
        val tvShow = intent.getSerializableExtra(TVSHOW_KEY) as? TvShow ?: return null
        // Both extras are needed: if either is missing or of another type, the screen finishes
        // without playing.
        val coordinates = intent.getSerializableExtra(COORDINATES_KEY) as? TvShow.Coordinates ?: return null
        // Any setting other than VLC plays in ExoPlayer.
        return if (settingsViewModel.vodPlayerType == PlayerType.VLC) TvShowVlcPlayerFragment.create(tvShow, coordinates)
        else TvShowVideoPlayerFragment.create(tvShow, coordinates)
    }
}
