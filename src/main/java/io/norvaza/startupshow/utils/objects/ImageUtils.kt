package io.norvaza.startupshow.utils.objects

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import io.norvaza.startupshow.R
import timber.log.Timber
import java.net.HttpURLConnection
import java.net.URL
import java.util.WeakHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Loads the artwork and logos that lists and details show. The picture is fetched and decoded off
 * the main thread, kept in memory for the next time, and set on the main thread; the placeholder
 * shows meanwhile, and stays when there is no picture or it cannot be had. A view that a list reuses
 * for another item gets only the picture it asked for last.
 *
 * It uses HttpURLConnection, so the service's hosts are trusted as CertificateUtils sets up.
 */
object ImageUtils {

    private const val LOADERS = 3
    private const val TIMEOUT_MS = 15_000

    private val cache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8).toInt()) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount
    }

    private val executor = Executors.newFixedThreadPool(LOADERS) { task ->
        Thread(task, "ImageUtils").apply { isDaemon = true }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The load each view waits for; read and written on the main thread only.
     */
    private val pending = WeakHashMap<ImageView, Pair<String, Future<*>>>()

    /**
     * An opaque picture (artwork, banner): decoded without alpha, which halves its memory. The
     * placeholder is the surface colour.
     *
     * @param width the width the picture is shown at, in px; a larger picture is decoded smaller.
     */
    fun load(context: Context, url: String?, imageView: ImageView, width: Int? = null) {
        val placeholder = ColorDrawable(ContextCompat.getColor(context, R.color.surface))
        loadInto(imageView, url, width, placeholder, Bitmap.Config.RGB_565)
    }

    /**
     * A picture with transparent parts (a channel's or an event's logo), over the given placeholder.
     */
    fun loadWithTransparent(
        context: Context,
        url: String?,
        imageView: ImageView,
        size: Int? = null,
        @DrawableRes placeholder: Int = R.drawable.ic_channel_without_logo
    ) {
        loadInto(imageView, url, size, ContextCompat.getDrawable(context, placeholder), Bitmap.Config.ARGB_8888)
    }

    /**
     * A drawable of the app in place of a picture; a load still running for the view is dropped.
     */
    fun loadWithTransparent(context: Context, @DrawableRes res: Int, imageView: ImageView) {
        cancel(imageView)
        imageView.setImageDrawable(ContextCompat.getDrawable(context, res))
    }

    /**
     * The service's logo; without one, or until it arrives, the view keeps the app's logo.
     */
    fun loadIntoLogo(context: Context, logoResId: String?, imageView: ImageView) {
        if (logoResId.isNullOrBlank()) return
        loadInto(imageView, logoResId, null, imageView.drawable, Bitmap.Config.ARGB_8888)
    }

    private fun loadInto(imageView: ImageView, url: String?, width: Int?, placeholder: Drawable?, config: Bitmap.Config) {
        cancel(imageView)
        if (url.isNullOrBlank()) {
            imageView.setImageDrawable(placeholder)
            return
        }
        val key = "$url|$width|$config"
        cache.get(key)?.let {
            imageView.setImageBitmap(it)
            return
        }
        imageView.setImageDrawable(placeholder)
        val future = executor.submit {
            val bitmap = try {
                decode(fetch(url), width, config)
            } catch (e: Exception) {
                Timber.d("image $url: $e")
                null
            }
            bitmap?.let { cache.put(key, it) }
            mainHandler.post {
                // A later request for this view, or a cancel, has taken its place.
                if (pending[imageView]?.first != key) return@post
                pending.remove(imageView)
                bitmap?.let(imageView::setImageBitmap)
            }
        }
        pending[imageView] = key to future
    }

    private fun cancel(imageView: ImageView) {
        pending.remove(imageView)?.second?.cancel(true)
    }

    private fun fetch(url: String): ByteArray {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        try {
            if (connection.responseCode !in 200..299) throw java.io.IOException("HTTP ${connection.responseCode}")
            return connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Decodes at the largest power-of-two reduction that still keeps width; e.g. 1000 px for 300
     * is decoded at 500.
     */
    private fun decode(bytes: ByteArray, width: Int?, config: Bitmap.Config): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sampleSize = 1
        if (width != null && width > 0) {
            while (bounds.outWidth / (sampleSize * 2) >= width) sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
            inPreferredConfig = config
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
    }
}
