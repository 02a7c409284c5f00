package com.Renrivo.android.slitte.json.push

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class JsonPushKeyModelTest {
    @Test
    fun payloadIsReadAndEachPushGetsItsOwnNotificationId() {
        val payload = """{"t":"2;4711","title":"News","aps":{"alert":"Hello","badge":3},"tp1":{"uid":"u-1","siteId":"12345-67890"}}"""
        val first = Gson().fromJson(payload, JsonPushKeyModel::class.java)
        val second = Gson().fromJson(payload, JsonPushKeyModel::class.java)
        first.setPushId()
        second.setPushId()

        assertEquals("2;4711", first.t)
        assertEquals("News", first.title)
        assertEquals(3, first.aps.badge)
        assertEquals("u-1", first.tp1.uid)
        assertNotEquals(first.pushId, second.pushId)
    }
}
