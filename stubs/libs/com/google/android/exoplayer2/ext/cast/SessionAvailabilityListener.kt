// Stand-in for ExoPlayer's extension-cast (com.google.android.exoplayer2.ext.cast), which no registry
// serves at any version: written from the app's callers.
package com.google.android.exoplayer2.ext.cast

/** Told by CastPlayer when a cast session starts or resumes, and when it ends or is suspended. */
interface SessionAvailabilityListener {
    fun onCastSessionAvailable()
    fun onCastSessionUnavailable()
}
