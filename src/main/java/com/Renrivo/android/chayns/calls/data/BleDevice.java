/*
 * Carries one snapshot of a peripheral's reported data, set in full by the constructor. It has no
 * accessors, so the values are read only from the fields, for example when the object is
 * serialized.
 */
package com.Renrivo.android.chayns.calls.data;

/** The device data a Bluetooth LE peripheral reports. */
public class BleDevice {
    private String firmwareVersion;
    private String macAddress;
    private String jsonData;
    private String bleAdvertisementName;
    /**
     * Paired by name with the Boolean of the same stem below. The constructor takes both values
     * separately and does not tie them together.
     */
    private boolean beaconDeviceTypeAvailable;
    private boolean inRangeOfBeaconStationAvailable;
    private boolean wifiConnected;
    private Boolean beaconDeviceType;
    private Boolean inRangeOfBeaconStation;

    /**
     * Takes nine values in field order. Several neighbouring arguments are booleans or Booleans,
     * so a swapped argument still compiles; order matters.
     */
    public BleDevice(String firmwareVersion, String macAddress, String jsonData, String bleAdvertisementName,
                     boolean beaconDeviceTypeAvailable, boolean inRangeOfBeaconStationAvailable, boolean wifiConnected,
                     Boolean beaconDeviceType, Boolean inRangeOfBeaconStation) {
        this.firmwareVersion = firmwareVersion;
        this.macAddress = macAddress;
        this.jsonData = jsonData;
        this.bleAdvertisementName = bleAdvertisementName;
        this.beaconDeviceTypeAvailable = beaconDeviceTypeAvailable;
        this.inRangeOfBeaconStationAvailable = inRangeOfBeaconStationAvailable;
        this.wifiConnected = wifiConnected;
        this.beaconDeviceType = beaconDeviceType;
        this.inRangeOfBeaconStation = inRangeOfBeaconStation;
    }
}
