package com.renrivo.labs.extremelineheater.ElHeaterCmd

import android.os.ParcelUuid

/**
 * A heater notification. Each starts with the key of the command it answers: settings (SPW, RPW, SMT, STA, STM,
 * STI) with one status byte (1 = accepted), SHL/GHL with the raw level and the heat mode, GMT with 2 and the
 * minutes (high byte first), GTA/GTM with a half-degree byte (0xFF = off), CFG/GAV with ASCII text, and GTS with
 * the sensor's mac (6 bytes), battery %, half-degree temperature and humidity %.
 */
class ElHeaterBleReadCommand(characteristicUuid: ParcelUuid, rawData: ByteArray) :
    ElHeaterBleCommand(characteristicUuid, rawData) {

    enum class HeatMode(val numVal: Int) { LEVEL(0), TIME(1) }

    private fun payload(vararg keys: String): ByteArray? {
        if (rawData.size < 3) return null
        val key = String(rawData, 0, 3, Charsets.US_ASCII)
        return if (key in keys) rawData.copyOfRange(3, rawData.size) else null
    }

    private fun status(key: String): Boolean? = payload(key)?.let { it.isNotEmpty() && it[0].toInt() == 1 }

    fun isPasswordValidated(): Boolean? = status("RPW")
    fun isChangePasswordOk(): Boolean? = status("SPW")
    fun isSetMaxTimeOk(): Boolean? = status("SMT")
    fun isSetAntiFreezeTempOk(activate: Boolean): Boolean? = status("STA")
    fun isSetMaxRoomTempOk(): Boolean? = status("STM")
    fun isDeactivatedTempSensorOk(): Boolean? = status("STM")
    fun isSetTimeModeOk(): Boolean? = status("STI")
    fun isTempSensorData(): Boolean = payload("GTS")?.let { it.size >= 9 } ?: false

    /** Heat level 0..3 from the raw level byte (0x00, 0x08, 0x20, 0x38). */
    fun parseHeatLevel(): Int? = payload("GHL", "SHL")?.takeIf { it.isNotEmpty() }?.let {
        when (it[0].toInt() and 0xFF) {
            0x00 -> 0
            0x08 -> 1
            0x20 -> 2
            0x38 -> 3
            else -> null
        }
    }

    fun parseHeatMode(): HeatMode? = payload("GHL", "SHL")?.takeIf { it.size > 1 }?.let { p ->
        HeatMode.values().firstOrNull { it.numVal == p[1].toInt() }
    }

    fun parseMaxHeatTime(): Int? = payload("GMT")?.takeIf { it.size >= 3 }?.let {
        ((it[1].toInt() and 0xFF) shl 8) or (it[2].toInt() and 0xFF)
    }

    fun parseSerialNumber(): String? = payload("CFG")?.let { String(it, Charsets.US_ASCII).trim() }
    fun parseFirmwareVersion(): String? = payload("GAV")?.let { String(it, Charsets.US_ASCII).trim() }
    fun parseAntiFreezeRawTemp(): Int? = payload("GTA")?.firstOrNull()?.let { it.toInt() and 0xFF }
    fun parseMaxRoomRawTemp(): Int? = payload("GTM")?.firstOrNull()?.let { it.toInt() and 0xFF }

    /** Degrees Celsius of a signed half-degree byte. */
    fun parseRawHexTemp(raw: Int): Double = raw.toByte() / 2.0

    fun parseTempSensorMacAddress(): String? = payload("GTS")?.takeIf { it.size >= 9 }?.let { p ->
        (0 until 6).joinToString(":") { String.format("%02X", p[it].toInt() and 0xFF) }
    }

    fun parseTempSensorBatVal(): Int? = payload("GTS")?.takeIf { it.size >= 9 }?.let { it[6].toInt() and 0xFF }
    fun parseTempSensorTemperature(): Double? = payload("GTS")?.takeIf { it.size >= 9 }?.let { parseRawHexTemp(it[7].toInt()) }
    fun parseTempSensorRoomHumidity(): Int? = payload("GTS")?.takeIf { it.size >= 9 }?.let { it[8].toInt() and 0xFF }
}
