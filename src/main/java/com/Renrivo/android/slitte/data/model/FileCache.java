/*
 * Describes a cached file reached either through a content URI or through a plain file path; each
 * constructor sets the other source to null. getScreenRecordFileStream opens it for reading and
 * delete removes it. Both methods try the URI first and fall back to the path, resolving the URI
 * through the application-wide content resolver.
 */
package com.Renrivo.android.slitte.data.model;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.Renrivo.android.slitte.SlitteApp;
import com.renrivo.javaLogger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class FileCache {

    private static final String TAG = "FileCache";

    /**
     * Name of the file.
     */
    private final String fileName;
    /**
     * File path of the file.
     */
    private final String filePath;
    /**
     * URI of the file.
     */

    @Nullable
    private final Uri uri;

    /**
     * Builds a URI-backed entry; filePath stays null, so the stream and delete methods take the
     * URI branch.
     */
    public FileCache(String fileName, Uri uri) {
        this.fileName = fileName;
        this.uri = uri;
        this.filePath = null;
    }

    public FileCache(String fileName, String filePath) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.uri = null;
    }

    public Uri getUri() {
        return uri;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * @return FileInputStream from uri | filePath
     * @throws FileNotFoundException
     */
    @MainThread
    @Nullable
    public FileInputStream getScreenRecordFileStream() throws FileNotFoundException {
        // Stays null when neither uri nor filePath is set, so the method then returns null without
        // throwing.
        FileInputStream fileInputStream = null;

        if (uri != null) {
            // Opens read-only; a missing target makes openFileDescriptor throw
            // FileNotFoundException, which passes on to the caller.
            ParcelFileDescriptor parcelFileDescriptor = SlitteApp.Companion.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor == null) {
                return null;
            }
            // The auto-close stream closes the descriptor when the stream is closed, so the caller
            // owns closing it.
            fileInputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);

        } else {
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    fileInputStream = new FileInputStream(file);
                } else {
                    return null;
                }
            }
        }
        return fileInputStream;
    }

    @MainThread
    public void delete() {

        try {

            if (uri != null) {
                // The resolver returns the number of rows removed, so zero or less is logged as a
                // failure rather than thrown.
                if (SlitteApp.Companion.getAppContext().getContentResolver().delete(uri, null, null) <= 0) {
                    Log.w(TAG, "failed to delete file by URI");
                }

            } else if (filePath != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    if (!file.delete()) {
                        Log.w(TAG, "failed to delete file by path");
                    }
                }
            }

        } catch (Exception exception) {
            // Any failure is only logged, so delete never throws to the caller.
            Log.w(TAG, exception, "failed to delete file");
        }
    }

}
