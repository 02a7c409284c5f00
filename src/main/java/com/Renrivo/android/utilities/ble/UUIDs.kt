/*
 * Holds the Bluetooth UUIDs for beacons, GATT services and characteristics, all built once when
 * the object is first accessed. Standard Bluetooth ones are written out in full in base UUID form.
 * Most app-specific ones come from Generate.generateUUID with one shared namespace UUID and a
 * dotted label, so the namespace and each label together determine the id. @JvmStatic exposes each
 * value to Java as a static getter.
 */
package com.renrivo.android.utilities.ble

import com.renrivo.utilities.helper.Generate
import com.renrivo.utilities.helper.extensions.hexToByteArray
import java.util.UUID

object UUIDs {
    private const val chaynsBeacon = "EE76F8EC-73F8-4B80-9DFA-4F114B9CD913"
    private const val nameSpace = "414A9DAE-B033-11E8-AAEE-14B31F0E3D75"
    /**
     * Parsed once and passed as the namespace to every generateUUID call below.
     */
    private val nameSpaceUuid = UUID.fromString(nameSpace)

    /**
     * Standard Characteristic User Description descriptor, in the Bluetooth base UUID form.
     */
    private const val bleClientCharacteristicDescription = "00002901-0000-1000-8000-00805f9b34fb"
    val BleClientCharacteristicDescriptionUUID: UUID = UUID.fromString(bleClientCharacteristicDescription)

    /**
     * Client Characteristic Configuration descriptor, the one written to turn on notifications or
     * indications for a characteristic.
     */
    private const val bleClientCharacteristicConfig = "00002902-0000-1000-8000-00805f9b34fb"
    val BleClientCharacteristicConfigUUID: UUID = UUID.fromString(bleClientCharacteristicConfig)

    @JvmStatic
    val ChaynsBeaconProximityUUID: UUID = UUID.fromString(chaynsBeacon)

    /**
     * The iOS and Android person-id beacon labels differ only by the .android suffix.
     */
    @JvmStatic
    val AirdentifyPersonIdBeaconProximityUUID_iOS = Generate.generateUUID(nameSpaceUuid, "airdentify.beacon.personid")
    @JvmStatic
    val AirdentifyPersonIdBeaconProximityUUID_android = Generate.generateUUID(nameSpaceUuid, "airdentify.beacon.personid.android")

    const val PersonIdSaltLength = 4
    /**
     * The same beacon UUID string as raw bytes, with the dash passed to hexToByteArray as the
     * separator.
     */
    @JvmStatic
    val ChaynsBeaconProximityBytes = chaynsBeacon.hexToByteArray("-")

    @JvmStatic
    val BleChaynsComService: UUID = Generate.generateUUID(nameSpaceUuid, "chayns.comService")
    @JvmStatic
    val BleChaynsServiceCapC: UUID = Generate.generateUUID(nameSpaceUuid, "chayns.capabilities")
    @JvmStatic
    val BleChaynsDeviceIdC: UUID = Generate.generateUUID(nameSpaceUuid, "chayns.device.bleId")
    @JvmStatic
    val BleChaynsPersonIdC: UUID = Generate.generateUUID(nameSpaceUuid, "chayns.personId")

    @JvmStatic
    val BleChaynsUartTxC: UUID = Generate.generateUUID(nameSpaceUuid, "chayns.uart.tx")
    @JvmStatic
    val BleChaynsUartRxC: UUID = Generate.generateUUID(nameSpaceUuid, "chayns.uart.rx")

    // RIDE
    @JvmStatic
    val BleRideAdvMelex378: UUID = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.adv.melex_378")
    @JvmStatic
    val BleRideAdvMelex378Bat: UUID = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.adv.melex_378_bat")

    @JvmStatic
    val BleRideSvcTelemetry: UUID = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.svc.telemetry")
    @JvmStatic
    val BleRideChrSpeed: UUID = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.chr.speed")
    @JvmStatic
    val BleRideChrOdo: UUID = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.chr.odo")
    @JvmStatic
    val BleRideChrIndicators: UUID = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.chr.indicators")
    @JvmStatic
    val BleRideChrPower: UUID = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.chr.pwr_ctrl")
    @JvmStatic
    val BleRideChrDrive: UUID = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.chr.drv_ctrl")
    @JvmStatic
    val BleRideChrAux: UUID = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.chr.aux_ctrl")
    @JvmStatic
    val BleRideChrBatVoltage: UUID = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.chr.bat_volt")

    /**
     * Standard Battery Service and, below it, its Battery Level characteristic.
     */
    @JvmStatic
    val BleBatteryService: UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb")
    @JvmStatic
    val BleBatteryChrPercentage: UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb")

    /**
     * Unlike the other RIDE ids, this service is a fixed literal, while the unlock characteristic
     * below is still derived from the namespace.
     */
    @JvmStatic
    val BleRideServerService: UUID = UUID.fromString("d98e645c-da38-43cd-a4dc-606e0536d185")
    @JvmStatic
    val BleRideChrUnlock: UUID = Generate.generateUUID(nameSpaceUuid, "com.renrivo.ride.chr.unlock")
}
