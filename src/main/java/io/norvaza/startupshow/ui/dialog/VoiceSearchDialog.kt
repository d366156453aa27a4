/*
 * Shows a voice visualizer dialog whose background circle grows with the reported volume, and
 * tints both circles when a branding colour is set. animateVolume looks up views, so onCreate must
 * have run first. It keeps the last volume between calls, so repeated readings of the same value
 * start no new animation.
 */
package io.norvaza.startupshow.ui.dialog

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import io.norvaza.core.utils.BrandingUtils
import io.norvaza.startupshow.R

class VoiceSearchDialog(context: Context) : Dialog(context, R.style.AppTheme_VoiceVisualizer) {

    private var animator: ObjectAnimator? = null
    private var previousVolume: Float = 0F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.voice_search_dialog_layout)

        BrandingUtils.color?.let {
            findViewById<ImageView>(R.id.voice_circle).backgroundTintList = ColorStateList.valueOf(it)
            findViewById<ImageView>(R.id.voice_circle_background).backgroundTintList = ColorStateList.valueOf(it)
        }
    }

    fun animateVolume(volume: Float) {
        // Negative readings count as silence, giving scale 1.
        var vol = if (volume < 0) 0F else volume

        if (previousVolume != vol) {
            // Volume 5 gives scale 1.5, and 10 or more reaches the cap of 2, so the circle never
            // grows past twice its size.
            var scale = (vol / 10) + 1

            if (scale > 2) scale = 2F

            val scaleX = PropertyValuesHolder.ofFloat("scaleX", scale)
            val scaleY = PropertyValuesHolder.ofFloat("scaleY", scale)

            // Each new volume starts a 100 ms animation from the current scale to the new one.
            animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<ImageView>(R.id.voice_circle_background), scaleX, scaleY).apply {
                interpolator = AccelerateInterpolator()
                duration = 100
            }
            animator?.start()
        }

        previousVolume = vol
    }
}
