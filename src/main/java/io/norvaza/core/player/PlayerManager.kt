package io.norvaza.core.player

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MergingMediaSource
import io.norvaza.core.player.managers.ExoPlayerManager
import io.norvaza.core.player.managers.SubtitlesManager
import io.norvaza.core.player.utils.MediaSourceUtils
import io.norvaza.core.player.utils.SubtitleSourceUtils
import io.norvaza.data.entity.LiveTv
import io.norvaza.data.entity.Movie
import io.norvaza.data.entity.NotificationMetadata
import io.norvaza.data.entity.SportEvent
import io.norvaza.data.entity.TvShow
import io.norvaza.data.interfaces.Downloadable
import io.norvaza.data.interfaces.playable.PlayableStream
import io.norvaza.data.interfaces.playable.PlayableVod
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Plays movies, episodes, sport events and channels on the one ExoPlayer, which the player screens
 * and the background services share: what one prepared, the other shows and saves.
 */
@Singleton
class PlayerManager @Inject constructor(
    private val exoPlayerManager: ExoPlayerManager,
    private val subtitlesManager: SubtitlesManager,
    private val mediaSourceUtils: MediaSourceUtils,
    private val subtitleSourceUtils: SubtitleSourceUtils
) {

    val player: SimpleExoPlayer
        get() = exoPlayerManager.player

    /**
     * The item prepared last, a PlayableVod or a PlayableStream.
     */
    var playable: Any? = null
        private set

    /**
     * What the playback notification shows for [playable].
     */
    var metadata = NotificationMetadata()
        private set

    /**
     * The subtitles of [playable], by language.
     */
    var subtitles: List<String> = emptyList()
        private set

    /**
     * The subtitles shown, as a row of the subtitles dialog: 0 for none, track i as i + 1.
     */
    var subtitlesIndex = 0
        private set

    val currentPosition: Long
        get() = exoPlayerManager.currentPosition

    /**
     * A stream has no position to keep: it always starts at its live edge.
     */
    fun prepare(stream: PlayableStream) {
        init(stream)
        subtitlesManager.reset()
        exoPlayerManager.prepare(mediaSourceUtils.create(stream.mediaUrl.orEmpty()), null)
    }

    /**
     * With shouldReset (new media), playback starts at the item's saved position (or the start once
     * it is finished); without, the same item goes on from where the player is, as after a fresh
     * link. The subtitles chosen for the title, else those in [language], show from the start.
     */
    fun prepare(vod: PlayableVod, shouldReset: Boolean = true, language: String? = null) {
        val position = if (shouldReset || vod != playable) {
            if (vod.isFinished) 0L else vod.progress
        } else currentPosition
        init(vod, language)
        // A finished download plays from its file, so it plays offline too.
        val url = (vod as? Downloadable)?.takeIf { it.isDownloaded }?.pathToFile ?: vod.mediaUrl
        val video = mediaSourceUtils.create(url.orEmpty(), vod.mediaType)
        val texts = subtitleSourceUtils.create(vod.subtitlesList, subtitlesIndex - 1)
        subtitlesManager.reset()
        exoPlayerManager.prepare(if (texts.isEmpty()) video else MergingMediaSource(video, *texts.toTypedArray()), position)
    }

    /**
     * Takes the item as the one playing without touching the player, e.g. when the screen comes
     * back to what the background service went on playing.
     */
    fun init(item: Any, language: String? = null) {
        playable = item
        metadata = when (item) {
            is TvShow.Episode -> item.metadata
            is LiveTv -> NotificationMetadata(item.title, item.now?.title, item.imageUrl)
            is Movie -> NotificationMetadata(item.title, item.genres, item.imageUrl)
            is SportEvent -> NotificationMetadata(item.title, item.category?.title, item.imageUrl)
            else -> NotificationMetadata()
        }
        if (item is PlayableVod) {
            subtitles = item.subtitlesList.map { it.language.orEmpty() }
            subtitlesIndex = SubtitleSourceUtils.defaultIndex(item, language) + 1
        } else {
            subtitles = emptyList()
            subtitlesIndex = 0
        }
    }

    fun resume() = exoPlayerManager.resume()

    fun pause() = exoPlayerManager.pause()

    fun stop(reset: Boolean = false) = exoPlayerManager.stop(reset)

    fun seekTo(position: Long) = exoPlayerManager.seekTo(position)

    fun rewind(mills: Long) = exoPlayerManager.rewind(mills)

    fun forward(mills: Long) = exoPlayerManager.forward(mills)

    fun enableSubtitles(index: Int) {
        subtitlesManager.enable(SubtitleSourceUtils.trackId(index))
        subtitlesIndex = index + 1
    }

    fun disableSubtitles() {
        subtitlesManager.disable()
        subtitlesIndex = 0
    }

    /**
     * Only a channel can go on in VLC when its video can't be decoded here.
     */
    fun isStreamVideoUnsupported() = playable is PlayableStream && exoPlayerManager.isVideoUnsupported()
}
