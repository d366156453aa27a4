package io.norvaza.core.utils

import java.io.File

object FileUtils {
    /** Deletes the files at these paths; missing ones are skipped. */
    fun deleteFile(vararg paths: String) {
        paths.forEach { File(it).delete() }
    }
}
