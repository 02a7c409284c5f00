/*
 * Holds the scan and connection options for the client: the Android scan and match modes, total
 * scan time, connect timeout and a list of per-service scan filters, plus retry, MTU and
 * notification options. The Builder supplies defaults: low-latency scan, aggressive match, 15000
 * ms scan, 10000 ms connect timeout and an empty filter list. build() copies the builder's fields
 * and turns the scan and match modes into a platform ScanSettings once. Gson skips the transient
 * fields, so only the annotated fields and the filter list go through serialization, and the
 * skipped fields come back at zero, false or null.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.ParcelUuid;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleScanSettings
{

    static final int MAX_TRY_COUNT_DISCOVERING_SERVICES = 3;
    private static final int DEFAULT_CONNECTING_TIMEOUT_MS = 10000;
    private static final int DEFAULT_TOTAL_SCAN_DURATION_MS = 15000;

    @SerializedName("scanMode")
    private int scanMode;
    @SerializedName("matchMode")
    private int matchMode;
    @SerializedName("totalScanDurationMs")
    private int totalScanDurationMs;
    @SerializedName("connectingTimeoutMs")
    private int connectingTimeoutMs;
    private List<BleScanFilter> scanFilterList;
    transient private boolean forceRecreateConnection;
    transient private int delayedEnableNotification;
    transient private ScanSettings scanSettings;
    transient private boolean serviceUuidInAdvertisementIncluded;
    transient private int recreateConnectionDelay;
    transient private int recreateConnectionCount;
    transient private boolean refreshFoundDevices;
    transient private int requestMtuSize;
    transient private boolean rejectNotifyCharacteristicsAfterDeviceFound;

    /**
     * The builder's list is taken by reference. Whether the service UUID is in the advertisement
     * comes from the first filter only; an empty or null list gives false. Match mode is applied
     * only on API 23 (M) and above, where ScanSettings.Builder.setMatchMode exists.
     */
    private BleScanSettings(Builder builder)
    {
        this.scanMode = builder.scanMode;
        this.matchMode = builder.matchMode;
        this.scanFilterList = builder.scanFilterList;
        this.totalScanDurationMs = builder.totalScanDurationMs;
        this.connectingTimeoutMs = builder.connectingTimeoutMs;
        this.delayedEnableNotification = builder.delayedEnableNotification;
        this.forceRecreateConnection = builder.forceRecreateConnection;
        this.recreateConnectionDelay = builder.recreateConnectionDelay;
        this.recreateConnectionCount = builder.recreateConnectionCount;
        this.refreshFoundDevices = builder.refreshFoundDevices;
        this.requestMtuSize = builder.requestMtuSize;
        this.rejectNotifyCharacteristicsAfterDeviceFound = builder.rejectNotifyCharacteristicsAfterDeviceFound;

        if(scanFilterList != null && scanFilterList.size() > 0)
        {
            serviceUuidInAdvertisementIncluded = builder.scanFilterList.get(0).isServiceUuidInAdvertisementIncluded();
        }
        else
        {
            serviceUuidInAdvertisementIncluded = false;
        }

        ScanSettings.Builder settingsBuilder = new ScanSettings.Builder()
                .setScanMode(this.scanMode);
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M)
        {
            settingsBuilder.setMatchMode(matchMode);
        }

        scanSettings = settingsBuilder.build();
    }

    private void setDefaultMatchAndScanMode()
    {
        scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;

        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M)
        {
            matchMode = ScanSettings.MATCH_MODE_AGGRESSIVE;
        }
        else
        {
            matchMode = ScanSettings.MATCH_MODE_AGGRESSIVE;
        }
    }

    public int getScanMode() {
        return scanMode;
    }

    public int getMatchMode() {
        return matchMode;
    }


    /**
     * Converts each filter to its platform ScanFilter in list order; the filter list must not be
     * null, and an empty list gives an empty result.
     */
    List<ScanFilter> getScanFilterList()
    {
        List<ScanFilter> scanFilters = new ArrayList<>();
        for(BleScanFilter scanFilter : scanFilterList)
        {
            scanFilters.add(scanFilter.getScanFilter());
        }
        return scanFilters;
    }

    List<BleScanFilter> getBleScanFilterList()
    {
        return scanFilterList;
    }

    public int getConnectingTimeoutMs()
    {
        return connectingTimeoutMs;
    }

    public boolean isForceRecreateConnection()
    {
        return forceRecreateConnection;
    }

    public int getTotalScanDurationMs()
    {
        return totalScanDurationMs;
    }

    ScanSettings getScanSettings()
    {
        return this.scanSettings;
    }

    /**
     * Returns the notify-characteristic list of the first filter whose service UUID equals the
     * given one, ignoring case, or a new empty list when no filter matches.
     */
    List<ParcelUuid> getEnableNotifyCharacteristics(UUID deviceServiceUuid)
    {
        for(BleScanFilter scanFilter : scanFilterList)
        {
            if(scanFilter.getServiceUuid().toString().toLowerCase().equals(deviceServiceUuid.toString().toLowerCase()))
            {
                return scanFilter.getEnableNotifyCharacteristicUuidList();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Joins every filter's list in filter order and keeps duplicates, skipping filters whose list
     * is null; for example, filters holding [A, B] and [B] give [A, B, B].
     */
    List<ParcelUuid> getAllEnableNotifyCharacteristics()
    {
        List<ParcelUuid> enableNotifyCharacteristics = new ArrayList<>();
        for(BleScanFilter scanFilter : scanFilterList)
        {
            List<ParcelUuid> thisEnableList = scanFilter.getEnableNotifyCharacteristicUuidList();
            if(thisEnableList != null) enableNotifyCharacteristics.addAll(thisEnableList);
        }
        return enableNotifyCharacteristics;
    }

    @Override
    public String toString()
    {
        // Each filter is followed by ", ", the last one included, and then the mode and timing
        // fields are appended.
        String filterString = "BleScanSettings: filterList: ";
        for(BleScanFilter scanFilter: scanFilterList)
        {
            filterString += scanFilter.toString() + ", ";
        }

        return filterString + "scanMode: " + scanMode
                + ", matchMode: " + matchMode
                + ", totalScanDurationMs: " + totalScanDurationMs
                + ", connectingTimeoutMs: " + connectingTimeoutMs
                ;
    }

    public boolean isServiceUuidInAdvertisementIncluded()
    {
        return serviceUuidInAdvertisementIncluded;
    }

    public int getDelayedEnableNotification() {
        return delayedEnableNotification;
    }

    /**
     * Zero, the unset value, means the default of 500; any other value, negatives included, is
     * returned as set.
     */
    public int getRecreateConnectionDelay()
    {
        return this.recreateConnectionDelay == 0 ? 500 : this.recreateConnectionDelay;
    }

    /**
     * Zero falls back to 3 tries; for example, setRecreateConnectionCount(0) still gives 3, while
     * 5 gives 5.
     */
    public int getRecreateConnectionCount()
    {
        return this.recreateConnectionCount == 0 ? 3 : this.recreateConnectionCount;
    }

    public boolean isRefreshFoundDevices() {
        return refreshFoundDevices;
    }

    public int getRequestMtuSize() {
        return requestMtuSize;
    }

    public boolean isRejectNotifyCharacteristicsAfterDeviceFound() {
        return rejectNotifyCharacteristicsAfterDeviceFound;
    }

    /**
     * Most setters return the builder for chaining, but setForceRecreateConnection,
     * setRecreateConnectionDelay, setRecreateConnectionCount and setRefreshFoundDevices return
     * void, so they must be called as separate statements before build().
     */
    public static final class Builder
    {
        private int scanMode;
        private int matchMode;
        private int totalScanDurationMs;
        private int connectingTimeoutMs;
        private int delayedEnableNotification;
        private boolean forceRecreateConnection;
        private boolean refreshFoundDevices;
        private int recreateConnectionDelay;
        private int recreateConnectionCount;
        private int requestMtuSize;
        private List<BleScanFilter> scanFilterList;
        private boolean rejectNotifyCharacteristicsAfterDeviceFound;

        /**
         * Options not set here stay at Java's zero or false; for the recreate delay and count,
         * zero later means 500 ms and 3 tries.
         */
        public Builder()
        {
            scanMode = ScanSettings.SCAN_MODE_LOW_LATENCY;

            if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M)
            {
                matchMode = ScanSettings.MATCH_MODE_AGGRESSIVE;
            }
            else
            {
                matchMode = ScanSettings.MATCH_MODE_AGGRESSIVE;
            }
            this.totalScanDurationMs = DEFAULT_TOTAL_SCAN_DURATION_MS;
            this.connectingTimeoutMs = DEFAULT_CONNECTING_TIMEOUT_MS;
            this.delayedEnableNotification = 0;
            this.requestMtuSize = 0;
            this.scanFilterList = new ArrayList<>();
        }

        public BleScanSettings.Builder setScanMode(int scanMode)
        {
            this.scanMode = scanMode;
            return this;
        }

        public BleScanSettings.Builder setMatchMode(int matchMode)
        {
            this.matchMode = matchMode;
            return this;
        }

        public BleScanSettings.Builder setTotalScanDurationMs(int totalScanDurationMs)
        {
            this.totalScanDurationMs = totalScanDurationMs;
            return this;
        }

        public BleScanSettings.Builder setConnectingTimeoutMs(int connectingTimeoutMs)
        {
            this.connectingTimeoutMs = connectingTimeoutMs;
            return this;
        }

        /**
         * Replaces any earlier filters with a new list that holds just this one filter, so calling
         * it twice keeps only the second.
         */
        public BleScanSettings.Builder setScanFilter(BleScanFilter bleScanFilter)
        {
            this.scanFilterList = new ArrayList<>();
            this.scanFilterList.add(bleScanFilter);
            return this;
        }

        /**
         * Stores the given list itself rather than a copy, so later changes by the caller show up
         * in settings built from it.
         */
        public BleScanSettings.Builder setScanFilterList(List<BleScanFilter> scanFilterList)
        {
            this.scanFilterList = scanFilterList;
            return this;
        }

        public BleScanSettings.Builder setRejectNotifyCharacteristicsAfterDeviceFound(boolean reject)
        {
            this.rejectNotifyCharacteristicsAfterDeviceFound = reject;
            return this;
        }

        public void setForceRecreateConnection(boolean forceRecreateConnection)
        {
            this.forceRecreateConnection = forceRecreateConnection;
        }

        public void setRecreateConnectionDelay(int recreateConnectionDelay)
        {
            this.recreateConnectionDelay = recreateConnectionDelay;
        }

        public void setRecreateConnectionCount(int recreateConnectionCount)
        {
            this.recreateConnectionCount = recreateConnectionCount;
        }

        /**
         * Each call builds a new settings object from the builder's current values, and the filter
         * list object is shared between the builder and the result.
         */
        public BleScanSettings build()
        {
            return new BleScanSettings(this);
        }

        /**
         * The value is in milliseconds, as the parameter name says; the default is 0.
         */
        public BleScanSettings.Builder setDelayedEnableNotification(int millis)
        {
            this.delayedEnableNotification = millis;
            return this;
        }

        public void setRefreshFoundDevices(boolean flag)
        {
            this.refreshFoundDevices = flag;
        }

        public BleScanSettings.Builder setRequestMtuSize(int mtuSize)
        {
            this.requestMtuSize = mtuSize;
            return this;
        }
    }
}
