/*
 * Holds state for an AR scene screen: the chosen node class, an external model URI and a list of
 * local media files. Files collect in mediaList and are pruned once they are deleted from disk.
 * uploadMedia sends them through MediaUploadHelper and turns its byte callbacks into megabyte
 * figures for the caller.
 */
package com.Renrivo.android.slitte.ar

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.File
import kotlin.reflect.KClass

class SceneViewModel(application: Application) : AndroidViewModel(application) {
    val selection = MutableLiveData<KClass<out Nodes>>(Link::class)
    val externalModelUri: MutableLiveData<String> = object : MutableLiveData<String>() {}
    val mediaList = MutableLiveData<ArrayList<File>>(arrayListOf())
    val uploadedMediaList: ArrayList<String> = arrayListOf()

    fun addMedia(file: File) {
        mediaList.add(file)
    }

    val media: LiveData<ArrayList<File>>
        get() = mediaList

    fun getMediaUris(): ArrayList<String>? =
        mediaList.value?.map { file -> file.toURI().toString() } as ArrayList<String>?

    fun checkMediaExists() {
        // Keeps only the files still on disk, so three files with one deleted leave two; assigning
        // value needs the main thread.
        mediaList.value =
            mediaList.value?.filterTo(arrayListOf()) { file -> file.exists() } as ArrayList<File>
    }

    fun uploadMedia(
        onProgress: (totalMegaBytes: Double, doneMegaBytes: Double) -> Unit,
        onResult: (failed: Int, totalMegaBytes: Double) -> Unit
    ) {
        // The !! holds because mediaList starts as an empty list.
        MediaUploadHelper.uploadMedia(mediaList.value!!, { totalBytes: Long, doneBytes: Long ->
            onProgress(
                MediaUploadHelper.convertToMB(totalBytes),
                MediaUploadHelper.convertToMB(doneBytes)
            )
        },
            { urls: ArrayList<String>, remaining: ArrayList<File> ->
                uploadedMediaList.addAll(urls)
                // Only the files that were not uploaded stay in the list
                mediaList.postValue(mediaList.value?.filterTo(arrayListOf()) { file ->
                    remaining.contains(
                        file
                    )
                } as ArrayList<File>)
                // Reports how many files failed and their total size in megabytes.
                onResult(remaining.size, MediaUploadHelper.getSizeInMegaBytes(remaining))
            })
    }

        /**
         * Returns 0 when the list value is null.
         */
        fun mediaCount(): Int = this.mediaList.value?.size ?: 0

    fun mediaSize(): Double =
        this.mediaList.value?.let(MediaUploadHelper::getSizeInMegaBytes) ?: 0.0

}
