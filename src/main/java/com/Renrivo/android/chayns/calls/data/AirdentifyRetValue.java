/*
 * Builds one of two answers: a device list, which marks success, or a report giving the license,
 * Bluetooth and permission state with an error text.
 */
package com.Renrivo.android.chayns.calls.data;

import java.util.ArrayList;

/** The answer of a Bluetooth LE device search: the devices, or why there are none. */
public class AirdentifyRetValue<D extends AirdentifyDevice> {
    public ArrayList<D> devices;
    private Boolean success;
    private Boolean licenseValid;
    private Boolean isBluetoothOff;
    private Boolean hasPermissions;
    private String error;

    /**
     * Sets success to true; the license, Bluetooth, permission and error fields stay null.
     */
    public AirdentifyRetValue(ArrayList<D> devices) {
        this.devices = devices;
        this.success = true;
    }

    /**
     * The device list stays null here, so a failure answer carries no devices.
     */
    public AirdentifyRetValue(Boolean success, Boolean licenseValid, Boolean isBluetoothOff, Boolean hasPermissions, String error) {
        this.success = success;
        this.licenseValid = licenseValid;
        this.isBluetoothOff = isBluetoothOff;
        this.hasPermissions = hasPermissions;
        this.error = error;
    }
}
