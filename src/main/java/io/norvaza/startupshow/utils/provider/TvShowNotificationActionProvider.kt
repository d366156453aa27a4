package io.norvaza.startupshow.utils.provider

import com.google.android.exoplayer2.Player
import io.norvaza.startupshow.background.player.TvShowExoPlayerService

/**
 * Previous and next episode in the TV show notification, shown as the service sets them active.
 */
class TvShowNotificationActionProvider : INotificationActionReceiver {

    override val serviceClass = TvShowExoPlayerService::class.java

    override val actions: List<INotificationActionReceiver.IActionName> = TvShowExoPlayerService.Action.values().toList()

    private var activeActions: List<INotificationActionReceiver.IActionName> = emptyList()

    /**
     * Takes effect when the notification is next built, e.g. after PlayerNotificationManager.invalidate.
     */
    fun setActiveActions(actions: List<INotificationActionReceiver.IActionName>) {
        activeActions = actions
    }

    override fun getCustomActions(player: Player): List<String> = activeActions.map { it.title }
}
