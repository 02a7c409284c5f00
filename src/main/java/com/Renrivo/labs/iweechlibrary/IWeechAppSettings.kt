/*
 * Passes both settings unchanged to DeviceAppSettings and adds nothing of its own.
 */
package com.renrivo.labs.iweechlibrary

import com.renrivo.labs.deviceControlLibrary.DeviceAppSettings

class IWeechAppSettings(fallbackCommandExecutionTimeout: Int, validateBookingUrl: String?) :
    DeviceAppSettings(fallbackCommandExecutionTimeout, validateBookingUrl)
