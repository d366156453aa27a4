package io.norvaza.startupshow.utils.provider

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import io.norvaza.startupshow.background.player.ExoPlayerService
import java.io.Serializable

/**
 * The custom buttons of a background player's notification. Each button starts its service with
 * the action under COMMAND_KEY, where onStartCommand carries it out; the buttons are told apart by
 * their title.
 */
interface INotificationActionReceiver : PlayerNotificationManager.CustomActionReceiver {

    /**
     * A button: its label, icon and the request code of its PendingIntent.
     */
    interface IActionName : Serializable {
        val title: String
        val drawableRes: Int
        val requestCode: Int
    }

    /**
     * The service the buttons command.
     */
    val serviceClass: Class<out Service>

    /**
     * Every button the notification may show.
     */
    val actions: List<IActionName>

    override fun createCustomActions(context: Context, instanceId: Int): Map<String, NotificationCompat.Action> =
        actions.associate { action ->
            val intent = Intent(context, serviceClass).putExtra(ExoPlayerService.COMMAND_KEY, action)
            val pendingIntent = PendingIntent.getService(context, action.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            action.title to NotificationCompat.Action(action.drawableRes, action.title, pendingIntent)
        }

    /**
     * The buttons run through the service, so nothing comes back here.
     */
    override fun onCustomAction(player: Player, action: String, intent: Intent) = Unit
}
