package io.norvaza.core.utils

import android.content.Context
import android.content.Intent
import io.norvaza.core.R
import io.norvaza.data.interfaces.Identifiable
import io.norvaza.data.interfaces.TrailerHolder

object ShareUtils {
    /** Offers the title, and the trailer's link when there is one, to the apps that share text. */
    fun <T> share(context: Context, item: T) where T : Identifiable, T : TrailerHolder {
        val text = listOfNotNull(item.title, item.trailerUrl).joinToString("\n")
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, item.title)
            .putExtra(Intent.EXTRA_TEXT, text)
        context.startActivity(Intent.createChooser(send, context.getString(R.string.share)))
    }
}
