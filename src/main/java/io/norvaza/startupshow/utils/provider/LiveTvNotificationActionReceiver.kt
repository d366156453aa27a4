package io.norvaza.startupshow.utils.provider

import com.google.android.exoplayer2.Player
import io.norvaza.startupshow.background.player.LiveTvExoPlayerService

/**
 * Play and pause of the live TV notification: pause while the channel plays, play otherwise, which
 * loads the channel again at its live edge.
 */
class LiveTvNotificationActionReceiver : INotificationActionReceiver {

    override val serviceClass = LiveTvExoPlayerService::class.java

    override val actions: List<INotificationActionReceiver.IActionName> = LiveTvExoPlayerService.Action.values().toList()

    override fun getCustomActions(player: Player): List<String> =
        listOf(if (player.playWhenReady) LiveTvExoPlayerService.Action.PAUSE.title else LiveTvExoPlayerService.Action.PLAY.title)
}
