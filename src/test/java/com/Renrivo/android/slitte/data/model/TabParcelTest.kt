/*
 * Stores Tab objects in a Bundle or an Intent, writes that into a Parcel and reads it back. It
 * then checks that the fields the tests name survive, and that a SubTapp keeps its subclass. The
 * last test checks whether a tab group is visible for a given list of user group ids.
 */
package com.Renrivo.android.slitte.data.model

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import com.Renrivo.android.chayns.api.models.LayoutOptions
import com.Renrivo.android.chayns.api.models.Tapp
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TabParcelTest {
    /**
     * Writes to the parcel, then rewinds to position 0 so reading starts at the first byte, then
     * reads. The parcel is recycled in finally, even if the write or the read throws.
     */
    private fun <T> roundTrip(write: (Parcel) -> Unit, read: (Parcel) -> T): T {
        val parcel = Parcel.obtain()
        try {
            write(parcel)
            parcel.setDataPosition(0)
            return read(parcel)
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun tabArgumentsOfTheTappFragmentSurviveAParcel() {
        // The tapp has id 10, a URL, group id 1, viewMode 1 and one child tapp named Child.
        val tapp = Gson().fromJson(
            """{"id":10,"showName":"News","url":"https://news.example/","type":10,"uacGroupIds":[1],
               "layoutOptions":{"viewMode":1},"tapps":[{"id":11,"showName":"Child","sortId":2}]}""",
            Tapp::class.java
        )
        val tab = Tab(tapp)
        tab.isLoadOnFirstShow = true
        val args = Bundle()
        args.putParcelable("TAB_ARGS_PARCEL", tab)

        val restored = roundTrip({ args.writeToParcel(it, 0) }, { Bundle.CREATOR.createFromParcel(it) })
        // A Bundle rebuilt from a Parcel is given Tab's class loader here so that getParcelable
        // can recreate the Tab.
        restored.classLoader = Tab::class.java.classLoader
        val back: Tab = restored.getParcelable("TAB_ARGS_PARCEL")!!

        assertEquals(10, back.tappID)
        assertEquals("https://news.example/", back.url)
        assertTrue(back.isLoadOnFirstShow)
        // isShowText was never set in this test, yet it must read true after the round trip.
        assertTrue(back.isShowText)
        // viewMode 1 in the JSON has to come back as EXCLUSIVE.
        assertEquals(LayoutOptions.ViewModes.EXCLUSIVE, back.layoutOptions.viewMode)
        assertEquals(arrayListOf(1), back.getUACIDs())
        assertEquals("Child", back.childs.single().text)
    }

    @Test
    fun subTappPassedToTheWebActivityStaysASubTapp() {
        val call = Gson().fromJson(
            """{"tappID":5,"name":"Sub","url":"https://sub.example/","buttonName":"Details","replaceParent":true}""",
            com.Renrivo.android.chayns.calls.data.Tapp::class.java
        )
        val subTapp = SubTapp(call)
        // parentTappID is set after construction, and it must survive the parcel so that
        // isMySubTapp(3) is true and isMySubTapp(4) is false.
        subTapp.parentTappID = arrayListOf(3)
        val intent = Intent().putExtra("INTENT_EXTRA_TAPP", subTapp)

        val back = roundTrip({ intent.writeToParcel(it, 0) }, { Intent.CREATOR.createFromParcel(it) })
        back.setExtrasClassLoader(Tab::class.java.classLoader)
        // The extra is read back as a Tab, and the test then checks that it is still a SubTapp.
        val tab: Tab = back.getParcelableExtra("INTENT_EXTRA_TAPP")!!

        assertTrue(tab is SubTapp)
        tab as SubTapp
        assertEquals(5, tab.tappID)
        assertEquals("Details", tab.buttonText)
        assertTrue(tab.isReplaceParent)
        assertTrue(tab.isMySubTapp(3))
        assertFalse(tab.isMySubTapp(4))
    }

    @Test
    fun groupIsHiddenWhenNoChildIsListedForTheUsersGroups() {
        val group = Tab(Gson().fromJson(
            """{"id":1,"tapps":[{"id":2,"uacGroupIds":[5]},{"id":3,"hideFromMenu":true}]}""", Tapp::class.java))

        // For group 7 no child is listed, so the group is not visible. For group 5, child 2 is
        // listed, so the group is visible.
        assertTrue(group.isTabGroupNotVisible(listOf(7)))
        assertFalse(group.isTabGroupNotVisible(listOf(5)))
    }
}
