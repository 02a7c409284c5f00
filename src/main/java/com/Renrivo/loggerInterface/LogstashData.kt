/*
 * Extends LogData with fixed field names and typed setters. Each setter stores one field and
 * returns this, so calls can be chained.
 */
package com.renrivo.loggerInterface

import java.util.UUID

open class LogstashData : LogData() {
    /**
     * These are the key names used in the map, and the suffix on most constants names the type of
     * value its setter stores.
     */
    companion object {
        const val KEY_PERSON_ID_STRING = "person_id"
        const val KEY_REMOTE_IP_STRING = "remote_ip"
        const val KEY_IDENTIFIER_STRING = "identifier"
        const val KEY_CUSTOM_TEXT_STRING = "custom_text"
        const val KEY_REQUEST_ID_UUID = "req_guid"
        const val KEY_CONTEXT_ID_UUID = "ctx_guid"
        const val KEY_EVENT_ID_INT = "event_id"
        const val KEY_USER_ID_INT = "user_id"
        const val KEY_LOCATION_ID_INT = "location_id"
        const val KEY_CUSTOM_NUMBER_NUM = "custom_number"
        const val KEY_LINE_NUMBER = "line_number"
        const val KEY_TAGS = "tags"
        const val KEY_SITE_ID = "site_id"
    }

    /**
     * Narrows the return type to LogstashData, so chaining after add or addOrUpdate can still
     * reach the setters below. Like the parent, add keeps an existing value.
     */
    override fun add(key: String, value: Any?): LogstashData {
        super.add(key, value)
        return this
    }

    override fun addOrUpdate(key: String, value: Any?): LogstashData {
        super.addOrUpdate(key, value)
        return this
    }

    /**
     * Unlike add, every setter uses put and so replaces any value already stored under its key.
     */
    fun setPersonId(personID: String): LogstashData {
        put(KEY_PERSON_ID_STRING, personID)
        return this
    }

    fun setRemoteIp(remoteIp: String): LogstashData {
        put(KEY_REMOTE_IP_STRING, remoteIp)
        return this
    }

    fun setIdentifier(identifier: String): LogstashData {
        put(KEY_IDENTIFIER_STRING, identifier)
        return this
    }

    fun setCustomText(text: String): LogstashData {
        put(KEY_CUSTOM_TEXT_STRING, text)
        return this
    }

    /**
     * Stores the UUID object itself, not its string form.
     */
    fun setRequestUid(uid: UUID): LogstashData {
        put(KEY_REQUEST_ID_UUID, uid)
        return this
    }

    fun setContextUid(uid: UUID): LogstashData {
        put(KEY_CONTEXT_ID_UUID, uid)
        return this
    }

    fun setEventId(eventId: Int): LogstashData {
        put(KEY_EVENT_ID_INT, eventId)
        return this
    }

    fun setUserId(userId: Int): LogstashData {
        put(KEY_USER_ID_INT, userId)
        return this
    }

    fun setLocationId(locationId: Int): LogstashData {
        put(KEY_LOCATION_ID_INT, locationId)
        return this
    }

    /**
     * Accepts any Number, so integer and floating values share one key.
     */
    fun setCustomNumber(num: Number): LogstashData {
        put(KEY_CUSTOM_NUMBER_NUM, num)
        return this
    }

    fun setLineNumber(num: Int): LogstashData {
        put(KEY_LINE_NUMBER, num)
        return this
    }

    /**
     * Tags are stored as the single string given, without splitting.
     */
    fun setTags(tags: String): LogstashData {
        put(KEY_TAGS, tags)
        return this
    }

    fun setSiteId(siteId: String): LogstashData {
        put(KEY_SITE_ID, siteId)
        return this
    }
}
