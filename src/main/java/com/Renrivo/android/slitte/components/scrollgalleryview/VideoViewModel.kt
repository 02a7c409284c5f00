/*
 * Holds the playing and controls-visible flags as LiveData, both false initially, exposed
 * read-only with setters.
 */
package com.Renrivo.android.slitte.components.scrollgalleryview

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class VideoViewModel : ViewModel() {
    private val mutableIsPlaying = MutableLiveData(false)
    val isPlaying: LiveData<Boolean> get() = mutableIsPlaying
    fun setIsPlaying(value: Boolean) {
        // Skips unchanged values, so the 500 ms poll only notifies observers on real transitions.
        if (value != mutableIsPlaying.value) {
            mutableIsPlaying.value = value
        }
    }

    private val mutableAreControlsVisible = MutableLiveData(false)
    fun areControlsVisible(): LiveData<Boolean> = mutableAreControlsVisible
    fun setAreControlsVisible(value: Boolean) {
        mutableAreControlsVisible.value = value
    }
}
