/*
 * Maps each log entry source to an integer code, with Prefix carrying -1.
 */
package com.renrivo.labs.vianslock.VendorProtocol.Models

enum class LogEntryType(val num: Int) {
    Prefix(-1),
    Unknown(0),
    InDoorOpen(1),
    PinCode(2),
    Card(3),
    ChaynsIosApp(4),
    ChaynsAndroidApp(5),
    Fingerprint(6)
}
