package io.norvaza.core.player.managers

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import javax.inject.Inject

/**
 * Shows or hides subtitle tracks through the track selector the player uses. Subtitle files are
 * told apart by the track id SubtitleSourceUtils gives them.
 */
class SubtitlesManager @Inject constructor(private val trackSelector: DefaultTrackSelector) {

    /**
     * For new media: no earlier choice applies, and the track flagged as default (if any) shows.
     */
    fun reset() {
        trackSelector.setParameters(trackSelector.buildUponParameters().clearSelectionOverrides().apply {
            textRenderers().forEach { setRendererDisabled(it, false) }
        })
    }

    /**
     * Shows the subtitle track with this id; does nothing while the media's tracks are not known.
     */
    fun enable(trackId: String) {
        val tracks = trackSelector.currentMappedTrackInfo ?: return
        for (renderer in textRenderers()) {
            val groups = tracks.getTrackGroups(renderer)
            val group = (0 until groups.length).firstOrNull { groups[it].getFormat(0).id == trackId } ?: continue
            trackSelector.setParameters(
                trackSelector.buildUponParameters()
                    .setRendererDisabled(renderer, false)
                    .setSelectionOverride(renderer, groups, DefaultTrackSelector.SelectionOverride(group, 0))
            )
            return
        }
    }

    fun disable() {
        trackSelector.setParameters(trackSelector.buildUponParameters().apply {
            textRenderers().forEach { setRendererDisabled(it, true) }
        })
    }

    private fun textRenderers(): List<Int> {
        val tracks = trackSelector.currentMappedTrackInfo ?: return emptyList()
        return (0 until tracks.rendererCount).filter { tracks.getRendererType(it) == C.TRACK_TYPE_TEXT }
    }
}
