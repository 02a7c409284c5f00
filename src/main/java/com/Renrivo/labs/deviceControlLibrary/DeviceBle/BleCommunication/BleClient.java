/*
 * Builds and owns one permission helper, adapter wrapper, scanner and connection object, each
 * handed this client so it can reach the shared Context, the callback and the others through these
 * getters. Connecting and disconnecting are passed to the connection object, and end() stops the
 * scan before it drops the connection.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.content.Context;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.BleCallback;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;

public class BleClient
{

    private static String TAG = BaseUtil.createTag(BleClient.class);

    private final Context mContext;
    private final BlePermission blePermission;
    private final BleCore bleCore;
    private final BleScanner bleScanner;
    private final BleConnection bleConnection;
    private final BleCallback bleCallback;

    /**
     * The helpers are created before bleCallback is assigned, so a helper constructor that calls
     * getBleCallback() gets null. BleCore registers its receiver here, using the Context set on
     * the line before.
     */
    public BleClient(Context context, BleCallback bleCallback)
    {
        this.mContext = context;
        this.blePermission = new BlePermission(this);
        this.bleCore = new BleCore(this);
        this.bleScanner = new BleScanner(this);
        this.bleConnection = new BleConnection(this);
        this.bleCallback = bleCallback;
    }

    public BleScanner getBleScanner(){ return this.bleScanner; }

    public BleConnection getBleConnection() { return this.bleConnection; }

    public BleCore getBleCore(){ return this.bleCore; }

    public BleCallback getBleCallback() { return this.bleCallback; }

    public BlePermission getBlePermission()
    {
        return blePermission;
    }

    public Context getContext(){ return mContext; }


    public boolean connect(BleDevice bleDevice)
    {
        return bleConnection.connectToGattServer(bleDevice);
    }

    /**
     * clearConnection is passed straight through; end() passes true, while BleCore's Bluetooth-off
     * handler passes false.
     */
    public void disconnect(boolean clearConnection)
    {
        bleConnection.destroyCurrentGattConnection(clearConnection);
    }

    /**
     * Stops scanning and closes the current connection
     */
    public void end()
    {
        bleScanner.stopScan();
        disconnect(true);
    }
}
