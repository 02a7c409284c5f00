package com.Renrivo.android.slitte.data

import android.content.Context
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileManagerTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun imagesAreKeptUnderTheAppPathAndGoneAfterItsDeletion() {
        val path = FileManager.getImagePath(context, FileManager.eImageTypes.BackgroundImage, "app_background.png")
        assertTrue(path.startsWith(FileManager.getAppPath(context)))
        assertTrue(FileManager.saveFile(path, "png".byteInputStream()))
        assertTrue(FileManager.existsFile(path))

        assertTrue(FileManager.deleteDirectory(FileManager.getAppPath(context)))
        assertFalse(FileManager.existsFile(path))
        assertFalse(File(path).parentFile!!.exists())
    }
}
