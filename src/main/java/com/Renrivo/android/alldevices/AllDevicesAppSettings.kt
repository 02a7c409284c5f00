/*
 * Hands the fallback command timeout and nullable validateBookingUrl unchanged to
 * DeviceAppSettings, adding nothing of its own.
 */
package com.renrivo.android.alldevices

import com.renrivo.labs.deviceControlLibrary.DeviceAppSettings

class AllDevicesAppSettings(
    fallbackCommandExecutionTimeout: Int,
    validateBookingUrl: String?
): DeviceAppSettings(
    fallbackCommandExecutionTimeout,
    validateBookingUrl
) {
}
