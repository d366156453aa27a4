package io.norvaza.startupshow.utils.provider

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.norvaza.data.entity.NotificationMetadata
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.net.URL

/**
 * Title, text and picture of the playback notification. The picture is fetched in the background:
 * it shows with the callback that follows its arrival.
 */
class NotificationMetadataProvider(private val context: Context) {

    private var metadata = NotificationMetadata()
    private var onMetadataUpdated: () -> Unit = {}
    private var imageLoad: Disposable? = null

    val title: String?
        get() = metadata.title

    val text: String?
        get() = metadata.text

    /**
     * Null until the picture of the current metadata has arrived, and when it has none.
     */
    var image: Bitmap? = null
        private set

    fun setOnMetadataUpdated(callback: () -> Unit) {
        onMetadataUpdated = callback
    }

    /**
     * Called on the main thread; so is the callback, once now and once more when the picture comes.
     */
    fun updateMetadata(metadata: NotificationMetadata) {
        if (metadata.imageUrl != this.metadata.imageUrl) {
            image = null
            imageLoad?.dispose()
            imageLoad = metadata.imageUrl?.let(::loadImage)
        }
        this.metadata = metadata
        onMetadataUpdated()
    }

    private fun loadImage(url: String): Disposable = Observable
        .fromCallable { URL(url).openStream().use { BitmapFactory.decodeStream(it) }.let(::fitIcon) }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            image = it
            onMetadataUpdated()
        }, Timber::e)

    /**
     * Down to the notification's large icon height: a full-size artwork would make the notification
     * too large to post.
     */
    private fun fitIcon(bitmap: Bitmap): Bitmap {
        val height = context.resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height)
        if (bitmap.height <= height) return bitmap
        return Bitmap.createScaledBitmap(bitmap, bitmap.width * height / bitmap.height, height, true)
    }
}
