/*
 * A string-keyed map of log fields with chainable add methods, whose overridden map members only
 * delegate to HashMap.
 */
package com.renrivo.loggerInterface

open class LogData : HashMap<String, Any?>() {
    override fun containsKey(key: String): Boolean {
        return super.containsKey(key)
    }

    override val entries: MutableSet<MutableMap.MutableEntry<String, Any?>>
        get() = super.entries

    override fun get(key: String): Any? {
        return super.get(key)
    }

    override fun getOrDefault(key: String, defaultValue: Any?): Any? {
        return super.getOrDefault(key, defaultValue)
    }

    override fun remove(key: String): Any? {
        return super.remove(key)
    }

    override fun remove(key: String, value: Any?): Boolean {
        return super.remove(key, value)
    }

    /**
     * Keeps the first value stored for a key, even if that value is null, and returns this for
     * chaining.
     */
    open fun add(key: String, value: Any?): LogData {
        if (keys.contains(key))
            return this
        put(key, value)
        return this
    }

    /**
     * Overwrites any existing value.
     */
    open fun addOrUpdate(key: String, value: Any?): LogData {
        put(key, value)
        return this
    }
}
