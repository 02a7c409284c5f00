/*
 * Bike-module settings that add nothing; both values go straight to the shared device settings.
 */
package com.renrivo.labs.vanmoof

import com.renrivo.labs.deviceControlLibrary.DeviceAppSettings

class VanMoofAppSettings(fallbackCommandExecutionTimeout: Int, validateBookingUrl: String?) :
    DeviceAppSettings(fallbackCommandExecutionTimeout, validateBookingUrl)
