/*
 * Opens a trailer URL in whatever app handles a view intent for it, after checking that such an
 * app exists; exceptions are logged to Crashlytics rather than thrown.
 */
package io.norvaza.startupshow.utils.objects

import android.content.Context
import android.content.Intent
import android.net.Uri
import io.norvaza.core.utils.CrashlyticsUtils
import io.norvaza.data.interfaces.TrailerHolder

object YouTubeUtils {

    private fun getIntent(url: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    fun canShow(context: Context, item: TrailerHolder): Boolean {
        return try {
            // The result is true only when trailerUrl is set, a package manager is present and
            // some activity resolves the intent; any exception yields false.
            item.trailerUrl?.let {
                context.packageManager?.let { packageManager ->
                    getIntent(it).resolveActivity(packageManager)
                }
            } != null
        } catch (ex: Exception) {
            CrashlyticsUtils.logException(ex)
            false
        }
    }

    fun tryShow(context: Context, item: TrailerHolder) {
        try {
            if (canShow(context, item)) {
                item.trailerUrl?.let {
                    context.startActivity(getIntent(it))
                }
            }
        } catch (ex: Exception) {
            CrashlyticsUtils.logException(ex)
        }
    }
}
