// Stand-in for ExoPlayer's extension-cast (com.google.android.exoplayer2.ext.cast), which no registry
// serves at any version: the options provider that the manifest's OPTIONS_PROVIDER_CLASS_NAME names.
package com.google.android.exoplayer2.ext.cast

import android.content.Context
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

/** Casts to the framework's default media receiver, which plays a MediaInfo's URL itself. */
class DefaultCastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions = CastOptions.Builder()
        .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
        .build()

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider> = emptyList()
}
