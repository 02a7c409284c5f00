/*
 * Holds the BLE identifiers used by the ride code. Most are generated from one namespace UUID plus
 * a dotted name, while the client-config, battery and ride-server UUIDs are fixed strings. Values
 * are built once, when the object is first accessed.
 */
package com.renrivo.labs.ride

import com.renrivo.utilities.helper.Generate

import java.util.UUID

/**
 * Properties initialize in declaration order, so nameSpaceUuid must stay above every generateUUID
 * call, or it would still be null when those calls run.
 */
object UUIDs {
    /**namespace for [nameSpaceUuid]*/
    private val nameSpace = "414A9DAE-B033-11E8-AAEE-14B31F0E3D75"
    /**Name space uuid*/
    private val nameSpaceUuid = UUID.fromString(nameSpace)

    private val bleClientCharacteristicConfig = "00002902-0000-1000-8000-00805f9b34fb"

    /**[UUID] for ble client characteristic config*/
    val BleClientCharacteristicConfigUUID = UUID.fromString(bleClientCharacteristicConfig)

    // advertisement of melex vehicle
    val BleRideAdvMelex378 = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.adv.melex_378")
    /**
     * Uses the same namespace as BleRideAdvMelex378, with a different name string.
     */
    val BleRideAdvMelex378Bat = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.adv.melex_378_bat")

    // service ride
    val BleRideSvcTelemetry = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.svc.telemetry")

    // characteristics for ride service
    val BleRideChrSpeed = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.chr.speed")
    val BleRideChrOdo = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.chr.odo")
    val BleRideChrIndicators = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.chr.indicators")
    val BleRideChrPower = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.chr.pwr_ctrl")
    val BleRideChrDrive = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.chr.drv_ctrl")
    val BleRideChrAux = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.chr.aux_ctrl")

    // characteristics of the battery
    val BleRideChrBatVoltage = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.chr.bat_volt")

    // battery service
    val BleBatteryService: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
    /**
     * A fixed UUID, not a generated one, like the battery service above it.
     */
    val BleBatteryChrPercentage: UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb")

    // gatt server for ride server
    val BleRideServerService: UUID = UUID.fromString("d98e645c-da38-43cd-a4dc-606e0536d185")

    /**
     * Declared after BleRideServerService, but RideServerService uses it as a characteristic
     * inside that service.
     */
    val BleRideChrUnlock = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.chr.unlock")
}
