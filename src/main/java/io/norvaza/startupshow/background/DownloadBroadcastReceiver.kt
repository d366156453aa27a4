/*
 * Passes Serializable data between parts of this app through broadcasts. sendBroadcast wraps the
 * value in an intent limited to the app's own package. A registered receiver hands each payload to
 * its callback, so register must come before data is expected, and unregister must come
 * afterwards.
 */
package io.norvaza.startupshow.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import java.io.Serializable

class DownloadBroadcastReceiver(
    private val receiveCallback: (data: Serializable) -> Unit
) : BroadcastReceiver() {
    companion object {
        private const val ACTION_BROADCAST_UPDATE = "ACTION_BROADCAST_UPDATE"
        private const val DATA_EXTRA = "DATA_EXTRA"

        fun sendBroadcast(context: Context, data: Serializable) {
            val intent = Intent(ACTION_BROADCAST_UPDATE)
            intent.setPackage(context.packageName)
            intent.putExtra(DATA_EXTRA, data)
            context.sendBroadcast(intent)
        }
    }

    private fun getIntentFilter() = IntentFilter(ACTION_BROADCAST_UPDATE)

    override fun onReceive(context: Context?, intent: Intent?) {
        // Null intents and intents without DATA_EXTRA are ignored, so the callback only gets
        // non-null values.
        intent
            ?.getSerializableExtra(DATA_EXTRA)
            ?.let(receiveCallback)
    }

    fun register(context: Context) {
        // Not exported, so outside apps cannot deliver to it.
        ContextCompat.registerReceiver(context, this, getIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    fun unregister(context: Context) = context.unregisterReceiver(this)
}
