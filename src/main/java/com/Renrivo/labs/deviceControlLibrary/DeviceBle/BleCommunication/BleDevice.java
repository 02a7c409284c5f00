/*
 * Represents one Bluetooth LE peripheral, as seen either from a scan result (device, RSSI, raw
 * advertisement bytes, parsed ScanRecord, advertised service UUIDs, time found) or from an open
 * GATT connection (device and discovered service UUIDs). Instances built from a scan keep
 * advertisement bytes that callers compare and refresh with scanRecordChanged() and
 * updateScanRecord(). Instances built from GATT have no RSSI or scan record. Name, MAC and service
 * UUID checks ignore letter case, and a default characteristic to write can be attached for later
 * use.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;

import androidx.annotation.Nullable;

import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.loggerInterface.LogData;

import java.util.ArrayList;
import java.util.List;

public class BleDevice
{
    private static String TAG = BaseUtil.createTag(BleDevice.class);

    @Nullable
    private BluetoothGatt btGatt;
    @Nullable
    private BluetoothDevice btDevice;
    private Integer rssi;
    private byte[] scanRecord;
    private long lastFound;
    private List<ParcelUuid> serviceUuids = new ArrayList<>();
    private int txPowerLevel;
    private final ScanRecord scanRecordObj;


    @Nullable
    private BluetoothGattCharacteristic defaultCharacteristicToWrite;

    /**
     * Used from within this package only. A null service UUID list becomes an empty list, so the
     * UUID lookups never walk null. lastFound is the wall-clock time in milliseconds at creation.
     */
    BleDevice(BluetoothDevice btDevice, int rssi, List<ParcelUuid> serviceUuids, byte[] scanRecord, ScanRecord scanRecordObj)
    {
        this.btDevice = btDevice;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.scanRecordObj = scanRecordObj;
        if (serviceUuids != null)
        {
            this.serviceUuids = serviceUuids;
        } else
        {
            this.serviceUuids = new ArrayList<>();
        }

        this.lastFound = System.currentTimeMillis();
    }

    /**
     * rssi, scanRecord and scanRecordObj stay null and lastFound stays 0, since a connection
     * carries no advertisement. With a null gatt, btDevice also stays null, so getAddress and
     * getName return null.
     */
    public BleDevice(BluetoothGatt btGatt)
    {
        this.btGatt = btGatt;
        this.scanRecord = null;
        this.scanRecordObj = null;
        this.rssi = null;
        if (btGatt != null)
        {
            this.btDevice = btGatt.getDevice();
            this.serviceUuids = parseServiceUuids(btGatt);
        } else
        {
            this.serviceUuids = new ArrayList<>();
        }

    }


    /**
     * Only the services the gatt holds right now are read, so before service discovery finishes
     * the list is usually empty. Each UUID is rebuilt from its string form; if one service fails,
     * it is logged and skipped while the rest are still added.
     */
    private List<ParcelUuid> parseServiceUuids(BluetoothGatt gatt)
    {
        List<ParcelUuid> serviceUuids = new ArrayList<>();
        if (gatt != null)
        {
            List<BluetoothGattService> gattServices = gatt.getServices();
            for (BluetoothGattService bluetoothGattService : gattServices)
            {
                try
                {
                    serviceUuids.add(ParcelUuid.fromString(bluetoothGattService.getUuid().toString()));
                } catch (Exception e)
                {
                    LogUtil.Companion.e(TAG, e, "parseServiceUuids, error: ");
                }
            }
        }
        return serviceUuids;
    }




    /**
     * Compares lengths first, then byte by byte. For example, records of 31 and 30 bytes differ at
     * once, while two 31-byte records differ only if some index holds different values. A null
     * other, or an other with no scan record, counts as unchanged.
     */
    public boolean scanRecordChanged(BleDevice other)
    {
        if(other != null && other.getScanRecord() != null)
        {
            byte[] thisScanRecord = getScanRecord();
            byte[] otherScanRecord = other.getScanRecord();
            if(thisScanRecord.length != otherScanRecord.length) return true;
            for(int i = 0; i < thisScanRecord.length; i++)
            {
                if(thisScanRecord[i] != otherScanRecord[i])
                {
                    return true;
                }
            }
        }
        return false;
    }

    public byte[]  getScanRecord()
    {
        return scanRecord;
    }

    /**
     * Stores a clone, so later changes to the other device's array do not alter this one; other
     * and its scan record must be non-null.
     */
    public void updateScanRecord(BleDevice other)
    {
        this.scanRecord = other.getScanRecord().clone();
    }

    public String getAddress()
    {
        return  btDevice != null ? btDevice.getAddress() : null;
    }

    public String getName()
    {
        return btDevice != null ? btDevice.getName() : null;
    }

    public Integer getRssi()
    {
        return rssi;
    }


    public BluetoothDevice getBtDevice(){ return btDevice; }

    long getLastFound()
    {
        return lastFound;
    }

    @Override
    public String toString()
    {
        // The rssi part is left out when rssi is null, as it is for devices built from GATT.
        return "BleDevice{" +
                "address='" + btDevice.getAddress() + '\'' +
                ", name='" + btDevice.getName() + '\'' +
                (rssi != null ? ", rssi=" + rssi : "") +
                '}';
    }

    public LogData toLogData()
    {
        LogData logData = new LogData();
        logData.add("bleDevice", toString());
        return logData;
    }

    public List<ParcelUuid> getServiceUuids()
    {
        return serviceUuids == null ? new ArrayList<>() : serviceUuids;
    }

    public int getTxPowerLevel()
    {
        return this.txPowerLevel;
    }

    /**
     * Compares lowercased string forms, so UUIDs that differ only in letter case match; a null
     * argument never matches.
     */
    public boolean hasServiceUuid(ParcelUuid serviceUuid)
    {
        if(serviceUuid == null) return false;
        if(serviceUuids != null)
        {
            for(ParcelUuid serviceUuidToTest : serviceUuids)
            {
                if (serviceUuidToTest.toString().toLowerCase().equals(serviceUuid.toString().toLowerCase()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    BluetoothGatt getBtGatt()
    {
        return this.btGatt;
    }

    BluetoothDevice getDevice()
    {
        return this.btDevice;
    }

    void setDefaultCharacteristicToWrite(BluetoothGattCharacteristic characteristicToWrite)
    {
        this.defaultCharacteristicToWrite = characteristicToWrite;
    }

    public BluetoothGattCharacteristic getDefaultCharacteristicToWrite()
    {
        return defaultCharacteristicToWrite;
    }

    /**
     * Check if device has this mac address
     * @param mac mac address to test
     * @return true if has mac false otherwise
     */
    public boolean hasMac(String mac)
    {
        if(mac == null) return false;
        String deviceMac = getAddress();
        return  deviceMac != null && deviceMac.toUpperCase().equals(mac.toUpperCase());
    }

    /**
     * Check if device has this name
     * @param bleName name to test
     * @return true if name matches false otherwise
     */
    public boolean hasName(String bleName)
    {
        if(bleName == null) return false;
        String deviceName = getName();
        return  deviceName != null && deviceName.toUpperCase().equals(bleName.toUpperCase());
    }

    /**
     * Case-insensitive suffix test: a device named "Sensor-ABC" matches "abc" but not "sensor",
     * and an empty suffix matches any device that has a name.
     */
    public boolean endsWithName(String partialBleName)
    {
        if(partialBleName == null) return false;
        String deviceName = getName();
        return  deviceName != null && deviceName.toUpperCase().endsWith(partialBleName.toUpperCase());
    }

    public ScanRecord getScanRecordObj()
    {
        return scanRecordObj;
    }

}
