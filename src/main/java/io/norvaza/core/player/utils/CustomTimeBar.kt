package io.norvaza.core.player.utils

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.ui.DefaultTimeBar

/**
 * The seek bar of the player controls (exo_progress): ExoPlayer's controller drives it in the
 * ExoPlayer screens, VlcControllerViewHolder in the VLC ones; the screens colour it with the
 * branding colour.
 */
class CustomTimeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DefaultTimeBar(context, attrs, defStyleAttr)
