/*
 * Plays one Movie, either locally through playerViewModel or on a Cast device, on top of the
 * shared player fragment. The movie comes from create() or the saved instance state and is kept in
 * the movie field. serviceData hands that field to the player service, and castData builds the
 * Cast item from it. onMovie is where each movie enters, whether from initViewModels or from a
 * fresh link arriving on mediaViewModel.itemLiveData. Each call replaces the field, the title and
 * the pause and end callbacks, so later work uses the newest movie.
 */
package io.norvaza.startupshow.ui.fragment.player.exo

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.common.images.WebImage
import io.norvaza.core.statelivedata.handle
import io.norvaza.core.utils.isTrue
import io.norvaza.core.viewmodel.media.MediaMovieViewModel
import io.norvaza.core.viewmodel.update.history.SaveHistoryMovieViewModel
import io.norvaza.data.entity.Movie
import io.norvaza.startupshow.R
import io.norvaza.startupshow.background.player.MovieExoPlayerService
import io.norvaza.startupshow.ui.widget.SideIconText

class MovieVideoPlayerFragment : AbsVideoPlayerFragment() {

    private val mediaViewModel: MediaMovieViewModel by viewModels { appViewModelFactory }
    private val historyViewModel: SaveHistoryMovieViewModel by viewModels { appViewModelFactory }
    /**
     * Null until create() or a restore sets it; while it is null, the null-safe calls skip their
     * work.
     */
    private var movie: Movie? = null

    override val serviceCaller: MovieExoPlayerService.Companion get() {
        return MovieExoPlayerService
    }

    override val serviceData: Bundle? get() {
        return Bundle().apply {
            putSerializable(MovieExoPlayerService.MOVIE_KEY, movie)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // as? yields null for a missing or mistyped entry, so a movie set by create() survives
        // when nothing was saved.
        val data = savedInstanceState?.getSerializable(MOVIE_DATA_KEY) as? Movie

        if (data != null) movie = data
    }

    override fun initViewModels() {
        super.initViewModels()

        mediaViewModel.apply {
            itemLiveData.handle(this@MovieVideoPlayerFragment, ::onMovie)
        }

        // The movie from create() or saved state starts playing here, before itemLiveData emits
        // anything. One without its link waits for the link, asked for at once: an empty one
        // fails only after the player's retries.
        movie?.let { onMovie(it, shouldPlay = it.mediaUrl != null || it.isDownloaded) }
        if (movie?.mediaUrl == null) updateLink()
    }

    override fun initViews() {
        super.initViews()

        requireView().findViewById<SideIconText>(R.id.episodes_icon_text).visibility = View.GONE
        requireView().findViewById<SideIconText>(R.id.next_episode_icon_text).visibility = View.GONE
        // The chosen subtitles become the movie's default and are persisted through save.
        onSubtitlesChosen = {
            movie?.defaultSubtitles = it
            movie?.let(mediaViewModel::save)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(MOVIE_DATA_KEY, movie)
    }

    override fun updateLink() {
        // Downloaded movies play from local storage, so only others ask for a link; the answer
        // comes back through itemLiveData into onMovie.
        movie?.takeIf { it.isDownloaded.not() }?.let { mediaViewModel.updateMedia(it) }
    }

    private fun onMovie(movie: Movie, shouldPlay: Boolean = true) {
        this.movie = movie

        if (shouldPlay) {
            if (castPlayerManager?.isCasting.isTrue()) {
                // A finished movie restarts at 0 on the cast device; otherwise it resumes at its
                // saved progress.
                castPlayerManager?.prepare(castData, if (movie.isFinished) 0L else movie.progress)
            } else {
                playWithPermission { playerViewModel.play(movie, shouldReset = shouldReset) }
            }
        } else {
            // Reached only from initViewModels, when there is neither a link nor a download; the
            // playable is registered without starting.
            playerViewModel.initPlayable(movie)
        }

        requireView().findViewById<SideIconText>(R.id.subtitles_icon_text).visibility =
            View.INVISIBLE
        requireView().findViewById<TextView>(R.id.title_text).text = movie.title
        seekDistance = resources.getInteger(R.integer.movie_seek_distance).toLong()
        // Replaced on every onMovie, so a pause saves the progress of the latest movie.
        onPause = { historyViewModel.saveHistory(playerViewModel.saveProgress(movie)) }
        onEnded = { setReplayIcon() }
        requireView().findViewById<SideIconText>(R.id.subtitles_icon_text).setOnClickListener {
            // While casting, the dialog drives the cast manager, or playerViewModel if the manager
            // is null.
            showSubtitlesDialog(
                if (castPlayerManager?.isCasting.isTrue()) castPlayerManager ?: playerViewModel else playerViewModel,
            )
        }
    }

    override val castData: MediaQueueItem get() {
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
            // Alongside the title and banner, a custom TYPE entry marks the item as a movie; a
            // null movie gives empty strings.
            putString("TYPE", "MOVIE")
            putString(MediaMetadata.KEY_TITLE, movie?.title.orEmpty())
            addImage(WebImage(Uri.parse(movie?.bannerUrl.orEmpty())))
        }

        // Subtitle track ids start at 100
        val tracks = movie?.subtitlesList?.mapIndexed { i, subtitles ->
            MediaTrack.Builder((i + 100).toLong(), MediaTrack.TYPE_TEXT)
                .setName(subtitles.language)
                .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                .setContentId(subtitles.url)
                .setLanguage(subtitles.language).build()
        }

        // A null movie or link gives an empty content id. Subtitle tracks take ids from index plus
        // 100, so the third one is 102.
        val mediaInfo = MediaInfo.Builder(movie?.mediaUrl.orEmpty())
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType("video/x-unknown")
            .setMetadata(metadata)
            .setMediaTracks(tracks)
            .build()

        return MediaQueueItem.Builder(mediaInfo).build()
    }

    companion object {

        private const val MOVIE_DATA_KEY = "MOVIE_DATA_KEY"

        fun create(movie: Movie): MovieVideoPlayerFragment {
            // The movie is set on the instance, not in arguments, so it survives recreation only
            // through onSaveInstanceState.
            return MovieVideoPlayerFragment().apply { this.movie = movie }
        }

    }

}
