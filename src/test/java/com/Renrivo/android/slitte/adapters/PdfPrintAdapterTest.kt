/*
 * Checks that PdfPrintAdapter.onWrite copies the file behind a URI into the print output byte for
 * byte and reports finished. It also checks that a path with no file behind it makes the adapter
 * report failed.
 */
package com.Renrivo.android.slitte.adapters

import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintDocumentAdapter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PdfPrintAdapterTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Runs a single write of all pages into a fresh temp file, then returns which callback fired
     * together with the bytes that were written. The result stays an empty string if neither
     * callback has fired by the time onWrite returns, so both tests depend on the adapter
     * reporting before it returns.
     */
    private fun write(uri: String): Pair<String, ByteArray> {
        val out = tmp.newFile()
        var result = ""
        ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY).use { pfd ->
            PdfPrintAdapter(uri).onWrite(arrayOf(PageRange.ALL_PAGES), pfd, null, object : PrintDocumentAdapter.WriteResultCallback() {
                override fun onWriteFinished(pages: Array<out PageRange>?) { result = "finished" }
                override fun onWriteFailed(error: CharSequence?) { result = "failed" }
            })
        }
        return result to out.readBytes()
    }

    @Test
    fun printsTheDownloadedFileAsItIs() {
        val pdf = tmp.newFile("doc.pdf").apply { writeBytes("%PDF-1.4 test".toByteArray()) }
        val (result, bytes) = write("file://" + pdf.absolutePath)
        assertEquals("finished", result)
        assertArrayEquals(pdf.readBytes(), bytes)
    }

    @Test
    fun aMissingFileFailsThePrintJob() {
        assertEquals("failed", write(tmp.root.absolutePath + "/none.pdf").first)
    }
}
