/*
 * Companion extensions on SlitteApp that wipe web data and cached files. clearCache deletes all
 * WebStorage data, then empties the WebView service worker folder and the app cache directory
 * through clearCacheFolder. clearCacheFolder recurses depth-first and returns how many entries it
 * deleted. Errors in either function are caught and logged.
 */
package com.Renrivo.android.slitte

import android.webkit.WebStorage
import com.renrivo.javaLogger.Log
import java.io.File

suspend fun SlitteApp.Companion.clearCache() {
    try {
        WebStorage.getInstance().deleteAllData()
        // If appContext is null, the !! throws here, and the catch below logs it.
        val dir = File(appContext!!.dataDir.path + "/app_webview/Service Worker/")
        clearCacheFolder(dir)
        clearCacheFolder(appContext!!.cacheDir)
    } catch (e: Exception) {
        Log.e(
            SlitteApp.TAG,
            e,
            "Failed to clean the cache"
        )
    }
}

suspend fun SlitteApp.Companion.clearCacheFolder(dir: File): Int {
    var deletedFiles = 0
    // A missing path or a plain file yields 0, and the folder itself is never deleted, only its
    // contents.
    if (!dir.isDirectory()) {
        return deletedFiles
    }
    try {
        val children = dir.listFiles()
        if (children != null) {
            for (child in children) {
                if (child.isDirectory()) {
                    // The subfolder is emptied first because File.delete fails on a non-empty
                    // directory; its deletions are added to this count before the folder itself is
                    // deleted.
                    deletedFiles += clearCacheFolder(child)
                }
                if (child.delete()) {
                    deletedFiles++
                }
            }
        } else {
            return deletedFiles
        }
    } catch (e: Exception) {
        Log.e(
            SlitteApp.TAG,
            String.format("Failed to delete cache folder, error %s", e.message)
        )
    }
    return deletedFiles
}
