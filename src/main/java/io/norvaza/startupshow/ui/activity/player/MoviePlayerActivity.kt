/*
 * Opens a movie in the player screen: createIntent puts the movie and the mobile-data consent into
 * the intent, and createFragment reads the movie back.
 */
package io.norvaza.startupshow.ui.activity.player

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import io.norvaza.data.entity.Movie
import io.norvaza.startupshow.ui.fragment.player.exo.MovieVideoPlayerFragment

/**
 * Movies play in ExoPlayer: VLC has no movie player.
 */
class MoviePlayerActivity : AbsPlayerActivity() {

    companion object {
        private const val MOVIE_KEY = "MOVIE_KEY"

        fun createIntent(context: Context, movie: Movie, mobileDataPermissionGranted: Boolean): Intent =
            Intent(context, MoviePlayerActivity::class.java)
                .putExtra(MOVIE_KEY, movie)
                .putExtra(MOBILE_DATA_PERMISSION_GRANTED_KEY, mobileDataPermissionGranted)
    }

    /**
     * Null when the extra is missing or is not a Movie, and AbsPlayerActivity then finishes the
     * screen.
     */
    override fun createFragment(): Fragment? =
        (intent.getSerializableExtra(MOVIE_KEY) as? Movie)?.let { MovieVideoPlayerFragment.create(it) }
}
