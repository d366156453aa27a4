package io.norvaza.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkUtils {

    enum class ConnectionType {
        MOBILE, WIFI, DISCONNECTED, UNKNOWN
    }

    fun isConnected(context: Context): Boolean = getConnectionType(context) != ConnectionType.DISCONNECTED

    /**
     * True while there is no connection; a player error then is taken for a network error.
     */
    fun isNetworkError(context: Context): Boolean = !isConnected(context)

    /**
     * Wi-Fi and Ethernet count as WIFI, cellular as MOBILE; any other transport is UNKNOWN. An
     * active network without internet access counts as DISCONNECTED.
     */
    @Suppress("DEPRECATION")
    fun getConnectionType(context: Context): ConnectionType {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return ConnectionType.UNKNOWN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
            return when {
                capabilities == null ||
                        !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> ConnectionType.DISCONNECTED
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectionType.WIFI
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectionType.MOBILE
                else -> ConnectionType.UNKNOWN
            }
        }
        val info = manager.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> ConnectionType.DISCONNECTED
            info.type == ConnectivityManager.TYPE_WIFI || info.type == ConnectivityManager.TYPE_ETHERNET -> ConnectionType.WIFI
            info.type == ConnectivityManager.TYPE_MOBILE -> ConnectionType.MOBILE
            else -> ConnectionType.UNKNOWN
        }
    }
}
