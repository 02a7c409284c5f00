package com.Renrivo.android.bluetooth;

import android.content.Context;

/**
 * The former connector without answers: scans, connects to a GATT characteristic and writes to it
 * through a {@link BluetoothConnector} made with the context of the first scan.
 */
public class BluetoothConnectorOld {
    private BluetoothConnector connector;

    public void startScan(Context context) {
        if (connector == null) connector = new BluetoothConnector(context);
        connector.startScan(context);
    }

    public void stopScan(Context context) {
        if (connector != null) connector.stopScan(context);
    }

    public void connectToDevice(String mac, String uuidService, String uuidChar) {
        if (connector != null) connector.connectToDevice(mac, uuidService, uuidChar, connected -> { });
    }

    public void disconnectFromDevice() {
        if (connector != null) connector.disconnectFromDevice(null);
    }

    public void writeToDevice(String chunk) {
        if (connector != null) connector.writeToDevice(chunk);
    }
}
