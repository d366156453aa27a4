/*
 * Watches connectivity changes for MainActivity and reloads its content once the network comes
 * back. A lost connection marks the activity with isRefresh. The next connected broadcast clears
 * that mark, sets shouldFetchDetails, and either refreshes the top fragment or recreates the
 * activity.
 */
package io.norvaza.startupshow.background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import io.norvaza.core.utils.NetworkUtils
import io.norvaza.startupshow.ui.activity.MainActivity
import io.norvaza.startupshow.ui.fragment.base.AbsRefreshableFragment

class NetworkBroadcastReceiver : BroadcastReceiver() {
    companion object {
        private const val INTENT_ACTION_NAME = "android.net.conn.CONNECTIVITY_CHANGE"
    }

    private fun getIntentFilter() = IntentFilter(INTENT_ACTION_NAME)

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context or no connection goes to the else branch, which only sets the flag.
        if (context != null && NetworkUtils.isConnected(context)) {
            // Requires registration with a MainActivity context; any other context makes this cast
            // throw.
            val activity = context as MainActivity
            if (activity.isRefresh) {
                val fragment = activity.supportFragmentManager.fragments.last()

                // Cleared first, so further connected broadcasts cause no reload until the
                // connection drops again.
                activity.isRefresh = false
                activity.shouldFetchDetails = true
                // Refresh the visible screen in place when it supports it, otherwise rebuild the activity
                if (fragment is AbsRefreshableFragment) fragment.refresh()
                else activity.recreate()
            }
        } else {
            (context as? MainActivity)?.isRefresh = true
        }
    }

    fun register(context: Context) {
        context.registerReceiver(this, getIntentFilter())
    }

    fun unregister(context: Context) = context.unregisterReceiver(this)
}
