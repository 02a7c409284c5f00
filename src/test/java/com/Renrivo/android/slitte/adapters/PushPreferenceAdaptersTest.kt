/*
 * Tests the two push-settings adapters. PreferenceAdapter is a list adapter whose rows show a
 * ThreeStateCheckBoxPreference. SitesPushPreferenceAdapter is a RecyclerView adapter that reports
 * site switch changes and removals to its host activity through the PushChanges interface.
 * PushScreen implements that interface and records each call as a string in arrival order, so the
 * test can compare the exact sequence.
 */
package com.Renrivo.android.slitte.adapters

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents
import com.Renrivo.android.chayns.api.models.PushSetting
import com.Renrivo.android.slitte.data.model.MyChaynsPushData
import com.Renrivo.android.slitte.data.model.MyChaynsPushDatas
import com.Renrivo.android.slitte.data.model.ThreeStateCheckBoxPreference
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushPreferenceAdaptersTest {
    class PushScreen : Activity(), SitesPushPreferenceAdapter.PushChanges {
        /**
         * Holds entries of the form "update <id> <enabled>" or "remove <id>", in the order they
         * arrived.
         */
        val calls = ArrayList<String>()
        override fun onRemoveSitePushSettings(locationId: Int) { calls.add("remove $locationId") }
        override fun onUpdateSitePushSettings(locationId: Int, enabled: Boolean) { calls.add("update $locationId $enabled") }
    }

    @Test
    fun pushTypeRowsShowTheirState() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A row that is displayed but disabled: it is drawn at half opacity and its checkbox is
        // unticked.
        val off = ThreeStateCheckBoxPreference("News", "", 3, PushSetting().apply { isDisplay = true }).apply { isEnabled = false }
        // Id 998 with a default PushSetting: the checkbox view in this row is GONE.
        val mail = ThreeStateCheckBoxPreference("E-mail", "", 998, PushSetting())
        val adapter = PreferenceAdapter(activity, 0, listOf(off, mail))
        val parent = FrameLayout(activity)
        val offRow = adapter.getView(0, null, parent) as LinearLayout
        // A delta of 0 requires the alpha to be exactly 0.5.
        assertEquals(0.5f, offRow.alpha, 0f)
        assertFalse((offRow.getChildAt(1) as CheckBox).isChecked)
        assertEquals(View.GONE, (adapter.getView(1, null, parent) as LinearLayout).getChildAt(1).visibility)
    }

    @Test
    fun siteSwitchesAndRemovalsReachTheScreen() {
        val screen = Robolectric.buildActivity(PushScreen::class.java).setup().get()
        fun site(id: Int) = MyChaynsPushData(Gson().fromJson("{\"locationId\":$id,\"enabled\":true}", MyChaynsPushContents::class.java))
        val datas = MyChaynsPushDatas(arrayListOf(site(11), site(22)))
        val list = RecyclerView(screen).apply { layoutManager = LinearLayoutManager(screen) }
        val adapter = SitesPushPreferenceAdapter(datas)
        list.adapter = adapter
        screen.setContentView(list)
        // The list is measured and laid out by hand at 480x800 so the RecyclerView creates and
        // binds its rows. Without a layout pass, getChildAt would find no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        // Child 1 is the row of site 22, and the third child of that row is its switch.
        val switch = (list.getChildAt(1) as LinearLayout).getChildAt(2) as SwitchCompat
        switch.isChecked = false
        adapter.remove(0)
        assertEquals(listOf("update 22 false", "remove 11"), screen.calls)
        // After remove(0), site 11 is gone from the list that was passed in, so index 0 is now
        // site 22, whose switch was turned off. This shows the adapter changes the very list it
        // was given.
        assertFalse(datas.datas[0].enabled)
        assertEquals(1, adapter.itemCount)
    }
}
