/*
 * Builds an ExoPlayer PlayerNotificationManager for media playback on its own low-importance
 * channel. The title, text and large icon are taken from a NotificationMetadataProvider. Callers
 * push new metadata through updateMetadata, and the provider's update hook calls invalidate so the
 * notification is redrawn with the new values. The content intent, listener and action receiver
 * are supplied by the caller.
 */
package io.norvaza.startupshow.utils.manager

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.util.NotificationUtil
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.data.entity.NotificationMetadata
import io.norvaza.startupshow.R
import io.norvaza.startupshow.utils.provider.NotificationMetadataProvider

class ExoPlayerNotificationManager(
    context: Context,
    notificationIntent: PendingIntent?,
    notificationListener: PlayerNotificationManager.NotificationListener,
    customActionReceiver: PlayerNotificationManager.CustomActionReceiver?
) {

    companion object {
        private const val CHANNEL_ID = "exoplayer_channel"
    }

    /**
     * Built lazily, but first touched when the apply block below registers its update hook, so it
     * exists by the end of construction.
     */
    private val metadataProvider by lazy { NotificationMetadataProvider(context) }

    private val mediaDescriptionAdapter = object : PlayerNotificationManager.MediaDescriptionAdapter {
        override fun createCurrentContentIntent(player: Player): PendingIntent? = notificationIntent

        override fun getCurrentContentText(player: Player): String? = metadataProvider.text

        // The title falls back to an empty string because this adapter method must return
        // non-null, while the text may stay null.
        override fun getCurrentContentTitle(player: Player): String = metadataProvider.title.orEmpty()

        // Returns the provider's current bitmap directly and never uses the callback, so a missing
        // image stays missing until the next invalidate.
        override fun getCurrentLargeIcon(player: Player, callback: PlayerNotificationManager.BitmapCallback): Bitmap? =
            metadataProvider.image
    }

    /**
     * Must stay declared after mediaDescriptionAdapter: property initializers run top to bottom,
     * and the factory below reads that adapter.
     */
    val playerNotificationManager: PlayerNotificationManager = createWithNotificationChannel(
        context,
        notificationListener,
        customActionReceiver
    ).apply {
        setPriority(NotificationCompat.PRIORITY_HIGH)
        setColorized(true)
        // A colour is set only when branding supplies one; otherwise the library default remains.
        BrandingUtils.color?.apply { setColor(this) }
        metadataProvider.setOnMetadataUpdated { invalidate() }
    }

    fun updateMetadata(metadata: NotificationMetadata) = metadataProvider.updateMetadata(metadata)

    private fun createWithNotificationChannel(
        context: Context,
        notificationListener: PlayerNotificationManager.NotificationListener,
        actionReceiver: PlayerNotificationManager.CustomActionReceiver?
    ): PlayerNotificationManager {

        // The channel is registered before the manager is created, so notifications posted on
        // CHANNEL_ID have a channel on Android 8 and later.
        NotificationUtil.createNotificationChannel(
            context, CHANNEL_ID, R.string.playback_channel_name, R.string.playback_channel_description,
            NotificationUtil.IMPORTANCE_LOW
        )

        // Notification id 1
        return PlayerNotificationManager(
            context,
            CHANNEL_ID,
            1,
            mediaDescriptionAdapter,
            notificationListener,
            actionReceiver
        )

    }
}
