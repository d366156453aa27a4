package io.norvaza.core.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionsUtil {

    /**
     * maxSdk is the last version that needs the permission; later ones grant its use without it.
     */
    enum class Permission(val permission: String, val requestCode: Int, val maxSdk: Int = Int.MAX_VALUE) {
        // Downloads into the app's own external folder need no storage permission from Android 10.
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, Build.VERSION_CODES.P),
        RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, 2)
    }

    fun hasPermission(context: Context, permission: Permission): Boolean =
        Build.VERSION.SDK_INT > permission.maxSdk ||
                ContextCompat.checkSelfPermission(context, permission.permission) == PackageManager.PERMISSION_GRANTED

    /** The answer arrives in the activity's onRequestPermissionsResult under permission.requestCode. */
    fun requestPermission(activity: Activity, permission: Permission) {
        ActivityCompat.requestPermissions(activity, arrayOf(permission.permission), permission.requestCode)
    }

    /** Whether the user lets this app install packages (the unknown sources setting). */
    fun canInstallApk(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.packageManager.canRequestPackageInstalls()
}
