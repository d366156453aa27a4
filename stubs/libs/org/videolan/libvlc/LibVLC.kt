// Stand-in for libVLC (org.videolan.libvlc), whose classes need native libraries that can't load
// here. VLC is the renderer, so this is a plain stand-in: see MediaPlayer.kt.
package org.videolan.libvlc

import android.content.Context

/** The library instance that media and players are made with; it keeps its options and does nothing else. */
class LibVLC @JvmOverloads constructor(context: Context, val options: List<String>? = null) {
    val appContext: Context = context.applicationContext ?: context

    fun release() = Unit
}
