/*
 * Checks that MyChaynsPushManager stores the site list from a server response and finds sites by
 * site id or location id after its singleton is rebuilt. setUp clears stored sites and saves a
 * two-site response, so each test starts from the same data.
 */
package com.Renrivo.android.slitte.manager

import com.Renrivo.android.chayns.api.models.response.MyChaynsPushResponse
import com.Renrivo.android.slitte.SlitteApp
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MyChaynsPushManagerTest {

    /** What a new app start sees: the sites only as they were saved. */
    private fun restarted(): MyChaynsPushManager {
        // Clears the static INSTANCE through reflection so getINSTANCE builds a manager from
        // stored data only.
        MyChaynsPushManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        return MyChaynsPushManager.getINSTANCE()
    }

    @Before
    fun setUp() {
        SlitteApp.appContext = RuntimeEnvironment.getApplication()
        MyChaynsPushManager.getINSTANCE().clearChaynsPushDatas()
        val response = """{"success":true,"data":[
            {"siteId":"60021-08989","locationId":378,"name":"Site A","iconUrl":"https://icons.example/a.png","enabled":true},
            {"siteId":"71234-56789","locationId":1214,"name":"Site B","enabled":false}]}"""
        MyChaynsPushManager.getINSTANCE().saveMyChaynsPushResponse(Gson().fromJson(response, MyChaynsPushResponse::class.java))
    }

    @Test
    fun sitesFromTheServerAreFoundBySiteAndLocationAfterARestart() {
        val manager = restarted()
        // Lookups take a site id string or a location id number; an unknown site id gives null.
        assertEquals("Site A", manager.getMyChaynsPushData("60021-08989").name)
        assertEquals("https://icons.example/a.png", manager.getMyChaynsPushData(378).iconUrl)
        assertFalse(manager.getMyChaynsPushData(1214).enabled)
        assertTrue(manager.isMyChaynsPushExist("71234-56789"))
        assertNull(manager.getMyChaynsPushData("00000-00000"))
        // Both sites are kept, including the disabled one.
        assertEquals(2, manager.myChaynsPushDatas.datas.size)
    }

    @Test
    fun changedAndRemovedSitesAreStoredAndAllGoneAfterClearing() {
        MyChaynsPushManager.getINSTANCE().updateMyChaynsPushData(1214, true)
        MyChaynsPushManager.getINSTANCE().removeMyChaynsPushData(378)

        val manager = restarted()
        assertTrue(manager.getMyChaynsPushData(1214).enabled)
        // Removing location 378 leaves only Site B, and its change to enabled is kept.
        assertEquals(listOf("71234-56789"), manager.myChaynsPushContents.map { it.siteId })

        manager.clearChaynsPushDatas()
        // After clearing, the contents read back as null, not as an empty list.
        assertNull(restarted().myChaynsPushContents)
    }
}
