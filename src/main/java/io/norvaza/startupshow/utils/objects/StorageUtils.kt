package io.norvaza.startupshow.utils.objects

import android.content.Context
import android.os.Environment

object StorageUtils {

    // An SD card is assumed when there are at least two external dirs and all are mounted
    fun hasSdCard(context: Context): Boolean {
        // Unavailable volumes come back as null and are dropped, so a removed card is not counted.
        val list = context.getExternalFilesDirs(null).filterNotNull()
        return list.size >= 2 && list.all { Environment.getExternalStorageState(it) == Environment.MEDIA_MOUNTED }
    }
}
