package com.Renrivo.android.slitte.data

import android.os.Bundle
import android.os.Parcel
import android.util.SparseIntArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SparseIntArrayParcelableTest {
    @Test
    fun savedStateIsReadBackAsTheSparseIntArray() {
        val heights = SparseIntArray().apply { put(3, 120); put(7, 48) }
        val outState = Bundle()
        outState.putParcelable("test", SparseIntArrayParcelable(heights))

        val parcel = Parcel.obtain()
        outState.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val savedState = Bundle.CREATOR.createFromParcel(parcel)
        savedState.classLoader = SparseIntArrayParcelable::class.java.classLoader
        parcel.recycle()

        val restored: SparseIntArray = savedState.getParcelable("test")!!
        assertEquals(2, restored.size())
        assertEquals(120, restored.get(3))
        assertEquals(48, restored.get(7))
    }
}
