/*
 * Shows the phone-side controls for media playing on a cast receiver, with the shared
 * CastPlayerManager supplying metadata, tracks and the player. initViews reads the cast metadata
 * "TYPE" to fill the title lines and to pick a layout. LIVETV hides the play and seek controls.
 * Other types keep the controller on screen and get a play/pause toggle and repeating
 * rewind/forward buttons. A player listener added in initViews is kept in playerListener and
 * removed in onDestroyView, and losing the cast session finishes the hosting activity.
 */
package io.norvaza.startupshow.ui.fragment.player

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastButtonFactory
import io.norvaza.core.player.utils.CustomTimeBar
import io.norvaza.core.utils.TimeUtils
import io.norvaza.core.utils.setOnLongPressLoop
import io.norvaza.startupshow.R
import io.norvaza.startupshow.ui.fragment.base.AbsFragment
import io.norvaza.startupshow.ui.widget.SideIconText
import io.norvaza.startupshow.utils.manager.CastPlayerManager
import io.norvaza.startupshow.utils.objects.Alert

class CastVideoPlayerFragment : AbsFragment(R.layout.fragment_video_player) {

    companion object {
        /**
         * Passed to setOnLongPressLoop as the repeat delay for both the rewind and forward
         * buttons.
         */
        private const val LONG_PRESS_LOOP_DELAY = 200L

        /**
         * All three seekable types use 15,000 ms. Any other type falls to 0 in initViews, so its
         * rewind and forward calls move by zero.
         */
        private const val TVSHOW_SEEK_DISTANCE = 15_000L
        private const val MOVIE_SEEK_DISTANCE = 15_000L
        private const val SPORT_EVENT_SEEK_DISTANCE = 15_000L

        fun create() = CastVideoPlayerFragment()
    }

    /**
     * Lazy, so context is read on first use. If the fragment is unattached then, the cached result
     * stays null and every castPlayerManager call below is skipped.
     */
    protected val castPlayerManager: CastPlayerManager? by lazy {
        context?.let { CastPlayerManager.getInstance(it) }
    }

    override fun initViews() {
        val playerView = requireView().findViewById<PlayerView>(R.id.video_view)
        // Forces the controls visible as soon as the views are set up.
        playerView.showController()

        playerView.findViewById<ImageView>(R.id.back_button).setOnClickListener {
            activity?.onBackPressed()
        }

        playerView.subtitleView?.setStyle(
            CaptionStyleCompat(
                Color.WHITE,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                Color.BLACK,
                null
            )
        )

        CastButtonFactory.setUpMediaRouteButton(
            playerView.context,
            playerView.findViewById<MediaRouteButton>(R.id.cast_button)
        )

        // Only the loss of a session matters here: it closes the whole activity, not just this
        // fragment.
        castPlayerManager?.setSessionListener(object : SessionAvailabilityListener {
            override fun onCastSessionAvailable() {}

            override fun onCastSessionUnavailable() {
                activity?.finish()
            }
        })

        // Episode navigation is hidden for every content type.
        playerView.findViewById<SideIconText>(R.id.episodes_icon_text).visibility = View.GONE
        playerView.findViewById<SideIconText>(R.id.next_episode_icon_text).visibility =
            View.GONE

        // With no metadata, none of the title, control, player or seek setup below runs, so
        // playerView gets no player.
        castPlayerManager?.getMetadata()?.let { metadata ->
            val type = metadata.getString("TYPE")

            // For TVSHOW the title is built from the series title, season and episode numbers,
            // e.g. SERIES_TITLE, 2 and 5 passed as format arguments. Other types use the media
            // title directly.
            playerView.findViewById<TextView>(R.id.title_text).text =
                if (type == "TVSHOW") {
                    getString(
                        R.string.player_tv_show_title,
                        metadata.getString("SERIES_TITLE"),
                        metadata.getInt("SEASON_NUMBER").toString(),
                        metadata.getInt("EPISODE_NUMBER").toString()
                    )
                } else {
                    metadata.getString(MediaMetadata.KEY_TITLE)
                }

            // For TVSHOW the media title moves to the subtitle line. Other types leave it empty.
            playerView.findViewById<TextView>(R.id.subtitle_text).text =
                if (type == "TVSHOW") {
                    metadata.getString(MediaMetadata.KEY_TITLE)
                } else {
                    ""
                }

            // Live streams lose play, seek, position and subtitle controls. The player is not
            // attached to playerView and no listener is added in this branch.
            if (type == "LIVETV") {
                playerView.findViewById<SideIconText>(R.id.subtitles_icon_text).visibility =
                    View.GONE

                playerView.findViewById<TextView>(R.id.skip_back_text).visibility = View.GONE
                playerView.findViewById<TextView>(R.id.skip_next_text).visibility = View.GONE
                playerView.findViewById<ImageView>(R.id.play_img).visibility = View.GONE
                playerView.findViewById<CustomTimeBar>(R.id.exo_progress).visibility = View.GONE
                playerView.findViewById<TextView>(R.id.exo_position).visibility = View.GONE
                playerView.findViewById<ImageView>(R.id.forward_image).visibility = View.GONE
                playerView.findViewById<ImageView>(R.id.rewind_image).visibility = View.GONE
            } else {
                playerView.apply {
                    // A timeout of 0 stops the controller from hiding itself, and touches do not
                    // hide it either.
                    setControllerHideOnTouch(false)
                    setControllerShowTimeoutMs(0)
                }

                val player = castPlayerManager?.getPlayer()

                player?.let { castPlayer ->
                    castPlayer.addListener(object : Player.EventListener {
                        override fun onPlayerStateChanged(
                            playWhenReady: Boolean,
                            playbackState: Int
                        ) {
                            toggleIcon(playWhenReady, playerView.findViewById(R.id.play_img))
                        }
                    }.also { playerListener = it })

                    playerView.findViewById<ImageView>(R.id.play_img).setOnClickListener {
                        // Only flips playWhenReady. The icon changes through the listener when the
                        // player reports the new state.
                        castPlayer.playWhenReady = !castPlayer.playWhenReady
                    }

                    // Sets the starting icon, since the listener fires only on later state
                    // changes.
                    toggleIcon(castPlayer.playWhenReady, playerView.findViewById(R.id.play_img))
                }

                playerView.player = player

                // For example, TVSHOW gives 15,000 ms, and that value labels and drives both seek
                // buttons.
                val seekDistance = when (type) {
                    "TVSHOW" -> TVSHOW_SEEK_DISTANCE
                    "MOVIE" -> MOVIE_SEEK_DISTANCE
                    "SPORTEVENT" -> SPORT_EVENT_SEEK_DISTANCE
                    else -> 0L
                }

                playerView.findViewById<TextView>(R.id.skip_back_text).text =
                    TimeUtils.millsToSecond(seekDistance).toString()
                playerView.findViewById<TextView>(R.id.skip_next_text).text =
                    TimeUtils.millsToSecond(seekDistance).toString()

                playerView.findViewById<ImageView>(R.id.rewind_image).setOnLongPressLoop(
                    LONG_PRESS_LOOP_DELAY
                ) {
                    castPlayerManager?.rewind(seekDistance)
                }

                playerView.findViewById<ImageView>(R.id.forward_image).setOnLongPressLoop(
                    LONG_PRESS_LOOP_DELAY
                ) {
                    castPlayerManager?.forward(seekDistance)
                }
            }
        }

        // The subtitle button shows only when the stream has at least one media track.
        castPlayerManager?.getMediaTracks()?.let { mediaItems ->
            val subtitlesText = playerView.findViewById<SideIconText>(R.id.subtitles_icon_text)

            //if current stream have subtitle show controller icon else hide
            subtitlesText.visibility =
                if (mediaItems.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            // Entry 0 is the disable option, so track i sits at position i + 1. Tracks without a
            // language show as empty strings.
            val subtitles = mutableListOf(getString(R.string.dialog_subtitles_disable))

            mediaItems.forEach { mediaTrack ->
                subtitles.add(mediaTrack.language.orEmpty())
            }

            subtitlesText.setOnClickListener {
                showSubtitlesDialog(subtitles)
            }
        }
    }

    /**
     * Added to the shared cast player with each view, and removed with it.
     */
    private var playerListener: Player.EventListener? = null

    override fun onDestroyView() {
        // Detaches from the shared player so state changes stop reaching the listener and its
        // captured playerView once the view is gone.
        playerListener?.let { castPlayerManager?.getPlayer()?.removeListener(it) }
        super.onDestroyView()
    }

    /**
     * True means playing, so the pause icon is shown; false shows play.
     */
    fun toggleIcon(play: Boolean, imageView: ImageView) {
        imageView.setImageResource(if (play) R.drawable.ic_pause else R.drawable.ic_play)
    }

    private fun showSubtitlesDialog(subtitles: List<String>) {
        castPlayerManager?.let { castPlayerManager ->
            Alert(requireContext(), true)
                .setTitle(getString(R.string.dialog_subtitles))
                .setSingleChoiceItems(
                    subtitles.toTypedArray(),
                    castPlayerManager.getSubtitlesIndex()
                ) { dialog, which ->
                    if (which == 0) {
                        castPlayerManager.disableSubtitles()
                    } else {
                        castPlayerManager.enableSubtitles(which - 1)
                    }

                    dialog.dismiss()

                    // Hides the controls after a choice. For on-demand types, with auto-hide off,
                    // they stay hidden until shown again.
                    requireView().findViewById<PlayerView>(R.id.video_view).hideController()
                }
                .create()
                .show()
        }
    }

    /**
     * No view models are set up for this screen.
     */
    override fun initViewModels() = Unit
}
