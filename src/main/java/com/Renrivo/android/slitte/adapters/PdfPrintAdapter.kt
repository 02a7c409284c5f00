/*
 * Passes an already downloaded PDF to Android's print framework without rendering it. The
 * framework first calls onLayout, which reports a single document named after the file. It then
 * calls onWrite, which copies the file's bytes into the destination descriptor chunk by chunk and
 * checks for cancellation between chunks.
 */
package com.Renrivo.android.slitte.adapters

import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Hands a downloaded PDF file (path or file: URI) to the print framework as it is.
 */
class PdfPrintAdapter(private val pdfFileUri: String) : PrintDocumentAdapter() {

    private val file: File get() = File(Uri.parse(pdfFileUri).path ?: pdfFileUri)

    override fun onLayout(oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?, cancellationSignal: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?) {
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }
        val info = PrintDocumentInfo.Builder(file.name)
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .build()
        // The second argument tells the framework whether the layout changed; it is true whenever
        // the old and new attributes differ, so the framework asks for a new write.
        callback.onLayoutFinished(info, oldAttributes != newAttributes)
    }

    /**
     * The requested page ranges are ignored: the whole file is always copied byte for byte.
     */
    override fun onWrite(pages: Array<out PageRange>?, destination: ParcelFileDescriptor, cancellationSignal: CancellationSignal?, callback: WriteResultCallback) {
        try {
            FileInputStream(file).use { input ->
                FileOutputStream(destination.fileDescriptor).use { output ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        if (cancellationSignal?.isCanceled == true) {
                            callback.onWriteCancelled()
                            // Returning here leaves onWrite from inside both use blocks, which
                            // still close the two streams, and onWriteFinished is not reached.
                            return
                        }
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                    }
                }
            }
            // Reports that all pages were written, because the full document was copied.
            callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
        } catch (e: Exception) {
            // Any error, such as a missing file or a failed write, is reported as a failed write;
            // the message may be null.
            callback.onWriteFailed(e.message)
        }
    }
}
