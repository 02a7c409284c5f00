/*
 * Holds a fixed number of byte-array secrets keyed by a one-byte id, newest first, each valid for
 * maxHoldTime ms after it is stored. Id 0 marks an empty slot, so it can be neither stored nor
 * looked up. Both public methods synchronize on the store, and lookups first clear outdated
 * entries.
 */
package com.renrivo.android.utilities.ble.models

class SecretStore(size: Int = 5, private val maxHoldTime: Long = 60000) {
    private val secrets: Array<Secret> = Array(size) { Secret() }

    // Stores the secret in front and moves older ones back, replacing outdated ones with empty entries
    @Synchronized
    fun putSecret(id: Byte, secret: ByteArray) {
        if (id == 0.toByte()) return

        // Walks backwards so each entry moves one slot back before being overwritten. The entry in
        // the last slot is dropped.
        for (i in secrets.size - 1 downTo 1) {
            if (secrets[i - 1].outdated()) secrets[i] = Secret()
            else secrets[i] = secrets[i - 1]
        }
        secrets[0] = Secret(id, secret, maxHoldTime)
    }

    @Synchronized
    fun getSecret(id: Byte): ByteArray? {
        if (id == 0.toByte()) return null

        // Clearing first ensures an outdated secret is never returned.
        for (i in secrets.indices) if (secrets[i].outdated()) secrets[i] = Secret()

        // Searches from the front, so with duplicate ids the newest secret wins.
        for (i in secrets.indices)
            if (secrets[i].id == id)
                return secrets[i].secret

        return null
    }

    private inner class Secret(val id: Byte, val secret: ByteArray?, val maxHoldTime: Long) {
        var created: Long

        /**
         * An empty placeholder with id 0 and no secret.
         */
        constructor() : this(0, null, 60000)

        init {
            created = System.currentTimeMillis()
        }

        fun outdated(): Boolean {
            // Empty placeholders never count as outdated.
            if (id == 0.toByte()) return false

            return System.currentTimeMillis() - created > maxHoldTime
        }

        override fun toString(): String {
            return "Secret(bleId=$id, secret=${secret.contentToString()}, created=$created)"
        }
    }

    override fun toString(): String {
        return "SecretStore(secrets=${secrets.contentToString()})"
    }
}
