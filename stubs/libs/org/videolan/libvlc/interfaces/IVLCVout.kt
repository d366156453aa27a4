// Stand-in for libVLC (org.videolan.libvlc), whose classes need native libraries that can't load
// here. VLC is the renderer, so this is a plain stand-in: see MediaPlayer.kt.
package org.videolan.libvlc.interfaces

import android.view.SurfaceView

/** Where a MediaPlayer would draw: it keeps the views it is given and draws nothing. */
interface IVLCVout {
    fun setVideoView(videoSurfaceView: SurfaceView)
    fun setSubtitlesView(subtitlesSurfaceView: SurfaceView)
    fun attachViews()
    fun detachViews()
    fun areViewsAttached(): Boolean
    fun setWindowSize(width: Int, height: Int)
}
