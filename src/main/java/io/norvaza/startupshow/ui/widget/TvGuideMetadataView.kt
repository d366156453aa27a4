/*
 * A panel showing a channel logo and one program's title, description, time range and day. Swiping
 * down hides the panel, and every real visibility change plays an animation and notifies a
 * listener. onProgramSelected fills the views and sets the click action. onInterceptTouchEvent
 * compares the touch-down and touch-up Y positions, and the overridden setVisibility runs the
 * animation and callback before applying the change.
 */
package io.norvaza.startupshow.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import io.norvaza.core.utils.TimeUtils
import io.norvaza.data.entity.LiveTv
import io.norvaza.startupshow.R
import io.norvaza.startupshow.utils.objects.ImageUtils

class TvGuideMetadataView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    companion object {
        /**
         * This is a raw pixel distance, compared directly with MotionEvent y values.
         */
        private const val SWIPE_DISTANCE = 50f
        private const val ANIMATION_DURATION = 300L
    }

    /**
     * Set on ACTION_DOWN and read on the following ACTION_UP.
     */
    private var startY = 0f

    private var onVisibilityChanged: ((Int) -> Unit) = {}

    init {
        inflate(context, R.layout.tv_guide_metadata_layout, this)
    }

    fun onProgramSelected(liveTv: LiveTv, program: LiveTv.Program, onItemClick: () -> Unit) {
        context?.let {
            ImageUtils.loadWithTransparent(it, liveTv.imageUrl, findViewById(R.id.image_view), placeholder = R.drawable.ic_channel_without_logo_medium)
        }

        findViewById<TextView>(R.id.title_text).text = liveTv.title
        findViewById<TextView>(R.id.subtitle_text).text = program.title
        findViewById<TextView>(R.id.description_text).text = program.description

        val start = TimeUtils.getTimeString(program.start)
        val stop = TimeUtils.getTimeString(program.stop)
        findViewById<TextView>(R.id.time_text).text = "$start - $stop"
        findViewById<TextView>(R.id.calendar_text).text = TimeUtils.getDayString(program.start)

        // Each call replaces the listener, so only the latest program's callback fires.
        findViewById<ConstraintLayout>(R.id.parent_layout).setOnClickListener {
            onItemClick()
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                startY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val endY = event.y
                // Down at y 100 and up at y 160 gives 60, which is more than 50, so the panel
                // hides. Upward swipes give negative values and never hide it.
                if (endY - startY > SWIPE_DISTANCE) {
                    visibility = View.GONE
                }
            }
        }
        // The result of super is returned, so child views still get the touch events.
        return super.onInterceptTouchEvent(event)
    }

    override fun setVisibility(visibility: Int) {
        // Setting the current value again triggers no animation and no callback.
        if (this.visibility != visibility) {
            val animation = if (visibility == View.VISIBLE) {
                AnimationUtils.loadAnimation(context, R.anim.in_from_bottom_to_top)
            } else {
                AnimationUtils.loadAnimation(context, R.anim.out_from_top_to_bottom)
            }.apply {
                duration = ANIMATION_DURATION
            }
            setAnimation(animation)
            // The callback runs before super.setVisibility, so during the callback this.visibility
            // still holds the old value.
            onVisibilityChanged(visibility)
            super.setVisibility(visibility)
        }
    }

    fun setOnVisibilityChangedListener(block: (Int) -> Unit) {
        this.onVisibilityChanged = block
    }
}
