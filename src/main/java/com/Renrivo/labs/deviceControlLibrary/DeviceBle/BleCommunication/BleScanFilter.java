/*
 * Describes one GATT service to look for: its UUID, whether devices advertise it, whether it is
 * required, and which characteristics should get notifications. Instances are made through
 * Builder, whose setters chain and whose build copies the builder's current values into final
 * fields. getScanFilter turns this into an Android ScanFilter that matches on the service UUID
 * only when that UUID is advertised. toString lists all four values for logging.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import android.bluetooth.le.ScanFilter;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;

/** A service a device must offer, whether it is advertised, and the characteristics to enable notifications on. */
public class BleScanFilter {
    private final ParcelUuid serviceUuid;
    private final boolean serviceUuidInAdvertisementIncluded;
    private final boolean required;
    /**
     * Never null when built through Builder, which starts with an empty list and replaces a null
     * argument with an empty one.
     */
    private final List<ParcelUuid> enableNotifyCharacteristicUuidList;

    private BleScanFilter(Builder builder) {
        this.serviceUuid = builder.serviceUuid;
        this.serviceUuidInAdvertisementIncluded = builder.serviceUuidInAdvertisementIncluded;
        this.required = builder.required;
        // The builder's list is stored by reference, so later changes to that list also show here.
        this.enableNotifyCharacteristicUuidList = builder.enableNotifyCharacteristicUuidList;
    }

    public ParcelUuid getServiceUuid() {
        return serviceUuid;
    }

    public boolean isServiceUuidInAdvertisementIncluded() {
        return serviceUuidInAdvertisementIncluded;
    }

    public boolean isRequired() {
        return required;
    }

    public List<ParcelUuid> getEnableNotifyCharacteristicUuidList() {
        return enableNotifyCharacteristicUuidList;
    }

    /** The Android filter: by advertised service UUID where the device advertises it. */
    public ScanFilter getScanFilter() {
        ScanFilter.Builder builder = new ScanFilter.Builder();
        // With no UUID, or with a UUID that is not in the advertisements, the filter gets no
        // criteria and this filter does not narrow the scan.
        if (serviceUuid != null && serviceUuidInAdvertisementIncluded) {
            builder.setServiceUuid(serviceUuid);
        }
        return builder.build();
    }

    @Override
    public String toString() {
        return "BleScanFilter{serviceUuid=" + serviceUuid + ", inAdvertisement=" + serviceUuidInAdvertisementIncluded
                + ", required=" + required + ", notify=" + enableNotifyCharacteristicUuidList + "}";
    }

    public static class Builder {
        private ParcelUuid serviceUuid;
        /**
         * Both flags default to false, so an unset filter is neither advertised nor required.
         */
        private boolean serviceUuidInAdvertisementIncluded;
        private boolean required;
        private List<ParcelUuid> enableNotifyCharacteristicUuidList = new ArrayList<>();

        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public Builder setServiceUuidInAdvertisementIncluded(boolean included) {
            this.serviceUuidInAdvertisementIncluded = included;
            return this;
        }

        public Builder setRequired(boolean required) {
            this.required = required;
            return this;
        }

        public Builder setEnableNotifyCharacteristicUuidList(List<ParcelUuid> list) {
            // Null becomes a fresh empty list, which keeps the getter free of null.
            this.enableNotifyCharacteristicUuidList = list != null ? list : new ArrayList<>();
            return this;
        }

        public BleScanFilter build() {
            return new BleScanFilter(this);
        }
    }
}
